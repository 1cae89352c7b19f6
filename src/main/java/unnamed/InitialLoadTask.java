package unnamed;

import com.nimbuzz.Nimbuzz;

/**
 * Task to request initial data.
 */
class InitialLoadTask implements Runnable {

    /**
     * Started on its own thread by setState(0). Errors other than out of memory are swallowed,
     * leaving the state 0 timeout to carry on.
     */
    public final void run() {
        try {
            // Sleep 500 ms
            Thread.sleep(500);

            AppState.setAppProperties(Nimbuzz.getAppProperties());

            AppState.setLoggedIn(false);

            AppState.load(AppController.getNimbuzz());

            // Splash and text ads
            ChatController.requestAccountInfo(AppController.getInstance());
        } catch (final OutOfMemoryError e) {
            AppController.reportOutOfMemory("InitialScreen.setState");
        } catch (final Throwable aTh) {
            // Other exceptions are ignored
        }
    }
}
