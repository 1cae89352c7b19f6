package unnamed;

import static unnamed.Phone.*;

import org.junit.Test;

/** A user asks to add us; the request shows, accepting it subscribes both ways. */
public class AuthorizeJob {
	@Test
	public void acceptedRequestSubscribesBack() throws Exception {
		try (Buddy dave = new Buddy(user("dave", PASSWORD), PASSWORD)) {
			until("the contact list", () -> screen() instanceof ContactListScreen);
			dave.send("<presence to='" + me + "@chat.example' type='subscribe'/>");
			until("the request shows", () -> screen() instanceof AccountWizardScreen);
			key(SOFT_LEFT); // accept
			dave.waitFor("from=['\"]" + me + "@chat.example/"); // approved: the server sends our presence
			dave.waitFor("type=['\"]subscribe['\"]");
		}
	}
}
