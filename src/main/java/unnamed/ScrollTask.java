/*
 * Timer task that cycles the contact list's flagged slot and toggles a blink flag. On the contact
 * list with any flags set, each run alternates the tick: one run advances currentSlot and clears
 * the screen's right label, the next only resets the tick. With audio enabled, each run toggles
 * blinkOn. If either case applies the canvas repaints, otherwise the task stops the timer.
 */
package unnamed;

import java.util.TimerTask;

public final class ScrollTask extends TimerTask {
    private final AppController controller;
    private int tick;

    public ScrollTask(final AppController controller) {
        this.controller = controller;
        tick = 0;
    }

    // Moves currentSlot on to the next slot whose flag is set
    private static void findNextSlot(int n, int n2) {
        // With exactly one flagged slot, a non-zero current slot resets to 0, so calls alternate:
        // flags {0,2,0} give slot 2, then 0, then 2.
        int n3 = 0;
        for (int i = 0; i < AppController.flagsArray.length; ++i) {
            if (AppController.flagsArray[i] > 0) {
                ++n3;
            }
        }
        if (n3 == 1 && AppController.currentSlot != 0 && AppController.currentSlot != (short) (-1)) {
            AppController.currentSlot = 0;
            return;
        }
        if (n2 == AppController.flagsArray.length) {
            n2 = 0;
        }
        while (n == 0 && n2 < AppController.flagsArray.length && n2 != -1) {
            n = AppController.flagsArray[n2];
            if (n == 0) {
                if (n2 == AppController.flagsArray.length - 1 && n == 0) {
                    n2 = 0;
                } else {
                    ++n2;
                }
            } else {
                // Slot numbers are index + 1, so passing currentSlot as the start index resumes
                // the scan just after the current slot.
                AppController.currentSlot = (short) (n2 + 1);
            }
        }
    }

    public final void run() {
        try {
            boolean b = false;
            if (AppController.getDisplayedScreen() instanceof ContactListScreen && AppController.sumAllFlags() > 0) {
                if (tick == 0) {
                    if (AppController.currentSlot == (short) (-1)) {
                        findNextSlot(0, 0);
                    } else {
                        findNextSlot(0, AppController.currentSlot);
                    }
                    if (AppController.getDisplayedScreen() != null) {
                        AppController.getDisplayedScreen().clearRightLabel();
                    }
                    ++tick;
                } else {
                    tick = 0;
                }
                b = true;
            }
            if (AppController.audioEnabled) {
                b = true;
                AppController.blinkOn = (!AppController.blinkOn);
            }
            if (b) {
                controller.repaintCanvas();
            } else {
                controller.stopTimer();
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            AppController.logError("NimbuzzController.4");
        } catch (Throwable t) {
        }
    }
}
