package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches the TCP stream of a ChatController: start() on each element received, reset() on each one
 * written. Idle for half the TCP timeout (AppController.currentMode()), it pings the server; nothing
 * received for the whole timeout, the connection counts as lost.
 */
final class ConnectionTimer {
	private static Timer timer;
	private final ChatController owner;
	private TimerTask task;
	private long received;
	private long sent;

	ConnectionTimer(ChatController owner) {
		this.owner = owner;
	}

	synchronized void start() {
		received = System.currentTimeMillis();
		XmppSocketStream connection = ChatController.getConnection(owner);
		if (task == null && connection != null) {
			if (timer == null) {
				timer = new Timer();
			}
			task = new TimerTask() {
				public void run() {
					check();
				}
			};
			connection.keepAlive = task;
			timer.schedule(task, 1000, 1000);
		}
	}

	synchronized void reset() {
		sent = System.currentTimeMillis();
	}

	synchronized void stop() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	private void check() {
		XmppSocketStream connection = ChatController.getConnection(owner);
		long now = System.currentTimeMillis();
		long timeout = AppController.currentMode();
		if (connection == null || connection.closed) {
			stop();
		} else if (now - received >= timeout) {
			stop();
			ChatController.getHost(owner).getSession().reconnect(false);
		} else if (now - Math.max(received, sent) >= timeout / 2) {
			reset();
			connection.ping();
		}
	}
}
