package unnamed;

/** The server connection as the TCP transport (ChatController) reports to it. */
public interface Connection2 {
	/** Takes the transport's events: onTransportFailed() when the connection failed, reconnect(false) when it was lost. */
	ConnectionListener getSession();

	/** The stream is compressed from now on. */
	void onCompressionEnabled();

	/** A stanza that could not be written goes back into the queue. */
	void requeue(Message message);
}
