/*
 * Closes both sessions in the background. When the current session is active and has pending
 * changes, history is saved and the pending list emptied and dropped first. Out-of-memory is
 * logged, not propagated.
 */
package unnamed;

import java.util.Vector;

final class LogoutThread extends Thread {
	public final void run() {
		try {
			if (AppState.getSession().active && AppState.hasPendingChanges()) {
				AppState.saveHistory(AppState.getHistory());
				if (AppState.getPendingList() != null) {
					AppState.getPendingList().removeAllElements();
					AppState.setPendingList((Vector) null);
				}
			}

			AppState.closeSession(AppState.getSession());
			AppState.closeSession(AppState.getMainSession());
		} catch (OutOfMemoryError e) {
			AppController.logError("SessionController.2");
		}
	}
}
