package unnamed;

/** The server connection as the screens see it (AppState.getConnection()). */
public interface AppConnection {
	/** The screen that takes the iq replies (null: none). */
	void setListener(ActionListener listener);

	void addListener(ActionListener listener);

	/** A settings change sent to the server; its callback screen is told the reply. */
	void enqueue(SettingChange change);

	/** 1 TCP, 2 HTTP (BOSH). */
	int getType();

	int getConnectionMode();

	/** Ends the connection (or the attempt): timers stop, the queue is dropped, the transport closes. */
	void resetSession();
}
