/*
 * Sets controller status code 9 on its own thread, and logs an OutOfMemoryError instead of letting
 * it escape run.
 */
package unnamed;

final class StatusThread extends Thread {
    private final AppController controller;

    StatusThread(final AppController controller) {
        this.controller = controller;
    }

    public final void run() {
        try {
            controller.setStatusCode(9);
        } catch (OutOfMemoryError outOfMemoryError) {
            AppController.logError("NimbuzzController.3");
        }
    }
}
