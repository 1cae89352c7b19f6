package unnamed;

/**
 * Signs in again after the connection was lost (ServerConnectionController.reconnect): waits, then
 * opens the connection; the wait doubles with each try (5 s up to 80 s) until reset().
 */
final class AuthSessionHandler implements Runnable {
	private final ServerConnectionController connection;
	private Thread thread;
	private long delay = 5000;

	AuthSessionHandler(ServerConnectionController connection) {
		this.connection = connection;
	}

	synchronized void start() {
		thread = new Thread(this);
		thread.start();
	}

	synchronized void stop() {
		thread = null;
	}

	synchronized void reset() {
		delay = 5000;
	}

	public void run() {
		Thread current = Thread.currentThread();
		try {
			Thread.sleep(delay);
			synchronized (this) {
				if (current != thread) {
					return;
				}
				thread = null;
				if (delay < 80000) {
					delay *= 2;
				}
			}
			connection.openTcp();
		} catch (InterruptedException e) {
		}
	}
}
