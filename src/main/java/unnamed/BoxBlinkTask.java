/*
 * Runs as BoxItem's fixed-rate 500 ms timer task. On each run it flips blinkOn when blinking is
 * enabled, adds 500 to elapsed, moves the progress bar and repaints.
 */
package unnamed;

import java.util.TimerTask;

final class BoxBlinkTask extends TimerTask
{
    private final BoxItem box;

    public final void run() {
        try {
            if (this.box.blinkEnabled) {
                final BoxItem box = this.box;
                boolean blinkOn;
                if (this.box.blinkOn) {
                    blinkOn = false;
                }
                else {
                    blinkOn = true;
                }
                box.blinkOn = blinkOn;
            }
            final BoxItem box2 = this.box;
            box2.elapsed += 500L;
            // Until elapsed equals duration, the bar tracks time. In countUp mode the value is
            // elapsed*10/progressScale; otherwise it is elapsed*progressFactor/10. BoxItem.pause
            // sets up both ratios. Once elapsed matches duration, the bar is set to its maximum.
            if (this.box.hasDuration && this.box.elapsed != this.box.duration) {
                if (!this.box.countUp) {
                    final BoxItem box3 = this.box;
                    box3.scroller.setValue((int)(box3.elapsed * this.box.progressFactor / 10L));
                }
                else {
                    final SegmentBar scroller = this.box.scroller;
                    final long elapsed = this.box.elapsed;
                    final BoxItem box4 = this.box;
                    final int n = (int)(elapsed * 10L / box4.progressScale);
                    scroller.setValue(n);
                }
            }
            else if (this.box.hasDuration) {
                this.box.scroller.setToMax();
            }
            // BoxItem.selectFirst sets finished, which stops these progress reports.
            if (this.box.progressEnabled && !this.box.finished) {
                AppController.getInstance().updateProgress(this.box.elapsed);
            }
            BoxItem.refresh(this.box);
        } catch (OutOfMemoryError outOfMemoryError) {
            AppController.logError("BoxItem.render()");
        } catch (Throwable t) {}
    }

    BoxBlinkTask(final BoxItem box) {
        this.box = box;
    }
}
