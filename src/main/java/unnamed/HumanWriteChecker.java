/*
 * Runs a background thread that watches a text box's caret and reports chat states for a roster
 * item through AppController.notifyChatState. start2 launches the worker and sets the text box to
 * null, so setTextBox and setRosterItem are called after it; the worker then polls every 100 ms
 * until both are set or cancel is called. Each later cycle sleeps 2 s while typing is set and 10 s
 * otherwise, then compares the caret position with the last one it saw. stop ends the loop, clears
 * the state and sends state 14 once more.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import javax.microedition.lcdui.TextBox;

public final class HumanWriteChecker implements Runnable {

	private static int PAUSE_ACTIVE = 2000;
	private static int PAUSE_IDLE = 10000;

	private TextBox text;

	private boolean typing;

	private boolean caretMoved;
	private int lastCaretPos;

	private RosterItem rosterItem;
	private boolean running;
	private boolean cancelled;
	private Thread worker;

	public HumanWriteChecker() {
	}

	public HumanWriteChecker(boolean useGlobalOff) {
	}

	public final void cancel(boolean useGlobalOff) {
		this.cancelled = true;
	}

	public final void markCaretMoved(boolean useGlobalOff) {
		this.caretMoved = true;
	}

	public final void setRosterItem(RosterItem item) {
		this.rosterItem = item;
	}
	
	public final void setTextBox(TextBox textBox) {
		this.text = textBox;
	}
	
	/**
	 * Sends a CHAT_STATE command with state.
	 */
	private void sendChatState(short state) {
		if (rosterItem != null) {
			AppController.notifyChatState(rosterItem, null, state, false);
		}
	}

	/**
	 * @see Runnable#run()
	 */
	public final void run() {

		try {

			while ((this.text == null || this.rosterItem == null) && !cancelled) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					// Do nothing...
				}
			}

			while (this.running && Thread.currentThread() == this.worker) {

				// Cleared before the sleep so that only a markCaretMoved call during the sleep, or
				// a changed caret position, counts as movement for this cycle.
				caretMoved = false;
				try {
					if (this.typing) {
						Thread.sleep(PAUSE_ACTIVE);
					} else {
						Thread.sleep(PAUSE_IDLE);
					}
				} catch (Exception e) {
					// Do nothing
				}

				// A caret already marked as moved skips the position check, so lastCaretPos keeps
				// its older value until the next unmarked cycle.
				if (this.text != null && !caretMoved) {
					int currentPos = this.text.getCaretPosition();
					caretMoved = (lastCaretPos != currentPos) ? true : false;
					lastCaretPos = currentPos;
				}

				// stop may run during the sleep; skipping here keeps the loop from sending a state
				// after stop has already sent 14.
				if (!this.running)
					continue;

				if (!caretMoved && !typing) {
					sendChatState((short) 14);
					typing = true;
				} else if (caretMoved && typing) {
					typing = false;
					sendChatState((short) 12);
				}
			}
		} catch (java.lang.OutOfMemoryError e) {
			AppController.handleOutOfMemory("HumanWriteChecker");
		}
	}

	public final void stop(boolean useGlobalOff) {
		this.running = false; // interrupt thread
		this.cancelled = false;
		this.typing = false;
		this.caretMoved = false;
		this.text = null;
		// Sent before rosterItem is set to null, because sendChatState sends nothing without an
		// item.
		this.sendChatState((short) 14);
		this.rosterItem = null;
	}

	public final void start2() {
		this.running = true;
		this.caretMoved = false;
		this.typing = false;
		this.lastCaretPos = 0;
		this.text = null;
		this.worker = new Thread(this);
		this.worker.start();
	}
}
