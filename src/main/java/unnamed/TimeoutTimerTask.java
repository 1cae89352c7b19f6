/*
 * Handles the expiry of a timed splash state on the Timer thread. It reads the screen's static
 * state when it fires and then, per state, stops the throbber, drops the pending chat callback and
 * moves the controller to the matching failure state, or resets the connection session. State 0
 * instead starts the application.
 */
package unnamed;

import java.util.TimerTask;

/* Task to handle the timeout of a timed state. */
final class TimeoutTimerTask extends TimerTask {
    private final InitialScreen owner;

    TimeoutTimerTask(final InitialScreen owner) {
        this.owner = owner;
    }

    // Execute commands at timeout flow
    public final void run() {
        try {
            // Read at fire time, so a state set after scheduling decides the outcome; unlisted
            // states do nothing.
            final short currentGameState = InitialScreen.currentState();
            switch (currentGameState) {
            case 0:
                InitialScreen.disableAnimation(owner);
                InitialScreen.controllerForLoadingTimeout(owner).startApplication();
                return;
            case 1:
                InitialScreen.disableAnimation(owner);
                // State 1 stops the throbber and resets the session without choosing a new state;
                // states 3 to 6 only reset the session and keep the throbber running.
                AppState.getSession().getConnection().resetSession();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                AppState.getSession().getConnection().resetSession();
                return;
            case 10:
                //Dismiss waiting window and go back
                InitialScreen.disableAnimation(owner);
                ChatController.clearCallback((Cancellable) null);
                InitialScreen.controllerForNewAccountTimeout(owner).changeState(
                        (short) 11, false);
                return;
            case 12:
                InitialScreen.disableAnimation(owner);
                ChatController.clearCallback((Cancellable) null);
                InitialScreen.controllerForRecoverPasswordTimeout(owner).changeState(
                        (short) 13, false);
                return;
            case 14:
                InitialScreen.disableAnimation(owner);
                ChatController.clearCallback((Cancellable) null);
                InitialScreen.controllerForHelpTimeout(owner).changeState(
                        (short) 15, false);
                return;
            case 16:
                // Unlike its neighbours, state 16 does not stop the throbber here.
                ChatController.clearCallback((Cancellable) null);
                InitialScreen.controllerForVersionTimeout(owner).changeState(
                        (short) 18, false);
                return;
            case 19:
                InitialScreen.disableAnimation(owner);
                ChatController.clearCallback((Cancellable) null);
                InitialScreen.controllerForLanguageTimeout(owner).changeState(
                        (short) 21, false);
                return;
            default:
                break;
            }
        } catch (final OutOfMemoryError e) {
            // Out-of-memory is reported under this task's tag, and every other throwable is
            // swallowed, so nothing escapes run into the Timer thread.
            AppController
                    .reportOutOfMemory("InitialScreen.TimeoutTimerTask");
        } catch (final Throwable aTh) {
            // Other exceptions are ignored
        }
    }

}
