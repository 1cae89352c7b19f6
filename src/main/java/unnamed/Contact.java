/*
 * Plain record for one contact: address, status text, online and pending flags, unread and user
 * counters, and room nickname, affiliation and role. setStatusText also raises statusChanged, so
 * readers can notice new text.
 */
package unnamed;

public final class Contact {
	public String jid;
	public String statusText = "";
	public int priority;
	public RoomState group;
	public boolean pending;
	public int unreadCount;
	public boolean statusChanged;
	public boolean online;
	public String nickname = "none";
	public String subscription = "none";
	/** The user's affiliation and role in the room (MUC). */
	public String affiliation = "none";
	public String role = "none";
	public int userCount;
	public int maxUsers;

	public Contact() {
	}

	public Contact(String address) {
		jid = address;
	}

	public final void setStatusText(String text) {
		statusChanged = true;
		statusText = text;
	}

	public final boolean sameJid(Contact other) {
		// Exact, case-sensitive match; this contact's jid must be non-null.
		return jid.equals(other.jid);
	}

	public final String formatJid() {
		return "[" + jid + "]";
	}
}
