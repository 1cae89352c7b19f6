/*
 * Drives one screen whose behaviour depends on screenMode. Mode 9 lists the stored entries, 6 and
 * 7 edit a new or the focused entry, 1 checks loaded suggestions, 2 checks entries for
 * FileBrowser.export, and 8 picks numbers for screen 14. A mode change sets screenMode, then calls
 * updatePopup, finishTransition and restart. onRefresh then builds that mode's widgets in one
 * switch and its soft keys or menu in a second. pendingCode and cancelled tie asynchronous dialog
 * replies to the request that opened them. Static accessors give PhoneListLoader's thread access
 * to private state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class PhoneListScreen extends BaseScreen implements ResultListener, TextInputListener, ScreenListener {
	/**
	 * Delegates to the private constructor and then stores entries, which modes 2, 7 and 8 read as
	 * given. Mode 9 replaces them in onRefresh.
	 */
	public PhoneListScreen(int initialMode, StatusMessage[] entries) {
		this(initialMode);
		this.entries = entries;
	}
	
	/**
	 * Returns the most recently constructed screen, because each construction overwrites the
	 * static field.
	 */
	static PhoneListScreen getInstance() {
		return instance;
	}
	
	public final void onBytes(byte[] payload) { }
	/**
	 * Reply 7 acts only in mode 9 while FILTER is pending, which menu command 11 sets: it removes
	 * the focused entry's record by its count and rebuilds. Reply 3 closes an info dialog, but
	 * when failed is set it leaves the whole screen instead.
	 */
	public final void onNavigate(int destination) {
		switch (destination) {
			case 7: {
				if (screenMode == 9 && pendingCode == FILTER) {
					if (getSelectedEntry() != null) {
						boolean enabled = AppState.getDefaultGroup().enabled;
						AppState.removeRecord(getSelectedEntry().count);
						restart();
					}
					display.dismissDialog();
				}
				break;
			}
			case 3: {
				final int destinationCopy = screenMode;
				if (failed) {
					display.exitScreen(); return;
				}
				display.dismissDialog();
			}
		}
	}
	
	public final void onStatus(int kind) { }
	/**
	 * Maps list focus onto entries, so it is meaningful only where list rows were built one per
	 * entry, in modes 2 and 9. It returns null with no list or with focus -1.
	 */
	private StatusMessage getSelectedEntry() {
		if (list != null) {
			int index = list.focusIndex;
			if (index != -1) {
				return entries[index];
			}
		}
		return null;
	}
	
	public final void paintForeground(MirroredGraphics g) { }
	public final void onItem(FileEntry item) { }
	/**
	 * For dialog 38, clearing pendingCode and setting cancelled while TITLE is pending makes
	 * onSuggestions drop a late result.
	 */
	public final void onCancel(final int mode) {
		display.dismissDialog();
		switch (mode) {
			case 1:
			case 80: AppState.getService().setListener((ActionListener) null); break;
			case 38: {
				switch (pendingCode) {
					case TITLE: pendingCode = -1; cancelled = true; return;
					default: return;
				}
			}
		}
	}
	
	/**
	 * Modes 1 and 2 need at least one checked row, or an info dialog is shown instead. Mode 1
	 * leaves the work to a PhoneListLoader thread, while mode 2 builds and exports suggestions on
	 * this thread behind a progress dialog.
	 */
	public final void onOk() {
		switch (screenMode) {
			case 1:
			case 2: {

				if (list != null) {
					if (list.countSelected() == 0) {
						display.showDialog(3, null, null, AppState.getString((short) 202), this);
					} else {
						if (screenMode != 2) {
							display.showDialog(38, null, null, AppState.getString((short) 282), this);
							new Thread(new PhoneListLoader(this)).start();
						} else {
							display.showDialog(38, null, null, AppState.getString((short) 275), this);
							try {
								FileBrowser browser = new FileBrowser(this);
								// sel advances only on checked rows. Example: selected3
								// {true,false,true} gives filtered[0] from entry 0 and filtered[1]
								// from entry 2.
								Suggestion[] filtered = new Suggestion[list.countSelected()];
								boolean[] selected = list.selected3;
								for (int i = 0, sel = 0; i < selected.length; i++) {
									if (!selected[i])
										continue;
									StatusMessage e = entries[i];
									Suggestion sug = browser.createSuggestion(e.firstPart, e.secondPart);
									String[] extra = e.extras;
									int[] priv = e.extraIndexes;
									// extras and extraIndexes are read as parallel arrays, so
									// extraIndexes must be at least as long as extras.
									for (int j = 0; j < extra.length; j++) {
										sug.addToken(extra[j], priv[j]);
									}
									filtered[sel++] = sug;
								}
								browser.export(filtered);
							} catch (Exception e) { }
						}
					}
				}
				break;
			}
			case 6:
			case 7: {
				// Name is checked before number. The first one blank after trim gets focus, and
				// its string becomes the message of the formatted error dialog. The label may be
				// empty.
				try {
					if (nameField.text.trim().length() == 0) {
						selectItem(nameField); throw new Exception(AppState.getString((short) 392));
					}
					if (numberField.text.trim().length() == 0) {
						selectItem(numberField); throw new Exception(AppState.getString((short) 582));
					}
				} catch (Exception e) {
					String errorText = e.getMessage();
					display.showMessage(3, null, AppState.formatString((short) 107, errorText), this);
					return;
				}
				// Both modes add a new single-number entry. Mode 7 then removes the old record by
				// its count, so an edit is an add followed by a remove.
				StatusMessage entry = new StatusMessage(nameField.text, labelField.text, new String[] { numberField.text }, new int[] { 0 });
				checkEntry(this, entry);
				if (screenMode == 6) {
					boolean enabled = prefs.enabled;
					onSoftLeft();
					return;
				} else if (screenMode == 7) {
					// If nothing is focused, the new entry stays stored and the screen remains in
					// mode 7.
					entry = getSelectedEntry();
					if (entry != null) {
						AppState.removeRecord(entry.count);
						boolean enabled = prefs.enabled;
						onSoftLeft();
						return;
					}
				}
				break;
			}
		}
	}
	
	public final void onShow(T9InputItem item) {
		// item.textX carries the command id given to each T9InputItem in onRefresh or onSoftRight.
		switch (item.textX) {
			case 0: {
				
				if (screenMode == 8 && list != null) {
					list.selectFirst(true);
					AppController.repaintCanvas();
				}
				break;
			}
			case 1: {
				if (screenMode == 8) {
					if (list.countSelected() == 0) {
						display.showMessage(3, null, AppState.getString((short) 202), this);
					} else {
						// Row i of the mode 8 list indexes numbers and labels directly, because
						// all three were built per (entry, number) pair. Checked rows are packed
						// in order before opening screen 14.
						selectedNumbers = new String[list.countSelected()];
						selectedLabels = new String[selectedNumbers.length];
						boolean[] selected = list.selected3;
						for (int i = 0, sel = 0; i < selected.length; i++) {
							if (selected[i]) {
								selectedNumbers[sel] = numbers[i];
								selectedLabels[sel++] = labels[i];
							}
						}
						display.openScreen(14, selectedNumbers);
					}
				}
				break;
			}
			case 4: {
				// Command 4 opens an empty form for a new entry.
				screenMode = 6; updatePopup(); finishTransition(); restart();
				break;
			}
			case 5: {
				// Command 5 starts the load. TITLE marks the request as pending and clearing
				// cancelled lets onSuggestions accept its result.
				cancelled = false;
				pendingCode = TITLE;
				display.showDialog(38, null, null, AppState.getString((short) 292), this);
				new FileBrowser(this).load();
				break;
			}
			case 6: {
				// Command 6 enters mode 2 only when there are entries to choose from.
				if (entries != null && entries.length > 0) {
					screenMode = 2;
					updatePopup();
					finishTransition();
					restart();
				}
				break;
			}
			case 10: {
				StatusMessage entry = getSelectedEntry();
				if (entry != null) {
					// Command 10 enters mode 7, where onRefresh prefills the fields from this
					// focused entry.
					screenMode = 7;
					finishTransition();
					restart();
				}
				break;
			}
			case 11: {
				StatusMessage entry = getSelectedEntry();
				if (entry != null) {
					// Command 11 asks for confirmation. A yes arrives as onNavigate(7) and is
					// acted on only while FILTER is pending.
					cancelled = false; pendingCode = FILTER;
					String eId = entry.buildLabel();
					display.showMessage(7, null, AppState.formatString((short) 393, eId), this);
				}
				break;
			}
		}
	}
	
	public final void onRefresh() {
		switch (screenMode) {
			case 1: {
				setTitle(RosterList.truncateText(UiHelper.getFontByKind(8),
						screenWidth, AppState.getString((short) 569)));
				// Null or empty items shows an info text instead of a list, and clears showHint.
				if (items != null && items.length > 0) {
					list = new SelectList(screenWidth, viewHeight, 0,
							this, 1, mainFont);
					addItem(list);
					String itemName[] = new String[items.length];
					for (int i = 0; i < items.length; i++)
						itemName[i] = items[i].describe();
					list.setItems(itemName);
					list.selectFirst(true);
				} else {
					WrappedTextItem infoText = new WrappedTextItem(1,
							20, 4,
							0, 2, 2,
							this, AppState.getString((short) 398), mainFont);
					addItem(infoText);
					showHint = false;
				}
				break;
			}
			case 2: {
				setTitle(RosterList.truncateText(UiHelper.getFontByKind(8),
						screenWidth, AppState.getString((short) 568)));
				if (entries != null && entries.length > 0) {
					list = new SelectList(screenWidth, viewHeight,
							0, this, 1, mainFont);
					addItem(list);
					String[] items = new String[entries.length];
					for (int i = 0; i < entries.length; i++)
						items[i] = entries[i].buildLabel();
					list.setItems(items);
					list.selectFirst(true);
				}
				break;
			}
			case 6:
			case 7: {
				final Font tf = mainFont;
				{ nameField = new TextField(0, 20,
						4, 0, 2,
						2, this, tf, 524288, 50,
						AppState.getString((short) 392)); }
				addItem(nameField);
				{ labelField = new TextField(0, 20,
						2, 0, 2,
						2, this, tf, 524288, 50,
						AppState.getString((short) 391)); }
				addItem(labelField);
				RosterList.cancelScrollTimer();
				{ numberField = new TextField(0, 20,
						2, 0, 2,
						2, this, tf, 3, 25,
						AppState.getString((short) 582)); }
				addItem(numberField);
				// Mode 7 prefills from the focused entry and shows only extras[0], so saving keeps
				// a single number.
				if (screenMode != 6) {
					StatusMessage st = getSelectedEntry();
					if (st != null) {
						labelField.updateDisplay(st.secondPart);
						nameField.updateDisplay(st.firstPart);
						numberField.updateDisplay(st.extras[0]);
					}
				}
				setTitle(RosterList.truncateText(UiHelper.getFontByKind(8),
						screenWidth, AppState.getString((short) (screenMode != 6 ? 567 : 517))));
				break;
			}
			case 8: {
				setTitle(RosterList.truncateText(UiHelper.getFontByKind(8),
						screenWidth, AppState.getString((short) 523))); {
					if (entries != null && entries.length > 0) {
						list = new SelectList(screenWidth, viewHeight,
								4, this, 1, mainFont);
						addItem(list);
						// Each number of each entry gets its own row. Example: label "Ann" with
						// extras {"1","2"} gives rows "Ann (1)" and "Ann (2)" and numbers
						// {"1","2"}. labels receives the same texts as the rows.
						Vector itemsWithNumbers = new Vector(entries.length << 1),
								numbersList = new Vector(entries.length << 1);
						for (int i = 0; i < entries.length; i++) {
							StatusMessage entry = entries[i];
							String[] e = entry.extras;
							for (int j = 0; j < e.length; j++) {
								String num = e[j];
								itemsWithNumbers.addElement(new StringBuffer(entry.buildLabel())
										.append(" (").append(num).append(")").toString());
								numbersList.addElement(num);
							}
						}
						
						numbers = new String[numbersList.size()];
						labels = new String[numbers.length];
						numbersList.copyInto(numbers);
						itemsWithNumbers.copyInto(labels);
						String[] items = new String[itemsWithNumbers.size()];
						itemsWithNumbers.copyInto(items);
						list.setItems(items);
						if (screenMode == 8)
							list.setHeader(AppState.getString((short) 195), mainFont);
					} else {
						WrappedTextItem infoText = new WrappedTextItem(1,
								20, 4,
								0, 2, 2,
								this, AppState.getString((short) 398), mainFont);
						addItem(infoText);
						showHint = false;
					}
				}
				break;
			}
			case 9: {
				// Mode 9 reloads entries from AppState on every refresh, so records added or
				// removed elsewhere in this class appear after restart.
				entries = AppState.getPhoneList();
				setTitle(RosterList.truncateText(UiHelper.getFontByKind(8),
						screenWidth, AppState.getString((short) 557)));
				if (entries != null && entries.length > 0) {
					list = new SelectList(screenWidth, viewHeight,
							4, this, null, null, mainFont);
					addItem(list);
					String itemName[] = new String[entries.length];
					for (int i = 0; i < entries.length; i++)
						itemName[i] = entries[i].buildLabel();
					list.setItems(itemName);
				} else {
					String s0 = AppState.formatString((short) 397, AppState.getString((short) 31));
					WrappedTextItem infoText = new WrappedTextItem(1,
							20, 4,
							0, 2, 2, this, s0, mainFont);
					addItem(infoText);
					showHint = false;
				}
				break;
			}
		}
		// The second pass depends on list, built above, to decide whether the left soft key is
		// shown.
		switch (screenMode) {
			case 1: case 2: {
				if (list != null) {
					if (screenMode != 1) {
						setLeftLabel(AppState.getString((short) 23));
					} else {
						setLeftLabel(AppState.getString((short) 30));
					}
				} else {
					setLeftLabel(null);
				}
				setRightLabel(AppState.getString((short) 8));
				break;
			}
			case 8: {
				if (list != null) {
					setItems(new T9InputItem[] {
							new T9InputItem(0, AppState.getString((short) 50)),
							new T9InputItem(false),
							new T9InputItem(1, AppState.getString((short) 51))
					});
				}
				setRightLabel(AppState.getString((short) 6));
				break;
			}
			case 9: {
				AppState.getDefaultGroup();
				setItems(new T9InputItem[] {
						new T9InputItem(5, AppState.getString((short) 31),
								null, true, false),
						new T9InputItem(6, AppState.getString((short) 333),
								null, false, false),
						new T9InputItem(false),
						new T9InputItem(4, AppState.getString((short) 311),
								null, true, false)
				});
				setRightLabel(AppState.getString((short) 6));
				break;
			}
			case 6:
			case 7: {
				setLeftLabel(AppState.getString((short) 42));
				setRightLabel(AppState.getString((short) 8));
				break;
			}
		}
	}
	
	/**
	 * Only mode 9 with a focused entry opens a context menu, titled with that entry's label and
	 * offering commands 11 and 10.
	 */
	public final void onSoftRight() {
		switch (screenMode) {
			case 9: {
				if (entries != null && entries.length > 0) {
					StatusMessage entry = getSelectedEntry();
					if (entry != null) {
						pushPopup(T9InputItem.createMenu(new T9InputItem[] {
								new T9InputItem(11, AppState.getString((short) 15), null, true, false),
								new T9InputItem(10, AppState.getString((short) 21), null, true, false)
						}, this, this, entry.buildLabel()));
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Modes 8 and 9 get a fresh popup on each call, and other modes hide any existing one.
	 * onDismiss and onConfirm read popup without a null check, so they rely on it having been
	 * created.
	 */
	private void updatePopup() {
		switch (screenMode) {
			case 8:
			case 9: {
				popup = new T9InputItem(1, mainFont, bottomBarHeight, this);
				popup.setVisible(true);
				break;
			}
			default: {
				if (popup != null) {
					popup.setVisible(false);
				}
				break;
			}
		}
	}
	
	/**
	 * The edit, import and export modes return to list mode 9, while modes 8 and 9 leave the
	 * screen.
	 */
	public final void onSoftLeft() {
		switch (screenMode) {
			case 1:
			case 2:
			case 6:
			case 7: {
				screenMode = 9;
				updatePopup();
				finishTransition();
				restart();
				break;
			}
			case 8:
			case 9: {
				display.goBack();
				break;
			}
		}
	}
	
	public final void onSuggestions(Suggestion[] loaded) {
		// Acts only while the load is still pending and not cancelled. It switches to mode 1 even
		// when nothing arrived, leaving items null so onRefresh shows the info text.
		if (!cancelled && pendingCode == TITLE) {
			Suggestion[] sorted = null;
			screenMode = 1;
			if (loaded != null && loaded.length > 0) {
				// insertion sort by name, ignoring case
				Vector vector = new Vector(loaded.length);
				for (int i = 0; i < loaded.length; i++) {
					boolean inserted = false;
					Suggestion item = loaded[i];
					int size = vector.size();
					for (int j = 0; j < size; j++) {
						String other = ((Suggestion) vector.elementAt(j)).describe().toLowerCase();
						// Each item goes before the first element that is equal or greater, so
						// equal names end up in reverse arrival order. Example: "b","A","a" gives
						// [b], then [A,b], then [a,A,b].
						if (item.describe().toLowerCase().compareTo(other) <= 0) {
							vector.insertElementAt(item, j);
							inserted = true;
							break;
						}
					}
					if (!inserted) {
						vector.addElement(item);
					}
				}
				sorted = new Suggestion[vector.size()];
				vector.copyInto(sorted);
			}
			items = sorted;
			updatePopup();
			restart();
			display.dismissDialog();
		}
	}
	
	/**
	 * Adds the popup's bottom position back to viewHeight, undoing onConfirm, then refits and
	 * rescrolls the list. The two calls must stay paired, or viewHeight drifts by that amount each
	 * time.
	 */
	public final void onDismiss() {
		synchronized (this) {
			viewHeight = viewHeight + popup.getBottomPosition();
			SelectList that = list;
			if (that != null) {
				that.isItemVisible(viewHeight);
				list.skipItem(0);
				list.scrollToFocus();
			}
		}
	}
	
	public final void onData(byte[] data, long v) { }
	public final void onList(int index, Vector items) { }
	/**
	 * Restores showHint, which the empty-list branches of onRefresh clear.
	 */
	private void finishTransition() {
		int destination = screenMode;
		showHint = true;
	}
	
	public final void onConfirm() {
		synchronized (this) {
			viewHeight = viewHeight - popup.getBottomPosition();
			SelectList that = list;
			if (that != null) {
				that.isItemVisible(viewHeight);
			}
		}
	}
	
	public final boolean handleKey(int code, int modifier) { return false; }
	/**
	 * Moves focus to the row that RosterList.findIndexByPrefix finds for the typed text. Focus
	 * stays unchanged when that returns -1.
	 */
	public final void onInput(String s) {
		synchronized (this) {
			if (list != null) {
				String[] items = list.getNumberedLabels();
				if (items != null) {
					int index = RosterList.findIndexByPrefix(items, s);
					if (index != -1) {
						list.focusIndex = index;
						list.scrollToFocus();
						AppController.repaintCanvas();
					}
				}
			}
		}
	}
	
	public final void onFinish() { }
	/**
	 * A SecurityException gets a fixed string, while other errors show their own message, with the
	 * second flag set to true.
	 */
	public final void onError(Exception e) {
		if (e instanceof SecurityException) {
			display.showError(AppState.getString((short) 399), false, false);
		} else {
			display.showError(e.getMessage(), true, false);
		}
	}
	
	public final void onErrorRetry(Exception e, boolean canRetry) { }
	/**
	 * When a list exists, it supplies both the scroll range and the scroll position in place of
	 * the base class.
	 */
	protected final int getContentHeight() {
		if (list != null) {
			return list.getMaxScroll();
		}
		return super.getContentHeight();
	}
	
	protected final int getScrollOffset() {
		if (list == null) {
			return super.getScrollOffset();
		}
		return list.getScrollY();
	}
	
	public final void onStart() {
		// Setting failed makes the next reply 3 in onNavigate leave the screen.
		failed = true;
		display.showDialog(3, null, null, AppState.getString((short) 394), instance);
	}
	
	/**
	 * Package-private static accessors let PhoneListLoader read and set this screen's private
	 * state.
	 */
	static AppController getDisplay(PhoneListScreen x) {
		return x.display;
	}
	
	static Suggestion[] getItems(PhoneListScreen x) {
		return x.items;
	}
	
	static SelectList getList(PhoneListScreen x) {
		return x.list;
	}
	
	static boolean hasFailed(PhoneListScreen x) {
		return x.failed;
	}
	
	/**
	 * Stores the entry through AppState.addStatusMessage and always returns false. Both onOk and
	 * the loader thread call it.
	 */
	static boolean checkEntry(PhoneListScreen x, StatusMessage that) {
		boolean enabled = x.prefs.enabled;
		AppState.addStatusMessage(that);
		return false;
	}
	
	static boolean setFailed(PhoneListScreen x, boolean y) {
		return (x.failed = y);
	}
	/**
	 * The static instance is set first so that getInstance works for dialogs opened later. The
	 * popup is then prepared for the starting mode.
	 */
	private PhoneListScreen(int initialMode) {
		instance = this;
		screenMode = initialMode;
		prefs = AppState.getDefaultGroup();
		updatePopup();
		finishTransition();
	}
	
	/**
	 * Stored entries in list order; getSelectedEntry indexes them by list focus.
	 */
	private StatusMessage[] entries;
	private DefaultGroup prefs;
	
	/**
	 * Read by onNavigate and by the loader's result dialog, and written from both the UI thread
	 * and the loader thread.
	 */
	private boolean failed = false;
	private String[] selectedLabels;
	/**
	 * Parallel to the mode 8 list rows.
	 */
	private String[] numbers;
	private int screenMode;
	private String[] labels;
	private TextField numberField;
	private SelectList list;
	private TextField labelField;
	/**
	 * Set when a pending suggestion load is abandoned in onCancel.
	 */
	private boolean cancelled = false;
	private TextField nameField;
	/**
	 * pendingCode value for a pending suggestion load, checked in onCancel and onSuggestions.
	 */
	private static final int TITLE = 1;
	private Suggestion[] items;
	/**
	 * pendingCode value for a pending record-removal confirmation, checked in onNavigate.
	 */
	private static final int FILTER = 2;
	private String[] selectedNumbers;
	private static PhoneListScreen instance;
}
