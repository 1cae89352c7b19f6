package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/** The program's timer: tasks, and delayed actions told to a ConnectionHandler (onTimeout). */
public final class ActionTimer extends Timer {
	public final void schedule(final short action, int delay, final ConnectionHandler handler) {
		schedule(new TimerTask() {
			public void run() {
				handler.onTimeout(action);
			}
		}, delay);
	}
}
