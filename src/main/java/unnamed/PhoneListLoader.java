/*
 * Runs on a worker thread started from PhoneListScreen.onOk and stores each checked loaded
 * suggestion as a StatusMessage through checkEntry. The screen's failed flag is set to true first
 * and cleared only when a non-memory Throwable escapes. The finally block picks the result string
 * from that flag.
 */
package unnamed;

final class PhoneListLoader implements Runnable {
	public final void run() {
		try {
			PhoneListScreen.setFailed(this.screen, true);
			// Index i of selected3 lines up with getItems, because the list rows were built from
			// items in that order.
			boolean[] e = PhoneListScreen.getList(this.screen).selected3;
			for (int i = 0; i < e.length; i++) {
				if (e[i]) {
					StatusMessage entry = new StatusMessage(
							PhoneListScreen.getItems(this.screen)[i].prefix,
							PhoneListScreen.getItems(this.screen)[i].label,
							PhoneListScreen.getItems(this.screen)[i].tokens,
							PhoneListScreen.getItems(this.screen)[i].positions
					);
					PhoneListScreen.checkEntry(this.screen, entry);
				}
			}
		} catch (OutOfMemoryError error) {
			AppController.reportOutOfMemory("PhoneListScreen");
		} catch (Throwable error) {
			PhoneListScreen.setFailed(this.screen, false);
		} finally {
			String message = PhoneListScreen.hasFailed(this.screen) ?
					AppState.getString((short) 396) : AppState.getString((short) 395);
			PhoneListScreen.getDisplay(this.screen).showDialog(3, null, null, message, PhoneListScreen.getInstance());
		}
	}
	
	private final PhoneListScreen screen;
	PhoneListLoader(PhoneListScreen param0) {
		this.screen = param0;
	}
}
