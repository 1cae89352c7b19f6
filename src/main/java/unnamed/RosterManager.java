package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

/**
 * The roster side of the connection: applies roster pushes to the roster and
 * its groups, and follows the connection's life (contacts go offline when it
 * drops, the roster is asked for again when a session starts).
 */
public final class RosterManager {
	/** Set while the connection is stopped on purpose. */
	private boolean stopped;

	/** Applies roster items (a roster reply or push): new ones join, changed ones move, removed ones leave. */
	public void applyEntries(RosterEntry[] entries) {
		for (int i = 0; entries != null && i < entries.length; i++) {
			RosterEntry entry = entries[i];
			if (entry == null) {
				continue;
			}
			RosterEntry old = AppState.findContact(entry.jid);
			if (old != null) {
				leaveGroups(old);
			}
			if (entry.statusCode == 4) {
				if (old != null) {
					AppState.removeEntry(old);
				}
				if (AppState.findRosterItem(entry.jid) != null) {
					AppState.removeRosterItem(AppState.findRosterItem(entry.jid));
				}
				continue;
			}
			RosterItem item = old != null && old.rosterItem != null ? old.rosterItem : AppState.findRosterItem(entry.jid);
			if (item != null) {
				item.setEntry(entry);
			} else {
				item = new RosterItem(entry);
			}
			entry.rosterItem = item;
			AppState.saveAccount(entry);
			AppState.registerItem(item);
			joinGroups(entry);
		}
		AppState.flushAccounts();
		AppState.setRefreshNeeded(true);
		AppState.refresh();
	}

	private static void leaveGroups(RosterEntry entry) {
		Vector groups = AppState.getGroups();
		for (int i = 0; i < groups.size(); i++) {
			if (groups.elementAt(i) instanceof RosterGroup) {
				((RosterGroup) groups.elementAt(i)).removeMember(entry);
			}
		}
	}

	/** Puts an entry into its groups, making the missing ones; without a group it goes to the group of all contacts. */
	private static void joinGroups(RosterEntry entry) {
		AppState.getAllContactsGroup().addMember(entry);
		AppState.getAllContactsGroup().insertSorted(entry);
		for (int g = 0; g < entry.groups.length; g++) {
			AbstractGroup group = AppState.findGroup(entry.groups[g]);
			if (!(group instanceof RosterGroup)) {
				group = new RosterGroup(entry.groups[g]);
				AppState.getGroups().insertElementAt(group, 0);
			}
			RosterGroup rosterGroup = (RosterGroup) group;
			if (rosterGroup.getMembers().indexOf(entry) == -1) {
				rosterGroup.addMember(entry);
				rosterGroup.insertSorted(entry);
			}
		}
	}

	/** The group at the root of the roster: the user's own. */
	public RosterGroup getRosterRoot() {
		return AppState.getMeGroup();
	}

	/** Every contact seen offline. */
	private void dropPresences() {
		RosterEntry[] all = AppState.getAllAccounts();
		for (int i = 0; i < all.length; i++) {
			if (all[i].rosterItem != null) {
				all[i].rosterItem.setPresence(false, null, null, null);
			}
		}
		AppState.setRefreshNeeded(true);
		AppState.refresh();
	}

	/** The connection failed: no presence is known. */
	public void clearResumeFlag() {
		dropPresences();
	}

	public void resetSession() {
		dropPresences();
	}

	/** Neither transport could connect: the list is drawn again from what is known. */
	public void rebuildList() {
		stopped = false;
		AppState.setRefreshNeeded(true);
		AppState.refresh();
	}

	/** Flags reset before a connection attempt: nothing is known of the contacts until it is up. */
	public void pauseSession() {
		dropPresences();
	}

	public void loadRoster() {
		AppController.requestRoster();
	}

	/** A new session: the roster is asked for again, unless the connection is stopped. */
	public void reloadContacts() {
		if (!stopped) {
			AppController.requestRoster();
		}
	}

	/** The session timed out: presences are stale, the roster comes again on the next session. */
	public void syncContacts() {
		dropPresences();
	}

	public void reconnectState() {
		stopped = false;
		dropPresences();
	}

	public void applyMode(boolean stop) {
		stopped = stop;
		if (stop) {
			dropPresences();
		}
	}
}
