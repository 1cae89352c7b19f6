package unnamed;

/** Saves the changed settings off the UI thread, then lays the screens out again and returns to the settings (AccountSetupScreen state 8). */
final class SettingsReloadThread extends Thread {
	private final ConfigScreen screen;

	SettingsReloadThread(ConfigScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		try {
			AppState.saveSettings();
			screen.display.sendCommand((short) 8);
		} catch (OutOfMemoryError e) {
			AppController.logError("SettingsReloadThread");
		}
	}
}
