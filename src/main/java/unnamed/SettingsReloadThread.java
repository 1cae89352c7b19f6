package unnamed;

/** Saves the changed settings and lays the settings screen out again with them, off the UI thread. */
final class SettingsReloadThread extends Thread {
	private final ConfigScreen screen;

	SettingsReloadThread(ConfigScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		try {
			AppState.saveSettings();
			screen.onRefresh();
			AppController.repaintCanvas();
		} catch (OutOfMemoryError e) {
			AppController.logError("SettingsReloadThread");
		}
	}
}
