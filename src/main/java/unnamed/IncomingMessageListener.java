package unnamed;

/** Told by the connection of each message that arrives, by its type (MessageStanza: 1 normal, 2 chat, 3 groupchat). */
public interface IncomingMessageListener {
    void onEvent(int action);
}
