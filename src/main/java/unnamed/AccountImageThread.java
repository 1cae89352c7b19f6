/*
 * Runs the account image refresh off the calling thread, logging rather than propagating an
 * out-of-memory error.
 */
package unnamed;

final class AccountImageThread extends Thread {
	// Thread wrapper for the method `AppState.refreshAccountImage()`
	public final void run() {
		try {
			AppState.refreshAccountImage();
		} catch (OutOfMemoryError outofmemoryerror) {
			AppController.logError("Account");
		}
	}

	AccountImageThread(Account account) {
	}
}
