/*
 * Each run resets the roster marquee to 0, restarts the list's scrolling and refreshes its view.
 * Errors are logged or swallowed so the Timer thread survives.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Timer task for the waiting period.
 */
final class WaitingTimerTask extends TimerTask {
    private final RosterList list;
    WaitingTimerTask(RosterList l) {
        list = l;
    }

    public final void run() {
        try {
            RosterList.resetMarquee(0);
            RosterList.restartScroll(list);
            RosterList.refreshView(list);
        }
        catch (OutOfMemoryError e) {
            AppController.logError("RosterScreenItem.WaitingTask");
        }
        catch (Throwable ex) {
        }
    }

}
