/*
 * Timer task that advances the roster list's marquee by 2 and refreshes it. It does so only while
 * active, and only once RosterList.getDefaultLimit() milliseconds have passed since the last
 * recorded update. An OutOfMemoryError is logged and any other Throwable is swallowed, so the
 * Timer thread keeps running.
 */
package unnamed;

import java.util.TimerTask;

final class TextScrollTask extends TimerTask {
    private final RosterList list;
    private boolean active;

    TextScrollTask(RosterList l) {
        list = l;
        active = true;
    }

    public final void run() {
        long now = System.currentTimeMillis();
        
        try {
            if (!active) {
                return;
            }

            if ((now - RosterList.getLastUpdate(list)) < RosterList.getDefaultLimit()) {
                return;
            }

            RosterList.setLastUpdate(list,  System.currentTimeMillis());
            RosterList.advanceMarquee(2);
            RosterList.refreshData(list);
            return;

        }
        catch (OutOfMemoryError e) {
            AppController.logError("RosterScreenItem.TextScroller");
        }
        catch (Throwable ex) {
        }
    }
}
