/*
 * Shows one entry's details with an option menu (view state 1) and, after option 2 is chosen, a
 * checklist of other contacts that the entry's text can be sent to (view state 2). onShow switches
 * to state 2 and onSoftLeft switches back. Each switch reapplies the hint and popup settings and
 * then calls restart, and onRefresh builds different items for each state. The text that state 1
 * loads into label is what onOk sends in state 2. The accounts vector built in state 2 stays
 * index-aligned with the checklist, so checked rows map back to entries. The navigation callbacks
 * branch on the state and either go back or reopen the item by kind.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

public final class ContactDetailScreen
extends BaseScreen
implements ScreenListener, TextInputListener {

	/**
	 * The kind picks the string shown as the entry text and the option set state 1 offers (1 or
	 * 2). It is also passed back to openItem and removeEntry.
	 */
	private int kind;
	/**
	 * 1 means details with options and 2 means the contact checklist; any other value falls
	 * through every switch below.
	 */
	private int viewState;
	private String label;
	private AppController contact;
	private Vector accounts;
	private SelectList accountList;
	private boolean requiresAck;
	/**
	 * The roster item last handed to the chat controller as pending target by options 12 and 13.
	 */
	private RosterItem cp;
	/**
	 * -1 means onSoftLeft and onNavigate fall back to screen id 8.
	 */
	private int actionCode = -1;

	public final boolean handleKey(int arg0, int arg1) {
		return false;
	}

	public final void paintForeground(MirroredGraphics g) {
	}

	public final void onSoftRight() {
	}

	public final synchronized void onConfirm() {
		// onConfirm shrinks viewHeight by the popup's bottom position and onDismiss adds it back,
		// so the two calls must pair or the list height drifts.
		viewHeight -= popup.getBottomPosition();
		if (accountList != null) {
			accountList.isItemVisible(viewHeight);
		}
	}

	public final synchronized void onDismiss() {
		viewHeight += popup.getBottomPosition();
		if (accountList != null) {
			accountList.isItemVisible(viewHeight);
			// After the height is restored the list is reset with skipItem(0) and the focused row
			// is scrolled back into view.
			accountList.skipItem(0);
			accountList.scrollToFocus();
		}
	}

	public final synchronized void onInput(String text) {
		if (accountList != null) {
			String[] labels = accountList.getNumberedLabels();
			if (labels != null) {
				// -1 means no numbered label starts with the typed text, and the focus stays where
				// it was.
				int i = RosterList.findIndexByPrefix(labels, text);
				if (i != -1) {
					accountList.focusIndex = i;
					accountList.scrollToFocus();
					AppController.refreshList();
				}
			}
		}
	}

	public ContactDetailScreen(int type, AppController c, int actionCode) {
		// Delegates with requiresAck false, then replaces the -1 default with the given action
		// code.
		this(type, c, false);
		this.actionCode = actionCode;
	}

	public ContactDetailScreen(int type, AppController c, boolean isFoward) {
		kind = type;
		contact = c;
		viewState = 1;
		requiresAck = isFoward;
		// Every instance starts in state 1, so no checklist or T9 popup exists until option 2 is
		// chosen.
		applyHintState();
		applyPopupState();
	}

	public final void onSoftLeft() {
		if (viewState != 2) {
			// requiresAck comes from the constructor flag; when it is set, soft left only returns
			// to the previous screen and the openItem target is skipped.
			if (!requiresAck) {
				if (actionCode == -1) {
					display.openItem(8, contact);
				} else {
					display.openItem(actionCode, contact);
				}
			} else {
				display.showPrevious();
			}
		} else {
			viewState = 1;
			applyPopupState();
			applyHintState();
			restart();
		}
	}

	public final void onCancel(int locale) {
		if (viewState != 2) {
			display.goBack();
		} else {
			display.openItem(kind, contact);
		}
	}

	public final void onNavigate(int locale) {
		// Locale 3 acts as cancel; any other value confirms, which in state 1 removes the entry
		// before leaving.
		if (locale == 3) {
			if (viewState == 2) {
				display.openItem(kind, contact);
			} else {
				display.goBack();
			}
		} else {
			if (viewState != 2) {
				// The entry is removed by kind and the contact's key before the target screen
				// (actionCode, or 8 by default) is shown.
				AppState.removeEntry(kind,
									 contact.avatarHeight);
				if (actionCode != -1) {
					display.showScreenById(actionCode);
				} else {
					display.showScreenById(8);
				}
			} else {
				display.openItem(kind, contact);
			}
		}
	}

	public final void onRefresh(int locale) {
		if (viewState == 2) {
			display.openItem(kind, contact);
		} else {
			display.goBack();
		}
	}

	public final boolean isScrollEnabled() {
		// Scrolling is off only in state 1; state 2 and any other value enable it.
		switch (viewState) {
			case 1:
				return false;
		}
		return true;
	}

	protected final int getContentHeight() {
		if (viewState != 2) {
			return super.getContentHeight();
		} else {
			// In state 2 the content height and scroll offset come from the checklist, and both
			// are 0 if no checklist was built because no contacts qualified.
			if (accountList != null) {
				return accountList.getMaxScroll();
			}
		}
		return 0;
	}

	protected final int getScrollOffset() {
		if (viewState != 2) {
			return super.getScrollOffset();
		} else {
			if (accountList != null) {
				return accountList.getScrollY();
			}
		}
		return 0;
	}

	private void applyHintState() {
		switch (viewState) {
			case 1:
				showHint = false;
				break;
			case 2:
				showHint = true;
				break;
		}
	}

	private void applyPopupState() {
		switch (viewState) {
			case 2:
				if (popup == null) {
					// The popup is created lazily the first time state 2 is entered and reused on
					// later visits; leaving state 2 only turns legacy key handling off.
					popup = new T9InputItem(1, mainFont, bottomBarHeight, this);
				}
				popup.setLegacyKeyBehavior(true);
				break;
			default:
				if (popup != null) {
					popup.setLegacyKeyBehavior(false);
				}
				break;
		}
	}

	public final void onOk() {
		switch (viewState) {
			case 2:
				if (accountList != null) {
					// With nothing checked a dialog is shown and nothing is sent; the screen stays
					// in state 2.
					if (accountList.countSelected() == 0) {
						display.showDialog(3, null, AppState.getString((short) 202), this);
						return;
					}
					boolean[] selectedIndices = accountList.selected3;
					// Index k in the selection flags is index k in accounts, because the checklist
					// labels were built from accounts in the same order.
					for (int k = 0; k < selectedIndices.length; k++) {
						if (selectedIndices[k]) {
							RosterEntry e =
								(RosterEntry) accounts
								.elementAt(k);
							// label is the text loaded in state 1 from the kind and the contact's
							// key.
							AppController.sendChat(e.jid, label);
						}
					}
					display.showDialog(2, null, AppState.getString((short) 425), this);
				}
				break;
		}
	}

	public final void onRefresh() {
		setTitle(RosterList.truncateText(smallFont, screenWidth, 
										 AppState.getString((short) 560, contact.password)));
		switch (viewState) {
			case 1:
				addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, 
											contact.audioExtension + 
											" " + contact.audioMimeType, 
											smallFont));
				int type = kind;
				// Kept in the field because onOk reuses it after the switch to state 2; when it is
				// null, no text item is added here.
				label = AppState.getString(kind, contact.avatarHeight);
				if (label != null) {
					addItem(new WrappedTextItem(0, 20, 8, 4, 2, 2,
												this, label, mainFont));
				}
				T9InputItem[] options = null;
				// This is null when the contact is not in the roster, and that null check is
				// passed as a flag to the first kind-1 option.
				RosterItem r =
					AppState.getRosterEntry(contact.folderName).rosterItem;

				// A kind other than 1 or 2 leaves options null, so setItems receives null and no
				// menu is shown.
				switch (kind) {
					case 1:
						options = new T9InputItem[4];
						String nowAdd = AppState.getString((short) 45);
						options[0] =
							new T9InputItem(1, nowAdd,
											null,
											r != null, true);
						options[1] =
							new T9InputItem(2,
											AppState.getString((short) 25));
						options[2] = new T9InputItem(false);
						options[3] =
							new T9InputItem(3,
											AppState.getString((short)
															   15));
						break;
					case 2:
						options = new T9InputItem[3];
						options[0] =
							new T9InputItem(2,
											AppState.getString((short) 25));
						options[1] = new T9InputItem(false);
						options[2] =
							new T9InputItem(3,
											AppState.getString((short)
															   15));
						break;
				}
				setItems(options);
				break;
			case 2:
				boolean none = true;
				// The returned vector is filtered in place below, and the accounts field keeps the
				// filtered result for onOk.
				accounts = AppState.getContacts(false);
				if (accounts != null) {
					// keep only other contacts on the "nimbuzz" network
					int idx = 0;
					// idx advances only when an entry is kept. removeElementAt shifts the next
					// entry down to idx, so no entry is skipped. Example: with [self, B, C], self
					// is removed at 0, B moves to 0 and is checked next.
					while (idx < accounts.size()) {
						RosterEntry e =
							(RosterEntry) accounts.elementAt(idx);
						if (!e.matchesJid(contact.folderName)
								&& e.network.equals("nimbuzz")) {
							idx++;
							continue;
						}
						accounts.removeElementAt(idx);
					}
					if (accounts.size() > 0) {
						none = false;
						accountList = new SelectList(screenWidth, viewHeight, 4, this, 1, mainFont);
						addItem(accountList);
						accountList
						.setHeader(AppState.getString((short)
													  381),
								   mainFont);
						String[] sources = new String[accounts.size()];
						for (int a = 0; a < accounts.size();
								a++) {
							RosterEntry e =
								(RosterEntry) accounts
								.elementAt(a);
							sources[a] = e.getName();
						}
						accountList.setItems(sources);
						setLeftLabel(AppState.getString((short) 51));
					}
				}
				// none stays true when there are no contacts or all were filtered out. A message
				// replaces the checklist, the hint is hidden, and onOk then does nothing because
				// accountList was never set.
				if (none) {
					addItem(new WrappedTextItem(0, 20, 8, 0, 2, 2, this,
										AppState.getString((short) 383),
										mainFont));
					showHint = false;
				}
				// State 2 has no option menu.
				setItems((T9InputItem[]) null);
				break;
		}
		setRightLabel(AppState.getString((short) 6));
	}

	public final void onShow(T9InputItem sender) {
		switch (sender.textX) {
			case 1:
				RosterItem r =
					AppState.getRosterEntry(contact.folderName).rosterItem;
				// When the contact is not in the roster, a stand-alone RosterItem is built from
				// the contact's fields.
				if (r == null) {
					r =
						new RosterItem(contact.folderName, contact.password, null, null, 0,
									   null);
				}
				boolean visible = false;
				String text = AppState.getString((short) 365);
				boolean connected = display.getFx() != null;
				// Only when display.getFx() is non-null can roster-screen membership switch the
				// label from string 365 to 320.
				if (connected) {
					visible = RosterScreen.contains(r);
					if (visible) {
						text = AppState.getString((short) 320);
					}
				}
				// The value returned by setAllowed is used as the enabled flag of option 12.
				boolean allowed = r.setAllowed(visible);
				boolean connectable = r.getEntry().isReachable();
				T9InputItem[] options =
					new T9InputItem[] {
						new T9InputItem(12, text, null, allowed, false),
						new T9InputItem(13,
										AppState.getString((short) 358),
										null, connectable, false)
					};
				// The item is refreshed after its flags have been read for the submenu.
				r.refresh();
				pushSubList(options, sender);
				break;
			case 2:
				viewState = 2;
				applyPopupState();
				applyHintState();
				restart();
				break;
			case 3:
				display.showDialog(7, null, AppState.getString((short) 379), this);
				break;
			case 12:
			case 13:
				r =
					AppState.getRosterEntry(contact.folderName).rosterItem;
				if (r == null) {
					r =
						new RosterItem(contact.folderName, contact.password, null, null, 0,
									   null);
				}
				cp = r;
				// The target is handed to the chat controller and its selection is cleared before
				// actionMode is set, since performPendingAction acts on both.
				display.getCp().setPendingTarget(cp);
				display.getCp().clearSelection();
				switch (sender.textX) {
					case 12:
						ChatController.actionMode = 1;
						display.getCp().performPendingAction();
						break;
					case 13:
						// Option 13 also sets pendingCode to 3 and uses actionMode 2; option 12
						// uses actionMode 1.
						pendingCode = 3;
						ChatController.actionMode = 2;
						display.getCp().performPendingAction();
						break;
					default:
						break;
				}
				break;
		}
	}
}
