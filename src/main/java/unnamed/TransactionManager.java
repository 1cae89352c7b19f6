/*
 * Serializes transactions through a static queue. enqueue stores data, sequence id and type as
 * strings, and starts a new worker when none is running. The worker takes one entry at a time and
 * hands it to AppState.dispatchTransaction. state 1 marks a transaction in flight, and the worker
 * sleeps in 5-second steps until cancel, directly or through tryCancel or cancelIfPending, returns
 * it to 0. Types that shouldDelay lists wait while a screen other than ContactListScreen is shown.
 * The worker ends once the queue is empty and nothing is in flight.
 */
package unnamed;

import java.util.Vector;

public final class TransactionManager extends Thread {
	private static TransactionManager instance;
	/**
	 * Static, so pending entries outlive the instance that enqueue replaces with a fresh thread.
	 */
	private static Vector queue;
	/**
	 * 0 when idle, 1 while a dispatched transaction awaits completion.
	 */
	private int state = 0;
	private int currentType = -1;
	private volatile boolean running = false;
	private boolean initialized = false;
	private boolean acknowledged = false;

	private TransactionManager() {
		if (!initialized) {
			if (queue == null) {
				queue = new Vector();
			}
			state = 0;
			currentType = -1;
		}
		initialized = true;
	}

	public final void run() {
		try {
			running = true;
			while (hasWork()) {
				Object _transactionData;
				int _sequenceId;
				int _transactionType;
				if (state == 0) {
					BaseScreen currentScreen = AppController.getDisplayedScreen();
					if (currentScreen == null || (currentScreen instanceof ContactListScreen)
							|| !shouldDelay()) {

						Object[] queueEntry = dequeue();
						_transactionData = queueEntry[0];
						String _seqStr = (String) queueEntry[1];
						_sequenceId = Integer.parseInt(_seqStr);
						String _typeStr = (String) queueEntry[2];
						_transactionType = Integer.parseInt(_typeStr);

						state = 1;
						currentType = _transactionType;
						acknowledged = false;
						AppState.clearSession();

						boolean _dispatched = AppState.dispatchTransaction(_transactionData, _transactionType);

						// A failed dispatch returns to idle at once, so the next entry is taken on
						// the following pass.
						if (!_dispatched) {
							state = 0;
						}
					} else {
						try {
							Thread.sleep(5000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						Thread.sleep(5000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			running = false;
		} catch (OutOfMemoryError e) {
			running = false;
			AppController.logError("TransactionManager");
		} catch (Throwable t) {
			running = false;
		}
	}

	public final synchronized void enqueue(Object _data, int _seqId, int _type) {
		Object[] entry = { _data, Integer.toString(_seqId), Integer.toString(_type) };
		queue.addElement(entry);

		try {
			// A Thread starts only once, so a finished worker is replaced by a new instance.
			// running is set before start, so enqueue calls on that instance see it as running.
			if (!running) {
				instance = new TransactionManager();
				instance.running = true;
				instance.start();
			}
		} catch (Exception e) {
		}
	}

	public static synchronized TransactionManager getInstance() {
		if (instance == null) {
			instance = new TransactionManager();
		}
		return instance;
	}

	public final synchronized boolean cancelIfPending(int _type) {
		// Cancels only when the in-flight type is 10.
		if (currentType == 10) {
			return cancel();
		}
		return false;
	}

	public final synchronized boolean cancel() {
		// True only if something was in flight; the worker then moves to the next entry on its
		// next pass.
		if (state != 0) {
			state = 0;
			return true;
		}
		return false;
	}

	public final synchronized boolean isBusy() {
		if (state == 1) {
			return true;
		}
		return false;
	}

	public final synchronized boolean acknowledgeType(int _type) {
		// Marks the in-flight transaction acknowledged only when its type matches and it is still
		// in flight.
		if (currentType == _type && state == 1) {
			acknowledged = true;
			return true;
		}
		return false;
	}

	public final boolean isSendingType3(int _type) {
		if (state != 0 && currentType == 3) {
			return true;
		}
		return false;
	}

	private synchronized boolean hasWork() {
		// Clearing running under this object's lock, shared with enqueue, lets the next enqueue
		// start a new worker.
		if (!queue.isEmpty() || state == 1) {
			return true;
		}
		running = false;
		return false;
	}

	private synchronized Object[] dequeue() {
		Object[] entry = (Object[]) queue.firstElement();
		queue.removeElement(entry);
		return entry;
	}

	/**
	 * Called only from the idle branch, right after hasWork found the queue non-empty. Types 0, 2
	 * and 5 to 10 are delayed; 1, 3, 4 and unknown types are not.
	 */
	private synchronized boolean shouldDelay() {
		Object[] entry = (Object[]) queue.firstElement();
		int _type = -1;
		if (entry != null && entry.length > 2) {
			String _typeStr = (String) entry[2];
			_type = Integer.parseInt(_typeStr);
		}
		switch (_type) {
		case 0:
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			return true;
		case 1:
		case 3:
		case 4:
		default:
			return false;
		}
	}

	public final synchronized boolean tryCancel() {
		// Types 3 and 5 cancel only after acknowledgeType has marked them; every other type
		// cancels at once.
		switch (currentType) {
		case 3:
		case 5:
			if (!acknowledged) {
				return false;
			}
			break;
		case 4:
		default:
			break;
		}
		return cancel();
	}
}
