/*
 * One-shot timer job whose state picks its step. 0 reconnects when the connection state is 4 and
 * no connect is in progress. 1 activates the session and schedules step 2 five seconds later. 2
 * reopens the session for online contacts. 3 finishes logout housekeeping and may start one
 * background check. 4 connects with the stored credentials. 5 logs out. Errors are swallowed, with
 * out-of-memory logged.
 */
package unnamed;

import java.util.TimerTask;

final class SessionTimerTask extends TimerTask {
   
	private short state;

	public final void run() {
		try {
			switch (this.state) {
			case 0:
				if (!AppState.isConnecting() && AppState.getState() == 4) {
					AppState.reconnect();
				}
				break;
			case 1:
				if (AppState.getState() == 3 && AppState.getPendingSession() == null) {
					
					AppState.setSessionActive(true);
					AppState.getTimer().schedule(new SessionTimerTask((short) 2), 5000L);
					AppController.resetPendingState();
				}
				break;
			case 2:
				if (AppState.getState() == 3) {
					RosterEntry[] entries = AppState.getOnlineContacts();

					if (entries != null) {
						AppState.setRequested(true);
						AppState.openSession(entries, AppState.getSession().presenceMode, true);
						AppState.reconnect();
					}
				}
				break;
			case 3:
				if (AppState.isReadyForLogout() && AppState.getState() == 5) {
					AppController.checkPending();
					AppState.setAuthorized(false);
					AppState.setLoggedOut(true);
					AppState.refreshCaches();
					AppController.flushPending();

					if (AppState.getRetryCount() <= 0) {
						AppState.clearScreen();
					}

					if (!AppState.hasAccountDetails()) {
						long l1;
						long l2;
						// The version check runs if it was never done or more than 86400000 ms
						// (one day) have passed. Otherwise the profile check runs if it was never
						// done or is over 1209600000 ms (14 days) old. So each run makes at most
						// one request.
						if (AppState.versionInfo == null && AppState.lastVersionCheck == 0L
								|| (l1 = System.currentTimeMillis() - AppState.lastVersionCheck) > 86400000L) {
							ChatController.requestLatestVersion();
						} else if (AppState.profileInfo == null && AppState.lastProfileCheck == 0L
								|| (l2 = System.currentTimeMillis() - AppState.lastProfileCheck) > 1209600000L) {
							ChatController.requestAccountCheck(AppController.getInstance());
						}
					}
				}
				break;
			case 4:
				AppState.setLoggedOut(true);
				AppState.getChatController().connect(AppState.getSession().userName, AppState.getSession().password);
				AppController.setFormBusy(true);
				break;
			case 5:
				System.out.println("TIMEOUT LOGGING OUT !");
				AppState.logout();
			default:
				break;
			}
		} catch (OutOfMemoryError e2) {
			AppController.logError("SessionController.3");
		} catch (Throwable t) {
		}

	}

	public SessionTimerTask(short state) {
		super();
		this.state = state;
	}
}
