package unnamed;

/** How a room's row of the contact list shows: its name cut to the row, and its status line. */
public final class RoomState {
	public String displayName;
	public String statusLine = "";

	public RoomState(Contact room) {
		this.displayName = room.jid;
	}
}
