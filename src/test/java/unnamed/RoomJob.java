package unnamed;

import static unnamed.Phone.*;

import org.junit.Test;

/** Create a public chat room from the main menu, then talk in it with a contact who joined. */
public class RoomJob {
	@Test
	public void createdRoomCarriesMessagesBothWays() throws Exception {
		String room = "lobby" + RUN + "@conference.chat.example";
		until("the contact list", () -> screen() instanceof ContactListScreen);
		menu(116, 30); // chat rooms, create a public room
		fillForm("lobby" + RUN);
		key(SOFT_LEFT);
		until("the room's chat screen", () -> screen() instanceof RosterScreen);
		bob.send("<presence to='" + room + "/bob'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
		bob.waitFor("<subject"); // the room's subject: sent once the join is accepted
		key(FIRE);
		type("hello room");
		bob.waitFor("<message[^>]*type=['\"]groupchat['\"][^>]*>((?!</message>).)*<body>hello room</body>");
		bob.send("<message to='" + room + "' type='groupchat'><body>hello alice</body></message>");
		until("the room shows bob's message", () -> {
			try { return chatText().contains("hello alice"); } catch (Exception e) { throw new RuntimeException(e); }
		});
	}
}
