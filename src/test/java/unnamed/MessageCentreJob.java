package unnamed;

import static unnamed.Phone.*;

import org.junit.Test;

/** A message (not a chat) from a contact lands in the message centre, where it can be read. */
public class MessageCentreJob {
	@Test
	public void receivedMessageIsInInbox() throws Exception {
		until("the contact list", () -> screen() instanceof ContactListScreen);
		bob.send("<message to='" + me + "@chat.example' id='m1'><body>note for alice</body></message>");
		until("the message arrives", () -> AppState.getCount(1) > 0);
		menu(100, 101); // messages, all
		until("the message centre", () -> screen() instanceof MessageCentreScreen);
		key(FIRE);
		until("the message shows", () -> screen() instanceof ContactDetailScreen && shown().contains("note for alice"));
		key(SOFT_RIGHT);
		key(SOFT_RIGHT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
	}
}
