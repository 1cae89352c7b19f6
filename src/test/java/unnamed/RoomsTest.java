package unnamed;

import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * On a phone of their own: chat rooms from the main menu, with another user (a test client) in them:
 * search and join a password room, create a private room through its form, occupants and ignore, administration,
 * clearing the rooms.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomsTest {
	static final String PW = "letmein";
	static Buddy owen;
	static String me, mine = "mine" + RUN;

	/** Search finds the password room; a wrong password keeps the password screen, the right one joins. */
	@Test
	public void a_searchAndJoinPasswordRoom() throws Exception {
		start();
		me = user("rita", PASSWORD);
		owen = new Buddy(user("owen", PASSWORD), PASSWORD);
		String room = "pw" + RUN;
		owen.send("<presence to='" + jid(room) + "/" + owen.user + "'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
		owen.waitFor("status code=['\"]201");
		configure(owen, room, "<field var='muc#roomconfig_passwordprotectedroom'><value>1</value></field>"
				+ "<field var='muc#roomconfig_roomsecret'><value>" + PW + "</value></field>");
		signIn(me);
		menu(116, 29); // chat rooms, search
		until("the search form", () -> screen() instanceof RoomListScreen);
		fillForm(room);
		key(DOWN); // "hide password-protected rooms": off
		key(FIRE);
		key(SOFT_LEFT);
		until("the room found", () -> mode() == 7);
		key(FIRE);
		until("the password screen", () -> mode() == 8);
		fillForm("wrong");
		key(SOFT_LEFT);
		until("the error: wrong password", () -> info().contains(AppState.getString((short) 161)));
		key(SOFT_LEFT);
		until("the password screen again", () -> mode() == 8);
		fillForm(PW);
		key(SOFT_LEFT);
		until("the room's chat screen", () -> screen() instanceof RosterScreen);
		owen.waitFor("<presence[^>]*from=['\"]" + jid(room) + "/" + me);
	}

	/** A private room: its name, then its password in the configuration the server takes; others need it. */
	@Test
	public void b_createPrivateRoom() throws Exception {
		key(SOFT_RIGHT); // leave the chat screen for the contact list
		until("the contact list", () -> screen() instanceof ContactListScreen);
		menu(116, 31); // chat rooms, create a private room
		until("the name form", () -> mode() == 3);
		fillForm(mine);
		key(SOFT_LEFT);
		until("the password form", () -> mode() == 4);
		fillForm(PW, PW);
		key(SOFT_LEFT);
		until("the room's chat screen", () -> screen() instanceof RosterScreen);
		String nick = "/" + owen.user + "'><x xmlns='http://jabber.org/protocol/muc'>";
		owen.send("<presence to='" + jid(mine) + nick + "</x></presence>");
		owen.waitFor("<presence[^>]*type=['\"]error['\"]((?!</presence>).)*not-authorized");
		owen.send("<presence to='" + jid(mine) + nick + "<password>" + PW + "</password></x></presence>");
		owen.waitFor("<subject"); // in the room
	}

	/** The room's members list shows the other user; ignoring them marks them "(ignored)". */
	@Test
	public void c_membersAndIgnore() throws Exception {
		until("the room's chat screen", () -> screen() instanceof RosterScreen);
		menu(5); // members
		until("owen in the members list", () -> java.util.Arrays.toString(members()).contains(owen.user));
		for (int i = 0; !members()[focus()].startsWith(owen.user); i++) {
			if (i > 10) throw new AssertionError("cannot focus owen");
			key(DOWN);
		}
		key(FIRE);
		pick(13); // ignore
		until("owen marked ignored", () -> members()[focus()].equals(owen.user + AppState.getString((short) 622)));
	}

	/** As the room's owner, Administration, Kick: the other user is kicked out of the room. */
	@Test
	public void d_ownerKicksUser() throws Exception {
		key(SOFT_RIGHT); // back from the members to the chat
		menu(18, 14); // administration, kick
		until("owen in the list", () -> java.util.Arrays.toString(members()).contains(owen.user));
		for (int i = 0; !members()[focus()].startsWith(owen.user); i++) {
			if (i > 10) throw new AssertionError("cannot focus owen");
			key(DOWN);
		}
		key(FIRE);
		owen.waitFor("<presence[^>]*type=['\"]unavailable['\"]((?!</presence>).)*code=['\"]307");
	}

	/** My chat rooms, Clear list: the rooms' chats close and the list of joined rooms is empty. */
	@Test
	public void e_clearMyChatRooms() throws Exception {
		for (int i = 0; i < 5 && !(screen() instanceof ContactListScreen); i++) { key(SOFT_RIGHT); Thread.sleep(500); }
		until("the contact list", () -> screen() instanceof ContactListScreen);
		menu(116, 27); // chat rooms, my chat rooms
		until("my chat rooms", () -> mode() == 9);
		menu(2); // clear list
		until("no room chats, no joined rooms", () -> RosterScreen.getRosterItems().isEmpty() && AppState.getRoomList().entries.isEmpty());
	}

	static String[] members() {
		try { return (String[]) field(RosterScreen.class, "listItems").get(screen()); } catch (Exception e) { return new String[0]; }
	}

	static int focus() {
		try { return ((SelectList) field(RosterScreen.class, "memberList").get(screen())).focusIndex; } catch (Exception e) { throw new RuntimeException(e); }
	}

	// ---- helpers

	static String jid(String room) {
		return room + "@conference.chat.example";
	}

	/** Submits the room's configuration form (muc#owner) as its owner. */
	static void configure(Buddy owner, String room, String fields) throws Exception {
		owner.send("<iq type='set' id='cfg' to='" + jid(room) + "'><query xmlns='http://jabber.org/protocol/muc#owner'>"
				+ "<x xmlns='jabber:x:data' type='submit'><field var='FORM_TYPE'><value>http://jabber.org/protocol/muc#roomconfig</value></field>"
				+ "<field var='muc#roomconfig_publicroom'><value>1</value></field>" + fields + "</x></query></iq>");
		owner.waitFor("id=['\"]cfg['\"]");
	}

	static java.lang.reflect.Field field(Class<?> c, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The text of the notice on the screen. */
	static String info() {
		try {
			return screen() instanceof InfoScreen ? field(InfoScreen.class, "text").get(screen()) + " " + field(InfoScreen.class, "title2").get(screen()) : "";
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	/** The room list screen's mode (RoomListScreen), or -1. */
	static int mode() {
		try {
			return screen() instanceof RoomListScreen ? field(RoomListScreen.class, "mode").getInt(screen()) : -1;
		} catch (Exception e) { throw new RuntimeException(e); }
	}
}
