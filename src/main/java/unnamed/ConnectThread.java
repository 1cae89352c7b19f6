/*
 * Runs the loading screen's initialize step for the stored user name on its own thread, and logs
 * an OutOfMemoryError instead of letting it escape run.
 */
package unnamed;

final class ConnectThread extends Thread {
    private final String username;
    private final AppController controller;

    ConnectThread(final AppController controller, final String username) {
        this.controller = controller;
        this.username = username;
    }

    public final void run() {
        try {
            AppController.getLoadingScreenOf(controller).initialize(username);
        } catch (OutOfMemoryError outOfMemoryError) {
            AppController.logError("NimbuzzController.2");
        }
    }
}
