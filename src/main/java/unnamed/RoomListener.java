package unnamed;

/** Told when someone joins a room. */
public interface RoomListener {
	void onParticipantJoined(Contact room, String nick);
}
