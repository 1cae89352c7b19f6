/*
 * Runs the throbber on its own thread: every 250 ms it advances the owner's frame index and
 * repaints. It stops once halted, once no canvas is shown, or once the screen's state is 2.
 */
package unnamed;

final class AnimationTask extends Thread {
		private final InitialScreen owner;
		private boolean running;
		private int frameLimit;

		public final void halt() {
			running = false;
		}

		public final void run() {
			try {
				// Loop from a background thread that updates progress
				// bar animation frame.
				while (running) {
					Thread.sleep(250);
					// With frameLimit 5 the index runs 0,1,2,3,4,5 and then back to 0, which
					// matches the six throbber images the screen draws.
					InitialScreen.setFrameIndex(owner, InitialScreen.getFrameIndex(owner)
							< frameLimit ? InitialScreen.getFrameIndex(owner) + 1 : 0);
					if (running) {
						if (InitialScreen.controllerForDisplayCheck(owner).getCurrentCanvas() != null) {
							InitialScreen.controllerForDisplayFetch(owner).getCurrentCanvas();
							if (InitialScreen.getState() != 2) {
								InitialScreen.controllerForRepaint(owner).repaintCanvas();
								continue;
							}
						}
						running = false;
					}
				}
			} catch (final OutOfMemoryError e) {
				AppController
						.reportOutOfMemory("InitialScreen.AnimationTaskController");
			} catch (final Throwable aTh) {
				// Other exceptions are ignored
			}
		}

		AnimationTask(final InitialScreen ui) {
			this.owner = ui;
			running = true;
			frameLimit = 5; // Total of animation frames - 1
		}
	}
