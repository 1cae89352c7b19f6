package unnamed;

/** Told by the connection about session events (1 = a message was sent, 2 and 3 = the session changed). */
public interface IncomingMessageListener {
    void onEvent(int action);
}
