/*
 * Lists stored items of one type (listType 1, 2, 5, 6, 7 or 8) with per-item and clear-all
 * deletion. onRefresh loads entries and wraps them in a MessageListItem, and onKeyClear builds the
 * menu depending on whether entries exist. onShow either switches the type and restarts, or opens
 * a confirmation dialog. isClearOnClick records which dialog was opened, so onNavigate, called on
 * confirm, deletes the selected entry or the whole type, then rebuilds.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

public final class MessageCentreScreen
extends BaseScreen
implements IncomingMessageListener, ScreenListener {

	/**
	 * Types 1, 2, 5, 6, 7 and 8 get titles; any other value gives an empty title.
	 */
	private int listType;
	private Vector entries;
	private MessageListItem list;
	/**
	 * False after option 1 (delete the selected entry) and true after option 2 (clear all);
	 * onNavigate reads it.
	 */
	private boolean isClearOnClick;
	private RosterItem cp;
	/**
	 * When set, this entry is selected after the list is built.
	 */
	private AppController item = null;

	public final void paintForeground(MirroredGraphics g) {
	}

	public final boolean handleKey(int keyCode, int state) {
		return false;
	}

	protected final int getContentHeight() {
		if (list != null) {
			return list.getMaxScroll();
		}
		return 0;
	}

	protected final int getScrollOffset() {
		if (list != null) {
			return list.getScrollY();
		}
		return 0;
	}

	public final void refreshItems() {
		if (list != null) {
			list.updateSize();
			list.updateWidth();
		}
	}

	public final void onSoftLeft() {
		display.showPrevious();
	}

	public final void onCancel(int locale) {
		display.goBack();
	}

	public final void onRefresh(int locale) {
		display.goBack();
	}

	public final void onEvent(int keyCode) {
		if (keyCode == 1) {
			if (isCurrent()) {
				onKeyClear();
			}
			display.setBusy(true);
		}
	}

	public MessageCentreScreen(int type, AppController selected, boolean fromRoster) {
		listType = type;
		item = selected;
		// Registers with the server connection for events; onEvent rebuilds the menu when this
		// screen is current.
		AppState.getServerConnection().setEventListener(this);
	}

	public final void onKeyClear() {
		if (entries != null && entries.size() > 0) {
			int offset = 0;
			// Type 2 gets only the two delete entries. Other types get 4, 11 and a separator
			// first, so offset is 3 and the array has 5 slots.
			T9InputItem[] items =
				new T9InputItem[(listType == 2) ? 2 : 5];

			if (listType != 2) {
				items[0] =
					new T9InputItem(4, AppState.getString((short) 54),
									null, true, true);
				items[1] =
					new T9InputItem(11,
									AppState.getString((short) 5),
									null, true, false);
				items[2] = new T9InputItem(false);
				offset += 3;
			}
			items[offset] =
				new T9InputItem(1, AppState.getString((short) 15));
			items[offset + 1] =
				new T9InputItem(2, AppState.getString((short) 16));
			setItems(items);
		} else if (listType == 8 ||
				   listType == 2) {
			// An empty type 8 or type 2 list leaves the current menu unchanged.
			return;
		} else {
			setItems(new T9InputItem[] {
				new T9InputItem(4, AppState.getString((short) 54), null, true,
								true),
				new T9InputItem(11,
								AppState.getString((short) 5), null, true, false)
			});
		}
	}

	public final void onRefresh() {
		String title = "";
		switch (listType) {
			case 1:
				title = AppState.getString((short) 562) + " (" +
						AppState.getString((short) 565) + ")";
				break;
			case 2:
				title = AppState.getString((short) 563);
				break;
			case 5:
				title = AppState.getString((short) 562) + " (" +
						AppState.getString((short) 564) + ")";
				break;
			case 6:
				title = AppState.getString((short) 562) + " (" +
						AppState.getString((short) 529) + ")";
				break;
			case 7:
				title = AppState.getString((short) 562) + " (" +
						AppState.getString((short) 566) + ")";
				break;
			case 8:
				title = AppState.getString((short) 562) + " (" +
						AppState.getString((short) 561) + ")";
		}

		setTitle(RosterList.truncateText(smallFont, screenWidth, title));
		if (listType == 5) {
			// Type 5 comes from the saved items through buildEntryList, type 8 from
			// collectContacts, and the rest from sorted entries of the type.
			Vector saved = AppState.getSavedItems();
			if (saved != null) {
				entries = AppController.buildEntryList(saved);
			} else {
				entries = null;
			}
		} else if (listType != 8) {
			entries = AppController.sortEntries(AppState.getEntries(listType,
										   false));
		} else {
			entries = AppController.collectContacts();
		}

		// A null vector shows a message (699 for type 2, otherwise 382) and hides the hint; an
		// empty non-null vector still builds a list.
		if (entries == null) {
			list = null;
			int id_server = 382;
			switch (listType) {
				case 2:
					id_server = 699;
					break;
			}
			addItem(new WrappedTextItem(getScreenWidth() / 2, 65,
										mainFont.getHeight() << 1, 0, 0, 0, this,
										AppState.getString((short) id_server), mainFont));
			showHint = false;
		} else {
			list = new MessageListItem(screenWidth, viewHeight, this, listType);
			list.setItems(entries);
			addItem(list);
			if (null != item) {
				list.selectMessage(item);
			}
			showHint = true;
		}

		onKeyClear();

		setRightLabel(AppState.getString((short) 6));
	}

	public final void onOk() {
	}

	public final void onSoftRight() {
	}

	public final void onShow(T9InputItem index) {
		switch (index.textX) {
			case 1: {
				isClearOnClick = false;
				// Indexes entries by the list's selection, so it expects the list to exist.
				int sel = list.getSelectedIndex();
				AppController mc = (AppController) entries.elementAt(sel);
				String str_dialog = AppState.getString((short) 379);
				// The dialog text follows the selected entry's state: 6, 7 and 5 have their own
				// strings, and anything else uses 379.
				switch (mc.state) {
					case 6:
						str_dialog = AppState.getString((short) 377);
						break;
					case 7:
						str_dialog = AppState.getString((short) 378);
						break;
					case 5:
						str_dialog = AppState.getString((short) 380);
						break;
				}
				display.showDialog(7, null, str_dialog, this);
				return;
			}
			case 2: {
				// The clear-all text is chosen by listType, with 375 for types without their own
				// string.
				isClearOnClick = true;
				String listNotice = AppState.getString((short) 375);
				switch (listType) {
					case 6:
						listNotice = AppState.getString((short) 373);
						break;
					case 7:
						listNotice = AppState.getString((short) 374);
						break;
					case 8:
						listNotice = AppState.getString((short) 372);
						break;
					case 5:
						listNotice = AppState.getString((short) 376);
						break;
				}
				display.showDialog(7, null, listNotice, this);
				return;
			}
			case 4: {
				T9InputItem[] subItems =
					new T9InputItem[] {
						new T9InputItem(9,
										AppState.getString((short) 67)),
						new T9InputItem(5, AppState.getString((short) 64)),
						new T9InputItem(10,
										AppState.getString((short) 24)),
						new T9InputItem(7, AppState.getString((short) 62))
					};
				AppState.getString((short) 54);
				pushSubList(subItems, index);
				return;
			}
			case 5:
				// The submenu ids map to types: 5→1, 7→5, 9→7, 10→6 and 11→8; restart rebuilds for
				// the new type.
				listType = 1;
				restart();
				return;
			case 7:
				listType = 5;
				restart();
				return;
			case 9:
				listType = 7;
				restart();
				return;
			case 10:
				listType = 6;
				restart();
				return;
			case 11:
				listType = 8;
				restart();
				return;
			case 14:
			case 15: {
				// Builds a stand-alone roster item if needed, then follows the same
				// chat-controller path as the contact screens.
				int iMsgSel = list.getSelectedIndex();
				AppController mc = (AppController) entries.elementAt(iMsgSel);
				RosterItem rosterItem =
					AppState.getRosterEntry(mc.folderName).rosterItem;
				if (rosterItem == null) {
					rosterItem =
						new RosterItem(mc.folderName, mc.password, null, null, 0, null);
				}
				cp = rosterItem;
				display.getCp().setPendingTarget(cp);
				display.getCp().clearSelection();
				switch (index.textX) {
					case 14:
						ChatController.actionMode = 1;
						display.getCp().performPendingAction();
						break;
					case 15:
						pendingCode = 3;
						ChatController.actionMode = 2;
						display.getCp().performPendingAction();
						break;
					default:
						break;
				}
				break;
			}
			default:
				break;
		}
	}

	public final void onNavigate(int locale) {
		if (!isClearOnClick) {
			if (list != null && entries != null) {
				int sel = list.getSelectedIndex();
				AppController mc = (AppController) entries.elementAt(sel);
				// An entry in state 5 sends updates 8 and 6 with "0" and removes the same index
				// from the saved items, which relies on entries having been built from them in
				// order. Other states are removed by state and key.
				if (mc.state == 5) {
					AppController.sendUpdate(8,
										  mc.folderName,
										  "0", 0);
					AppController.sendUpdate(6,
										  mc.folderName,
										  "0", 0);
					Vector cf = AppState.getSavedItems();
					if (cf != null) {
						cf.removeElementAt(sel);
					}
				} else {
					AppState.removeEntry(mc.state,
										 mc.avatarHeight);
				}
				// The entry is always removed from the local vector too.
				entries.removeElementAt(sel);
			}
		} else {
			// Type 8 clears stored types 1, 6 and 7 plus the saved items, type 5 clears only the
			// saved items, and any other type clears that type and empties the vector.
			if (listType == 8) {
				AppState.clearType(1);
				AppState.clearType(6);
				AppState.clearType(7);
				clearEntries();
			} else if (listType == 5) {
				clearEntries();
			} else {
				AppState.clearType(listType);
				if (entries != null) {
					entries.removeAllElements();
				}
			}
		}
		// The list gets the updated vector, the dialog closes, and the menu and screen are
		// rebuilt.
		list.setItems(entries);
		display.goBack();

		onKeyClear();
		restart();
	}

	private void clearEntries() {
		if (entries != null) {
			int sz = entries.size();
			for (int a = 0; a < sz; a++) {
				AppController mc = (AppController) entries.elementAt(a);
				// Each state-5 entry gets both updates before everything is removed.
				if (mc.state == 5) {
					AppController.sendUpdate(8,
											  mc.folderName,
											  "0", 0);
					AppController.sendUpdate(6,
											  mc.folderName,
											  "0", 0);
				}
			}
			entries.removeAllElements();
			Vector cf = AppState.getSavedItems();
			if (cf != null) {
				cf.removeAllElements();
			}
		}
	}
}
