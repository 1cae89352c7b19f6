package unnamed;

import java.util.Hashtable;

/** The group chats the user started, by name, so that a group chat is opened again rather than started twice. */
public final class IgnoreStore {
	private static final Hashtable chats = new Hashtable();
	private static IgnoreStore instance;

	public static IgnoreStore getInstance() {
		if (instance == null) {
			instance = new IgnoreStore();
		}
		return instance;
	}

	public static Object find(String name) {
		return name == null ? null : chats.get(name.toLowerCase());
	}

	/** The group of the current chat. */
	public static RosterGroup getDefault() {
		return AppState.getCurrentGroup();
	}

	/** Keeps a group chat under its name (the group's own name when it has one). */
	public static void store(String name, RosterGroup group) {
		if (group != null) {
			chats.put((group.name != null ? group.name : name).toLowerCase(), group);
		}
	}
}
