package unnamed;

/** Takes each top-level element that StanzaReader has read from the stream (SplashAdDispatcher queues it for ServerConnectionController). */
public interface StanzaListener {
    void enqueue(Message stanza);
}
