package unnamed;

/**
 * Listener for connection lifecycle events.
 */
public interface ConnectionListener {

	void resetHandshake();

	void reconnect(boolean b);

	void onStreamOpened();

	void onTransportFailed();
	
}
