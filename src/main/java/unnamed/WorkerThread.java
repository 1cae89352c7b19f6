package unnamed;

/** Opens the camera settings (ConfigScreen mode 9, which detects the snapshot encodings) off the UI thread, with the loading state shown. */
final class WorkerThread extends Thread {
	private final AccountSetupScreen screen;

	WorkerThread(AccountSetupScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		try {
			AppState.setLoading(true);
			screen.display.goTo(9);
		} catch (OutOfMemoryError e) {
			AppController.logError("WorkerThread");
		} finally {
			AppState.setLoading(false);
			AppController.repaintCanvas();
		}
	}
}
