/*
 * Advances an AnimationItem's frameIndex in a loop, wrapping it modulo the frame count, and
 * repaints after each step until the item's stopped flag is set. Each pass sleeps for whatever
 * remains of frameDelay: with 250 ms and a 30 ms repaint, it sleeps 220 ms.
 */
package unnamed;

public final class AnimationThread implements Runnable
{
    private final AnimationItem animation;

    protected AnimationThread(AnimationItem animation) {
        this.animation = animation;
    }

    public final void run() {
        try {
            while (!this.animation.stopped) {
                final long currentTimeMillis = System.currentTimeMillis();
                this.animation.frameIndex++;
                this.animation.frameIndex %= this.animation.frames.length;
                AnimationItem.refresh(this.animation);
                final long n = System.currentTimeMillis() - currentTimeMillis;
                if (n < this.animation.frameDelay) {
                    try {
                        Thread.sleep(this.animation.frameDelay - n);
                    } catch (InterruptedException ex) {}
                }
                Thread.yield();
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            AppController.logError("AnimationItem");
        } catch (Throwable t) {}
    }
}
