package unnamed;

import static unnamed.Phone.*;

import org.junit.Test;

/** "send message" to a contact who is offline; the server keeps it and hands it over when they come back. */
public class OfflineMessageJob {
	@Test
	public void messageToOfflineContactArrivesLater() throws Exception {
		bob.close();
		until("the contact list", () -> screen() instanceof ContactListScreen);
		until("the contact is shown offline", () -> AppState.findContact(bob.jid()).getPresence() == 5);
		openContact(bob.jid());
		pick(91); // "send message"
		type("see you later");
		until("the \"message sent\" notice", () -> screen() instanceof InfoScreen);
		key(SOFT_LEFT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
		bob = new Buddy(bob.user, PASSWORD);
		bob.waitFor("<message[^>]*>((?!</message>).)*<body>see you later</body>");
	}
}
