/*
 * Runs the login request in the background; an invalid session goes to the failure handler,
 * otherwise the canvas is repainted.
 */
package unnamed;

final class LoginThread extends Thread {
	public final void run() {
		try {
			AppState.login(AppState.getLoginRequest());
			if (!AppState.isSessionValid()) {
				AppState.handleLoginFailure();
				return;
			}
			AppController.getInstance();
			AppController.repaintCanvas();
		} catch (OutOfMemoryError e) {
			AppController.logError("SessionController.1");
		}
	}
}
