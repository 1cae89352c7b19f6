package unnamed;

import java.util.Vector;

/**
 * The event bus of the program: the screen that takes the results of requests (setListener), the one
 * that takes connection events (setCommandListener), and the registered roster listeners (add).
 * Listeners set here are handed on to the server connection, where the events come from.
 */
public final class EventDispatcher {
	private ActionListener listener;
	private IncomingMessageListener commandListener;
	private final Vector listeners = new Vector();
	private ServerConnectionController connection;

	final void attach(ServerConnectionController connection) {
		this.connection = connection;
		if (connection != null) {
			connection.setListener(listener);
			connection.setEventListener(commandListener);
		}
	}

	public final void setListener(ActionListener listener) {
		this.listener = listener;
		if (connection != null) {
			connection.setListener(listener);
		}
	}

	public final void setActionListener(ActionListener listener) {
		setListener(listener);
	}

	public final void setCommandListener(IncomingMessageListener listener) {
		this.commandListener = listener;
		if (connection != null) {
			connection.setEventListener(listener);
		}
	}

	public final ActionListener getListener() {
		return listener;
	}

	public final void add(Object item) {
		if (!listeners.contains(item)) {
			listeners.addElement(item);
		}
		if (item instanceof ActionListener) { // it waits for the results of its requests
			setListener((ActionListener) item);
		}
	}

	/** As ServerConnectionController.addListener: the listener takes the results of the requests (the group chat start). */
	public final void addListener(ActionListener item) {
		setListener(item);
	}

	public final void remove(Object item) {
		listeners.removeElement(item);
	}

	public final Vector getListeners() {
		return listeners;
	}

	/** Hands a received IQ to the screen waiting for it. */
	public final void dispatch(IqStanza packet, int type) {
		if (listener != null) {
			listener.handleIqType((IqStanza) (Object) packet, type);
		}
	}
}
