package unnamed;

/** Runs the account setup screen's refresh (its state's work) off the UI thread, with the loading state shown. */
final class WorkerThread extends Thread {
	private final AccountSetupScreen screen;

	WorkerThread(AccountSetupScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		try {
			AppState.setLoading(true);
			screen.onRefresh();
		} catch (OutOfMemoryError e) {
			AppController.logError("WorkerThread");
		} finally {
			AppState.setLoading(false);
			AppController.repaintCanvas();
		}
	}
}
