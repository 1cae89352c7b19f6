package unnamed;

/**
 * Runs a connection attempt of ServerConnectionController in its own thread and watches it: when
 * the transport is still connecting after the connection timeout (AppController.currentMode()),
 * the attempt has failed (ConnectionListener.onTransportFailed: the other transport is tried).
 */
final class TcpSessionHandler implements Runnable {
	private final ServerConnectionController connection;
	private Thread thread;
	private long started;

	TcpSessionHandler(ServerConnectionController connection) {
		this.connection = connection;
	}

	synchronized void start() {
		started = System.currentTimeMillis();
		thread = new Thread(this);
		thread.start();
	}

	synchronized void stop() {
		thread = null;
	}

	synchronized void reset() {
		started = System.currentTimeMillis();
	}

	public void run() {
		Thread current = Thread.currentThread();
		try {
			connection.connect();
			while (current == thread && connection.isConnectInProgress()) {
				Thread.sleep(500);
				if (current == thread && connection.isConnectInProgress()
						&& System.currentTimeMillis() - started >= AppController.currentMode()) {
					reset();
					connection.getConnectionListener().onTransportFailed();
				}
			}
		} catch (InterruptedException e) {
		} catch (OutOfMemoryError e) {
			AppController.logError("TcpSessionHandler.run()");
		}
	}
}
