package unnamed;

/** Takes the stanzas that ServerConnectionController does not handle itself: iq replies with their type (IqStanza numbers) and other elements. */
public interface ActionListener {
    void onMessage(Message message);

    void handleIqType(IqStanza iq, int type);
}
