package unnamed;

/** Receives the stanzas routed to it by id (ChatController, RoomListScreen). */
public interface Identifiable {
    void onMessage(Message message);
}
