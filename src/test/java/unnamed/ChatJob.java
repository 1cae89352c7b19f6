package unnamed;

import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One-to-one chat with a contact, both ways. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatJob {
	@Test
	public void a_typedMessageReachesContact() throws Exception {
		until("the contact list", () -> screen() instanceof ContactListScreen);
		openContact(bob.jid());
		pick(12); // "Chat"
		until("the chat screen", () -> screen() instanceof RosterScreen);
		key(FIRE);
		type("hello bob");
		bob.waitFor("<message[^>]*type=['\"]chat['\"][^>]*>.*<body>hello bob</body>");
	}

	@Test
	public void b_receivedMessageShows() throws Exception {
		bob.send("<message to='" + me + "@chat.example' type='chat' id='c1'><body>hi alice</body></message>");
		until("the chat shows the message", () -> {
			try { return chatText().contains("hi alice"); } catch (Exception e) { throw new RuntimeException(e); }
		});
	}
}
