/*
 * Sends a shutdown command with two looked-up strings, waits up to one second, then quits, also
 * after an interruption or a logged OutOfMemoryError.
 */
package unnamed;

import com.nimbuzz.Nimbuzz;

final class ShutdownThread extends Thread {
    public final synchronized void run() {
        try {
            ((AppController) null).sendShutdownCommand(1, null, AppState.lookupString((short) 540), AppState.lookupString((short) 301), null);
            this.wait(1000L);
        } catch (OutOfMemoryError outOfMemoryError) {
            AppController.logError("NimbuzzController.1");
        } catch (InterruptedException ex) {
        }
        Nimbuzz.quit();
    }
}
