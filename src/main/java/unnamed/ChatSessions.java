package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

/** Ends a chat: a contact is told the chat is gone, a room or group chat is left. */
public final class ChatSessions {
	private ChatSessions() {
	}

	public static void close(Object chat) {
		if (chat instanceof RosterItem) {
			AppController.notifyChatState((RosterItem) chat, null, 15, false);
		} else if (chat instanceof Contact) {
			Contact room = (Contact) chat;
			room.online = false;
			AppController.leaveRoom(room.jid);
		} else if (chat instanceof RosterGroup) {
			AppController.leaveRoom(((RosterGroup) chat).key);
		}
	}
}
