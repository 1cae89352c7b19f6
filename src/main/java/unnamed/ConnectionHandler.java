package unnamed;

/** Told when one of its ExpirationTimers runs out, with the timer's id or expire code. */
public interface ConnectionHandler {
	void onTimeout(int id);
}
