package unnamed;

import java.util.Vector;

/** Runs the program's HTTP requests one after the other on its own thread (AppState.getHttpQueue()). */
public final class HttpQueue implements Runnable {
	private final Vector requests = new Vector();
	private Thread worker;

	public final synchronized void enqueue(Runnable request) {
		requests.addElement(request);
		if (worker == null) {
			worker = new Thread(this);
			worker.start();
		}
	}

	private synchronized Runnable next() {
		if (requests.size() == 0) {
			worker = null;
			return null;
		}
		Runnable request = (Runnable) requests.elementAt(0);
		requests.removeElementAt(0);
		return request;
	}

	public final void run() {
		Runnable request;
		while ((request = next()) != null) {
			try {
				request.run();
			} catch (OutOfMemoryError e) {
				AppController.handleOutOfMemory("HttpQueue");
			} catch (RuntimeException e) {
			}
		}
	}
}
