/*
 * Passes queued items one at a time to AppController.sendValidateRequest, reporting progress
 * through the controller's title item. The controller's queue Vector is both the data and the
 * monitor: each pass sends the head item, then waits on the queue until notified. When the
 * controller reports the queue flushed and it is empty, a completion request is sent and the queue
 * cleared. Every way out of run, whether stopRunning or a caught error, clears the queue and
 * cancels the current TransactionManager transaction.
 */
package unnamed;

import java.util.Vector;

public final class FileSenderThread extends Thread {
	
	private final AppController controller;
	private boolean initialized;
	private boolean limitExceeded;
	private int progressFactor;
	private int progressStep;
	private int sentCount;
	private boolean running;

	public final void stopRunning() {
		running = false;
	}

	public FileSenderThread(AppController controller) {
		this.controller = controller;
		initialized = false;
		limitExceeded = false;
		progressFactor = 0;
		progressStep = 0;
		sentCount = 0;
	}

	public final void run() {
		try {
			running = true;
			while (running) {
				if (AppController.getQueue(this.controller) == null) {
					AppController.setQueue(this.controller, new Vector());
				}

				String s;
				if (!initialized) {
					// controller.state holds the chunk count, ceil(fileSize / 4096) and at least
					// 1. For example, 10000 bytes gives 2 with remainder 1808, so 3, and 0 bytes
					// gives 1.
					controller.state = (int) (controller.fileSize / 4096);
					if (controller.state == 0 || (controller.fileSize % 4096) != 0) {
						++controller.state;
					}
					// With more chunks than the title item's value, progress is divided by
					// progressFactor; otherwise each chunk adds progressStep. Both are scaled by
					// 10 to keep one decimal. With value 100 and 3 chunks, step is 333 and one
					// chunk shows 33. With 250 chunks, factor is 25 and 50 chunks show 20.
					if(controller.state > AppController.controller.getTitleItemValue()) {
						limitExceeded = true;
					}
					
					if(!limitExceeded) {
						progressStep = AppController.controller.getTitleItemValue() * 10 / controller.state;
					} else {
						progressFactor = controller.state * 10 / AppController.controller.getTitleItemValue();
					}
					
					AppState.getInstance().startSending(AppController.currentSender);
					initialized = true;
				}

				synchronized (AppController.getQueue(this.controller)) {
					// Re-checks every 2 s while AppState is not ready or the session is inactive;
					// wait releases the queue lock meanwhile.
					while (!AppState.getInstance().isReady() || !AppController.sessionActive) {
						try {
							AppController.getQueue(this.controller).wait(2000);
						} catch (InterruptedException e) {
						}
					}

					if (AppController.getQueue(this.controller) != null) {
						if (AppController.getQueue(this.controller).size() > 0) {
							s = (String) AppController.getQueue(this.controller).firstElement();

							// Without connected2 or selected items, nothing is sent and the head
							// stays queued for a later wake-up.
							if (AppController.connected2 || AppController.getSelectedItems(this.controller) != null) {
								String s1 = "saf";
								AppState.getInstance().startSending(AppController.currentSender);
								if (AppController.connected2) {
									s1 = "avatar";
								}
								AppController.sendValidateRequest(s1, s, AppController.getSeq(this.controller), AppController.getQueueKey(this.controller));

								AppController.getQueue(this.controller).removeElementAt(0);
								AppController.removeFirstItem(this.controller);
								++sentCount;

								if (AppController.controller != null) {
									// On the last chunk, when sentCount equals the chunk count,
									// the title item is cleared instead of updated.
									if (sentCount != controller.state) {
										int progress;
										if (!limitExceeded) {
											progress = sentCount * progressStep/10;
											AppController.controller.notifyValue(progress);
										} else {
											progress = sentCount * 10/progressFactor;
											AppController.controller.notifyValue(progress);
										}
									} else {
										AppController.controller.onKeyClear();
									}
								}
							}
						}
					}

					try {
						// No timeout: only a notify on the queue wakes this, and stopRunning alone
						// does not.
						AppController.getQueue(this.controller).wait();
					} catch (InterruptedException e) {
					}

					// Completion goes out only when the controller reports the queue flushed and
					// nothing remains in it.
					if (AppController.isQueueFlushed(this.controller)) {
						if (AppController.getQueue(this.controller) == null || AppController.getQueue(this.controller).size() == 0) {
							
							AppState.getInstance().startSending(AppController.currentSender);
							s = "saf";
							
							if (AppController.connected2) {
								s = "avatar";
							}
							
							AppController.sendFileComplete(s, AppController.getQueueKey(this.controller));

							
							controller.clearQueue();
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			try {
				AppController.logError("NimbuzzController.5");
			} finally {
				controller.clearQueue();
				TransactionManager.getInstance().cancel();
			}
			return;
		} catch (Throwable e) {
			controller.clearQueue();
			TransactionManager.getInstance().cancel();
			return;
		}
		controller.clearQueue();
		TransactionManager.getInstance().cancel();
	}
}
