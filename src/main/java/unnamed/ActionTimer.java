package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/** The program's timer: tasks, and delayed actions of the server connection (handleTimeout). */
public final class ActionTimer extends Timer {
	public final void schedule(final short action, int delay, final ServerConnectionController handler) {
		schedule(new TimerTask() {
			public void run() {
				handler.handleTimeout(action);
			}
		}, delay);
	}
}
