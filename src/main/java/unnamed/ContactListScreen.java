/*
 * Main roster screen: it holds one shared RosterList, a menu rebuilt by onKeyClear, and a
 * notification icon painted in the bottom bar. onShow dispatches on menu item ids to submenus,
 * dialogs and controller actions. Confirmations come back through onNavigate, which acts on the
 * pendingCode stored when the dialog was opened and then resets it to -1; onCancel also resets it.
 * The location request of option 97 is matched in handleIqType by pendingCode and the saved rawId.
 * handleDefaultAction reads AppController.flagsArray to open a single pending kind directly or to
 * offer a picker when several kinds are pending.
 */
package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ContactListScreen extends BaseScreen
implements IncomingMessageListener, ScreenListener, TextInputListener, Listener, ActionListener
{

	/**
	 * The icons are static, so they load once for all instances: most in the constructor and the
	 * notification icons lazily in paintForeground. clearPopupStack nulls three of the
	 * notification icons when no flags remain, so those load again the next time they are painted.
	 */
	private static Image notifyMessageIcon, notifyAuthIcon, notifyChatIcon, notifyFileIcon,
			notifyVoicemailIcon, awayIcon, onlineIcon, invisibleIcon,
			dndIcon, nimbuzzLogo, nimbuzzLogoSmall;
	/**
	 * Singleton created by onStart.
	 */
	private static ContactListScreen instance;
	/**
	 * Static so the static helpers can reach it. onRefresh replaces it on each call. lockList and
	 * addToList check for null, while redrawList and addRosterItem expect onRefresh to have run.
	 */
	public static RosterList rosterList;
	/**
	 * Set by option 16 from selectedObject and later read by options 18, 19 and 20 and by the
	 * pendingCode 2 confirmation in onNavigate.
	 */
	private RosterItem selectedItem;
	/**
	 * Holds either a RosterItem or a RosterGroup. setSelectedObject also passes it to the chat
	 * controller as the pending target.
	 */
	private Object selectedObject;
	private boolean initialized;
	/**
	 * Set when onKeyClear is called while a list is open, in which case the menu is not rebuilt.
	 */
	private boolean menuPending;

	public void paintTitleBar(MirroredGraphics g) {
		UiHelper.drawOrangeBarRows(g, 0, 0, screenWidth, top);
		if (titleImage != null) {
			// Centres the title image horizontally and in the top bar. Example: screen width 240
			// and image width 100 give x = 70.
			int posX = (screenWidth - titleImage.getWidth()) / 2;
			int posY = top / 2 - titleImage.getHeight() / 2;
			// Anchor 20 is Graphics.TOP | Graphics.LEFT, so posX and posY are the image's top-left
			// corner.
			g.drawImage(titleImage, posX, posY, 20);
		}
	}

	public static ContactListScreen onStart() {
		if (instance == null) {
			instance = new ContactListScreen();
			// Only the first call clears the popup stack and resets; later calls return the same
			// instance unchanged.
			instance.clearPopupStack();
			instance.reset();
		}
		return instance;
	}

	// Returns the first session that is not connecting, otherwise the last one.
	private static AppController firstPendingItem(int sessionType) {
		// Each connecting session overwrites item1 before the loop moves on, so if every session
		// is connecting the last one is returned; a null or empty list gives null.
		Vector items = AppState.getSessionList(sessionType, false);
		if (items != null && items.size() > 0) {
			AppController item1 = null;
			AppController item2;
			for (int i = 0; i < items.size(); i++) {
				item2 = (AppController) items.elementAt(i);
				if (!item2.connecting) {
					item1 = item2;
					break;
				}
				item1 = item2;
			}
			return item1;
		} else {
			return null;
		}
	}

	public void refreshItems() {
		try {
			// Rebuilds the list, restores the selection, refits the popup font and resets the
			// scroll. Any exception is swallowed, which can leave these steps partly done.
			rosterList.rebuildList();
			rosterList.updateSelection();
			if (popup != null) {
				popup.setInputFont(bottomBarHeight, mainFont);
			}
			rosterList.resetToStart(true);
		} catch (Exception e) {
			// do nothing
		}
	}

	public void onSoftLeft() {
		// Soft left acts only while a notification slot is current; -1 means none.
		if (AppController.currentSlot != -1) {
			handleDefaultAction(false);
		}
	}

	private void openPendingTransfer() {
		// Takes a type-6 session, marks it with updateSession, wraps its fields in a FileEntry
		// (start time as a string) and opens chat request 12. Nothing happens when no such session
		// exists.
		AppController session = firstPendingItem(6);
		if (session != null) {
			AppState.updateSession(6, session.avatarHeight, true);
			String sessionText = AppState.getSessionText(6, session.avatarHeight);
			FileEntry request = new FileEntry(session.platformName, false, null, "" + session.startTime, sessionText);
			request.sender = session.folderName;
			request.id = session.avatarHeight;
			display.openChatRequest(12, request);
		}
	}

	public RosterEntry[] getSelectedRosterEntries() {
		Object object = selectedObject;
		if (!(object instanceof RosterGroup)) {
			// Any non-group selection is cast to RosterItem and wrapped as a one-element array; a
			// group yields its available members.
			return new RosterEntry[] { ( (RosterItem) object).getEntry() };
		} else {
			return ( (RosterGroup)object).getAvailableMembers();
		}
	}

	private boolean isSelectionGroup() {
		Object object = selectedObject;
		// True only for a group whose isUngrouped returns true; a RosterItem or null gives false.
		return (object instanceof RosterGroup) ? ( (RosterGroup) object).isUngrouped() : false;
	}

	public boolean handleKey(int key, int action) {
		return false;
	}

	public void handleItemCommand(
			RosterItem item, PresenceStanza stanza, int action) {
			// Actions 2 and 3 with a non-null item select and refresh it. Those actions with a
			// null item, and every other action except 8, do nothing.
			switch (action) {
			case 2:
			case 3:
				if (item != null) {
					AppController.getDisplayedScreen();
					addRosterItem(item);
					return;
				}
				break;
			case 8:
				refreshSelection();
				break;
			default:
				break;
			}
		}

	public void onMessage(Message message) {
		// do nothing
	}

	public void onSoftRight() {
		// do nothing
	}

	public void onOk() {
		// do nothing
	}

	public void clearPopupStack() {

		AppController display = this.display;
		// Flags are saved and polling stopped first. If all flags sum to 0, the notification icons
		// are dropped, currentSlot becomes -1 and the screen repaints; otherwise a timer restarts
		// with 500. The menu is rebuilt in both cases.
		display.saveFlags();
		display.stopPolling();

		if (AppController.sumAllFlags() == 0) {
			notifyMessageIcon = null;
			notifyAuthIcon = null;
			notifyChatIcon = null;
			AppController.currentSlot = -1;
			requestRepaint();
		} else {
			display.startTimer(500);
		}
		onKeyClear();
	}

	public void relayout() {
		// Re-registers as command listener on every relayout; the popup stack is cleared only when
		// this is the current screen.
		AppState.getEventBus().setCommandListener(this);
		if (isCurrent()) {
			clearPopupStack();
		}
		onKeyClear();
	}

	public void updateList(boolean safety) {
		onKeyClear();
		rosterList.resetToStart(safety);
	}

	public void onInput(String prefix) {
		// A null, empty or whitespace-only prefix is ignored.
		if (prefix == null || prefix.trim().equals("")) {
			return;
		}
		int startIndex = rosterList.getSelectedIndex();
		int itemCount = rosterList.getItemCount();
		// Searches cyclically from the current selection and wraps past the end. Example: with 5
		// items and selection 3, indexes 3, 4, 0, 1, 2 are checked. The first RosterEntry whose
		// lower-cased name starts with the lower-cased prefix is selected; other item types never
		// match.
		for (int i = 0; i < itemCount; i++) {
			Object item = rosterList.getItem(startIndex);
			int nextIndex = startIndex + 1;
			if (nextIndex >= itemCount) {
				nextIndex = 0;
			}
			if ( (item != null &&
					item instanceof RosterEntry) &&
					( (RosterEntry) item).getName().toLowerCase().startsWith(prefix.toLowerCase())) {
						rosterList.setSelectedIndex(startIndex);
						rosterList.ensureSelectionVisible();
						AppController.repaintCanvas();
						return;
					}
			startIndex = nextIndex;
		}
	}

	public void clearSelection() {
		selectedItem = null;
		// Clears both this screen's selectedItem and the chat controller's selection.
		AppController.getChatController().clearSelection();
	}

	public void setSelectedObject(Object obj) {
		selectedObject = obj;
		AppController.getChatController().setPendingTarget(obj);
	}

	public void onRefresh(int action) {
		// Action 16 skips the view refresh; every other action refreshes.
		if (action != 16) {
			this.display.refreshView();
		}
	}

	public void onCancel(int action) {
		// Action 1 detaches the event-bus action listener that option 97 attached. rawId and
		// pendingCode are cleared so a late location reply no longer matches in handleIqType.
		if (action == 1) {
			AppState.getEventBus().setActionListener(null);
		}
		display.rawId = null;
		pendingCode = -1;
		this.display.refreshView();
	}

	public void onEvent(int action) {
		// Only actions 1 to 3 matter. The popup stack is cleared only when this screen is
		// displayed and no list is open, and only action 1 sets the visible flag.
		if (action == 1 || action == 2 || action == 3) {
			if (AppController.getDisplayedScreen() == this && !listOpen) {
				clearPopupStack();
			}
			if (action == 1) {
				this.display.setVisibleFlag(true);
			}
		}
	}

	public void relayout(boolean force) {
		// Items and soft labels are cleared and viewHeight is reset to the full space between the
		// top bar and the bottom bar. initLayout and onRefresh then build a fresh roster list.
		setItems((T9InputItem[]) null);
		setLeftLabel((String) null);
		setRightLabel((String) null);
		viewHeight = screenHeight - top - bottomBarHeight;
		contentHeight = viewHeight;
		initLayout();
		onRefresh();
		requestRepaint();
	}

	public void onDismiss() {
		// The height is restored only if it was shrunk, so an extra dismiss cannot grow the list
		// past full height; onConfirm always subtracts.
		if (viewHeight != screenHeight - top - bottomBarHeight) {
			viewHeight = viewHeight + popup.getBottomPosition();
		}
		rosterList.setViewHeight(viewHeight);
	}

	public void onConfirm() {
		viewHeight = viewHeight - popup.getBottomPosition();
		rosterList.setViewHeight(viewHeight);
	}

	public static void redrawList() {
		rosterList.uncheckAll();
	}

	protected final int getContentHeight() {
		if (rosterList != null) {
			return rosterList.getContentHeight();
		} else {
			return 0;
		}
	}

	protected final int getScrollOffset() {
		if (rosterList != null) {
			return rosterList.getScrollY();
		} else {
			return 0;
		}
	}

	public static void lockList() {
		if (rosterList != null) {
			// Only marks the list for refresh; before the list exists this is a no-op.
			rosterList.needsRefresh = true;
		}
	}

	public static void addToList(Object item) {
		if (rosterList != null) {
			ContactListScreen.rosterList.selectObject(item);
		}
	}

	public static void addRosterItem(RosterItem item) {
		// Selects the item, then refreshes so the change is shown.
		rosterList.selectObject(item);
		rosterList.refresh();
	}

	private void refreshSelection() {
		onKeyClear();
		rosterList.refresh();
	}

	public void onRefresh() {
		String title = AppState.getString( (short) 0);
		setTitle(RosterList.truncateText(smallFont, screenWidth, title));
		// A new RosterList is created on every call and replaces the static field.
		rosterList = new RosterList(screenWidth, viewHeight, 1, 1, mainFont, this);
		addItem(rosterList);
		rosterList.uncheckAll();
		onKeyClear();
	}

	public void finishTransition() {
		String okText = AppState.getString( (short) 555);
		// Five entries are shown in a select-list popup titled by string 555.
		T9InputItem[] sessionItems = new T9InputItem[5];
		sessionItems[0] = new T9InputItem(48, AppState.getString( (short) 351), null, true, false);
		sessionItems[1] = new T9InputItem(8, AppState.getString( (short) 362), false, true);
		sessionItems[2] = new T9InputItem(49, AppState.getString( (short) 328), null, true, false);
		sessionItems[3] = new T9InputItem(48, AppState.getString( (short) 571), null, true, false);
		sessionItems[4] = new T9InputItem(55, AppState.getString( (short) 558), false, true);
		pushPopup(T9InputItem.createSelectList(sessionItems, this, this, okText));
	}

	public ContactListScreen() {
		AppState.registerScreen(this);
		AppState.getEventBus().setCommandListener(this);
		// The popup is created and made visible in the constructor. Each icon is loaded only while
		// its static field is still null.
		popup = new T9InputItem(1, mainFont, bottomBarHeight, this);
		popup.setVisible(true);
		if (awayIcon == null) {
			awayIcon = UiHelper.loadIcon("away");
		}
		if (dndIcon == null) {
			dndIcon = UiHelper.loadIcon("dnd");
		}
		if (onlineIcon == null) {
			onlineIcon = UiHelper.loadIcon("on");
		}
		if (invisibleIcon == null) {
			invisibleIcon = UiHelper.loadIcon("invisible");
		}
		if (nimbuzzLogo == null) {
			nimbuzzLogo = UiHelper.loadIcon("nimbuzz");
		}
		if (nimbuzzLogoSmall == null) {
			// The small logo is the main logo scaled to half its width.
			nimbuzzLogoSmall = RosterList.scaleImage(nimbuzzLogo, nimbuzzLogo.getWidth() / 2);
		}
		initialized = true;
	}

	public void paintForeground(MirroredGraphics g) {

		// The icon is drawn only when the popup is not editing, a slot is active, no sublist or
		// list is open, the popup stack is empty and there is no overlay.
		if ( ( (popup == null || !popup.isEditing()) && (AppController.currentSlot != -1)) && (subListOpen == false) && listOpen == false && (popupStack == null || popupStack.empty()) && (display.getOverlay() == null)) {
			if (notifyMessageIcon == null) {
				notifyMessageIcon = UiHelper.getCachedImage("notificationmessage");
			}
			// Every slot's icon is placed using the message icon's height, or 0 if that icon
			// failed to load.
			int iconSize = notifyMessageIcon != null ? notifyMessageIcon.getHeight() : 0;
			// Example: screen 240x320, bottom bar 30, icon 16 gives x = 240-5-1-16-1 = 217 and y =
			// 320-30+(30-16)/2 = 297.
			int posX = screenWidth - 5 - 1 - iconSize - 1;
			int posY = screenHeight - bottomBarHeight + (bottomBarHeight - iconSize) / 2;
			// Only slots 1, 4, 5, 6 and 7 have icons. Each case returns after drawing; if its icon
			// fails to load it falls through to break and nothing is drawn.
			switch (AppController.currentSlot) {
			case 4:
				if (notifyAuthIcon == null) {
					notifyAuthIcon = UiHelper.loadIcon("notificationauth");
				}
				if (notifyAuthIcon != null) {
					g.drawImage(notifyAuthIcon, posX, posY, 20);
					return;
				}
				break;
			case 5:
				if (notifyChatIcon == null) {
					notifyChatIcon = UiHelper.loadIcon("notificationchat");
				}
				if (notifyChatIcon != null) {
					g.drawImage(notifyChatIcon, posX, posY, 20);
					return;
				}
				break;
			case 6:
				if (notifyFileIcon == null) {
					notifyFileIcon = UiHelper.loadIcon("notificationfile");
				}
				if (notifyFileIcon != null) {
					g.drawImage(notifyFileIcon, posX, posY, 20);
					return;
				}
				break;
			case 7:
				if (notifyVoicemailIcon == null) {
					notifyVoicemailIcon = UiHelper.loadIcon("notificationvoicemail");
				}
				if (notifyVoicemailIcon != null) {
					g.drawImage(notifyVoicemailIcon, posX, posY, 20);
					return;
				}
				break;
			case 1:
				if (notifyMessageIcon == null) {
					notifyMessageIcon = UiHelper.getCachedImage("notificationmessage");
				}
				if (notifyMessageIcon != null) {
					g.drawImage(notifyMessageIcon, posX, posY, 20);
					return;
				}
				break;
			default:
				break;
			}
		}
	}

	public void onNavigate(int action) {
		// The view always refreshes first, and pendingCode returns to -1 at the end whatever the
		// action was.
		this.display.refreshView();
		switch (action) {
		case 3:
			switch (pendingCode) {
			case 3:
				this.display.hideAlert();
				break;
			default:
				break;
			}
			break;
		// Actions 84 and 7 both confirm the dialog. The pendingCode decides what happens: option 4
		// set 9, option 109 set 10 and option 19 set 2.
		case 84:
		case 7:
			switch (pendingCode) {
			case 9:
				this.display.showDialog(16, null, null, AppState.getString( (short) 301), this);
				Nimbuzz.exit();
				break;
			case 10:
				// Roster items are reset only when getFx is non-null and the roster list is
				// non-empty.
				if ( (AppController.getFx() != null) && (RosterScreen.getRosterItems().size() > 0)) {
					RosterScreen.resetItems();
				}
				this.display.showDialog(16, null, null, AppState.getString( (short) 301), this);
				this.display.closeChat();
				break;
			case 2:
				// The pendingCode 2 path relies on selectedItem saved earlier by option 16.
				AppState.markEntry(selectedItem.getEntry());
				AppController.sendInvite(selectedItem.getJid(), (String) null, 4, (String[]) null);
				refreshSelection();
				display.showPrompt(3, null, AppState.getString( (short) 614), this);
				break;
			default:
				break;
			}
			break;
		// Action 76 sets mode 5, the same mode option 84 sets directly when the config is
		// encrypted.
		case 76:
			AppState.setMode(5);
			break;
		default:
			break;
		}
		pendingCode = -1;
	}

	public void handleIqType(IqStanza stanza, int action) {
		switch (action) {
		case 4:
			// Case 4 takes the stanza's error text. A file-list stanza with no error text uses
			// string 226. When that first test fails, even if error text was found, a location
			// reply replaces the reason with formatted string 225 and its message text ("" if
			// none). A non-null reason is shown in a wait dialog.
			String reason = AppController.getErrorText(stanza);
			if (reason == null && AppController.isStreamFileList(stanza)) {
				reason = AppState.getString( (short) 226);
			} else if (AppController.isRoomLocReply(stanza)) {
				String msg = AppController.getMessageText((Message) stanza);
				if (msg == null) {
					msg = "";
				}
				reason = AppState.getFormattedString( (short) 225, msg);
			}
			if (reason != null) {
				display.showWait(reason, true, false);
				return;
			}
			break;
		default:
			// For other actions, a phone-validation reply stores the title, sets animated only for
			// a non-empty title, and queues action 1.
			if (AppController.isPhoneValidReply(stanza)) {
				String title = AppController.getValidateText(stanza);
				AppState.getConfig().animated = (title != null && title.length() > 0);
				AppState.getConfig().title = title;
				display.queueAction( (short) 1);
				break;
			}

			if (AppController.isStreamFileList(stanza)) {
				Vector items = AppController.getStanzaList(stanza);
				if (items != null && items.size() > 0) {
					// Folder "voicemessage" selects list 21; every other folder selects list 20.
					if (!display.folderName.equals("voicemessage")) {
						display.showList(20, items, false, null, null, 0L);
					} else {
						display.showList(21, items, false, null, null, 0L);
					}
					this.display.refreshView();
					return;
				} else {
					// For a null or empty list, a string id is chosen from the folder name
					// (voicemessage, audio, image, video or other) and embedded in string 286.
					String text = display.folderName;
					if (text.equals("voicemessage")) {
						text = AppState.getString( (short) 566);
					} else if (text.equals("audio")) {
						text = AppState.getString( (short) 227);
					} else if (text.equals("image")) {
						text = AppState.getString( (short) 245);
					} else if (text.equals("video")) {
						text = AppState.getString( (short) 254);
					} else {
						text = AppState.getString( (short) 244);
					}
					this.display.showWait(AppState.getFormattedString( (short) 286, text), false, false);
					return;
				}
			} else if (AppController.isRoomLocReply(stanza) &&
					pendingCode != -1 &&
					stanza.getAttribute("from").equals(display.rawId)) {
				// A location reply is accepted only while a request is pending (pendingCode != -1)
				// and its sender equals the rawId saved by option 97.
				display.handleLocation(stanza);
				display.refreshView();
				return;
			}
			break;
		}
	}

	public void showContactMenu(RosterItem item) {
		boolean locationEnabled = item.isLocationEnabled();
		boolean chatAvailable = item.isChatAvailable(false);
		boolean chatCapable = item.getEntry().isChatCapable();
		boolean hasProfile = item.hasProfile();
		boolean fileCapable = item.getEntry().isFileCapable();
		String chatLabel = AppState.getString( (short) 365);
		boolean showGroupChat = false;
		if ( (AppController.getFx() != null) && RosterScreen.contains(item)) {
			chatLabel = AppState.getString( (short) 320);
		}
		// The array has itemCount + 1 slots. The base of 5 plus 1 covers the six fixed slots (12,
		// 97, 91, 76, separator, 16), and each optional entry adds one. Example: with no options
		// the size is 6, 76 lands at index 3, the separator at 4 and 16 at 5. With all three
		// options the size is 9.
		int itemCount = 5;
		if (hasProfile) {
			itemCount = 5 + 1;
		}
		if (this.display.isAuthorized()) {
			itemCount++;
			showGroupChat = true;
		}
		boolean extraFiles = this.display.snapshotSupported;
		if (extraFiles) {
			itemCount++;
		}
		T9InputItem[] menuItems = new T9InputItem[itemCount + 1];
		menuItems[0] = new T9InputItem(12, chatLabel, null, chatAvailable, false);
		menuItems[1] = new T9InputItem(97, AppState.getString( (short) 355), null, locationEnabled, false);
		menuItems[2] = new T9InputItem(91, AppState.getString( (short) 358), null, chatCapable, false);
		int index = 3;
		// When authorized, the group chat entry 92 takes index 3 and pushes every later entry down
		// by one.
		if (showGroupChat) {
			index++;
			menuItems[3] = new T9InputItem(92, AppState.getString( (short) 360), null, chatCapable, false);
		}
		menuItems[index] = new T9InputItem(76, AppState.getString( (short) 532), null, fileCapable, false);
		index++;
		if (extraFiles) {
			menuItems[index] = new T9InputItem(87, AppState.getString( (short) 359), null, fileCapable, false);
			index++;
		}
		if (hasProfile) {
			menuItems[index] = new T9InputItem(15, AppState.getString( (short) 371), null, true, false);
			index++;
		}
		menuItems[index] = new T9InputItem(false);
		menuItems[index + 1] = new T9InputItem(16, AppState.getString( (short) 350), null, true, true);
		pushPopup(T9InputItem.createSelectList(menuItems, this, this, item.getDisplayName()));
	}

	public void onKeyClear() {
		// While a list is open the menu is not rebuilt; only menuPending is set.
		if (!listOpen) {
			int itemCount = 0;
			boolean hasHistory = false;
			// The history entry (5) and its separator are added only when getFx is non-null and
			// roster items exist, which adds 2 slots.
			if ( (AppController.getFx() != null) && (RosterScreen.getRosterItems() != null) && (RosterScreen.getRosterItems().size() > 0)) {
				hasHistory = true;
				itemCount = itemCount + 2;
			}
			itemCount = itemCount + 1;
			String dmenuCount = "";
			// A non-zero count is appended to entry 100's label; for example 3 gives " (3)".
			int dmenuCounter = AppController.sumFlagsExceptFour();
			if (dmenuCounter > 0) {
				dmenuCount = dmenuCount + " (" + dmenuCounter + ")";
			}
			// The size is itemCount + 1 + 11: 13 without history and 15 with it. The fixed entries
			// plus the last separator and entry 4 fill every slot exactly.
			T9InputItem[] localItems = new T9InputItem[itemCount + 1 + 11];
			int insertIndex = 0;
			if (hasHistory) {
				localItems[insertIndex] = new T9InputItem(5, AppState.getString( (short) 26));
				insertIndex = insertIndex + 1;
				localItems[insertIndex] = new T9InputItem(false);
				insertIndex = insertIndex + 1;
			}
			localItems[insertIndex] = new T9InputItem(52, AppState.getString( (short) 517), null, true, false);
			insertIndex = insertIndex + 1;
			localItems[insertIndex] = new T9InputItem(53, AppState.getString( (short) 642), null, true, false);
			insertIndex = insertIndex + 1;
			localItems[insertIndex] = new T9InputItem(122, AppState.getString( (short) 557), null, true, false);
			insertIndex = insertIndex + 1;
			localItems[insertIndex] = new T9InputItem(false);
			insertIndex = insertIndex + 1;
			localItems[insertIndex] = new T9InputItem(121, AppState.getString( (short) 370), null, true, true);
			insertIndex = insertIndex + 1;
			localItems[insertIndex] = new T9InputItem(115, AppState.getString( (short) 617), false, false);
			insertIndex = insertIndex + 1;
			localItems[insertIndex] = new T9InputItem(false);
			insertIndex = insertIndex + 1;
			localItems[insertIndex] = new T9InputItem(116, AppState.getString( (short) 553), null, true, true);
			insertIndex = insertIndex + 1;
			localItems[insertIndex] = new T9InputItem(100, AppState.getString( (short) 345) + dmenuCount, null, true, true);
			insertIndex = insertIndex + 1;
			localItems[insertIndex] = new T9InputItem(123, AppState.getString( (short) 778));
			insertIndex = insertIndex + 1;
			localItems[insertIndex] = new T9InputItem(3, AppState.getString( (short) 559), false, false);
			insertIndex = insertIndex + 1;
			localItems[insertIndex] = new T9InputItem(false);
			localItems[ (insertIndex + 1)] = new T9InputItem(4, AppState.getString( (short) 22), false, false);
			setItems(localItems);
			setRightLabel(null);
			return;
		}
		menuPending = true;
	}

	public void onShow(T9InputItem item) {
		switch (item.textX) {
		case 84:
			// layoutType maps to setMode as 0→0, 1→2, 2→4 and 3→5. For 3, when the config is not
			// encrypted, screen 76 opens instead, and its action 76 in onNavigate sets mode 5.
			int mode = item.layoutType;
			AppState.clearPending();
			switch (mode) {
			case 0:
				AppState.setMode(0);
				break;
			case 1:
				AppState.setMode(2);
				break;
			case 2:
				AppState.setMode(4);
				break;
			case 3:
				if (!AppState.getConfig().encrypted) {
					this.display.showScreen(76, this);
				} else {
					AppState.setMode(5);
				}
				break;
			default:
				break;
			}
			// checkAll and a repaint run after any choice, including an unknown layoutType.
			rosterList.checkAll();
			AppController.repaintCanvas();
			break;
		case 3:
			this.display.queueAction( (short) 7);
			break;
		case 4:
			pendingCode = 9;
			this.display.showDialog(84, null, null, AppState.getString( (short) 606), this);
			break;
		case 5:
			this.display.showChatScreen();
			break;
		case 8:
			// The status icons use half the logo width and two thirds of its height; for example
			// 60x30 gives 30 and 20.
			int logoWidth = nimbuzzLogo.getWidth() / 2;
			int logoHeight = (nimbuzzLogo.getHeight() * 2) / 3;
			int phase = AppState.getRuntimeInfo().phase;
			T9InputItem[] items = new T9InputItem[5];
			// The four status entries are disabled when the runtime phase equals 0, 2, 4 or 5
			// respectively, the same values case 84 passes to setMode.
			items[0] = new T9InputItem(
					84, AppState.getString( (short) 349),
					nimbuzzLogo, onlineIcon, logoWidth, logoHeight,
					phase != 0, false);
			items[1] = new T9InputItem(84, AppState.getString( (short) 313),
					nimbuzzLogo, awayIcon, logoWidth, logoHeight,
					phase != 2, false);
			items[2] = new T9InputItem(84, AppState.getString( (short) 329),
					nimbuzzLogo, dndIcon, logoWidth, logoHeight,
					phase != 4, false);
			items[3] = new T9InputItem(84, AppState.getString( (short) 312),
					nimbuzzLogoSmall, invisibleIcon, logoWidth, logoHeight,
					phase != 5, false);
			items[4] = new T9InputItem(109, AppState.getString( (short) 58), nimbuzzLogo.getHeight(), true, false);
			// wasListOpen decides between pushing a nested sublist and replacing the current
			// items.
			if (wasListOpen) {
				AppState.getString( (short) 555);
				pushSubList(items, item);
			} else {
				setItems(items, item, null);
			}
			break;
		case 12:
			ChatController.actionMode = 1;
			AppController.getChatController().performPendingAction();
			break;
		case 15:
			AppController.getInstance().openProfile( ( (RosterItem) selectedObject).getJid(), 1);
			break;
		case 16:
			// Expects the selection to be a RosterItem; it is cached for the follow-up options 18,
			// 19 and 20.
			selectedItem = (RosterItem) selectedObject;
			T9InputItem[] contactItems = new T9InputItem[3];
			contactItems[0] = new T9InputItem(18, AppState.getString((short) 520),
					null, true, false);
			String removeLabel = AppState.getString((short) 17);
			RosterEntry entry = selectedItem.getEntry();
			// Remove is disabled for an entry whose network is set and that is neither native nor
			// external. Edit is disabled for an entry with a network that is non-native, has
			// presence 0 or is a bot. A null network enables both.
			boolean disableRemove = entry.network != null && !entry.isNimbuzzNetwork() && !entry.isExternal();
			contactItems[1] = new T9InputItem(19, removeLabel,
					null, !disableRemove, false);
			String editLabel = AppState.getString((short) 525);
			RosterEntry entry2 = selectedItem.getEntry();
			boolean disableEdit = entry2.network != null
					&& (!entry2.isNimbuzzNetwork() || entry2.getPresence() == 0 || entry2.isBot());
			contactItems[2] = new T9InputItem(20, editLabel,
					null, !disableEdit, false);
			setItems(contactItems, item, null);
			break;
		case 18:
			AppState.resetState();
			this.display.showItemAction(4, selectedItem.getEntry());
			break;
		case 19:
			// Option 19 only stores pendingCode 2 and asks for confirmation; the removal happens
			// in onNavigate.
			pendingCode = 2;
			this.display.showPrompt(7, null,
					AppState.getFormattedString((short) 324, selectedItem.getDisplayName()), this);
			break;
		case 20:
			this.display.showItemAction(5, selectedItem.getEntry());
			break;
		case 27:
			this.display.applyFilter(9);
			break;
		case 28:
			this.display.applyFilter(1);
			break;
		case 29:
			this.display.applyFilter(5);
			break;
		case 30:
			this.display.applyFilter(2);
			break;
		case 31:
			this.display.applyFilter(3);
			break;
		case 32:
			// Option 32 prunes roster items when active, then clears input, cache and history
			// entries and hides the alert. Case 116 enables it only when history is non-empty.
			if ( (AppController.getFx() != null) && (RosterScreen.getRosterItems().size() > 0)) {
				RosterScreen.pruneItems();
			}
			AppController.clearInput(false);
			AppState.resetCache();
			AppState.getHistory().entries.removeAllElements();
			this.display.hideAlert();
			break;
		case 48:
			// Options 48 and 49 open the pending form when one exists, otherwise a profile with
			// mode 5 or 9.
			if (AppState.pendingForm != null) {
				AppController.getInstance().showForm(2, AppState.pendingForm, 0);
			} else {
				this.display.openProfile(null, 5);
			}
			break;
		case 49:
			if (AppState.pendingForm == null) {
				this.display.openProfile(null, 9);
			} else {
				AppController.getInstance().showForm(9, AppState.pendingForm, 0);
			}
			break;
		case 52:
			this.display.showItemAction(2, (RosterEntry) null);
			break;
		case 53:
			String localTitle = AppState.getConfig().title;
			// A null or empty config title queues action 17; otherwise a sync is requested and the
			// loading state is reset.
			if ( (localTitle == null) || (localTitle.equals(""))) {
				this.display.queueAction( (short) 17);
			} else {
				AppController.requestSync();
				AppState.prepareSuggestions();
				AppState.clearPending();
				AppState.setUiState(true, true);
				AppState.setLoading(false);
			}
			break;
		case 55:
			// The array size is extraCount + 2: entries 110, optional 111, 124 and 112 fill 3 or 4
			// slots.
			int extraCount = 1;
			if (this.display.snapshotSupported) {
				extraCount = extraCount + 1;
			}
			T9InputItem[] sessionItems = new T9InputItem[extraCount + 1 + 1];
			int itemIndex = 0;
			sessionItems[itemIndex] = new T9InputItem(110, AppState.getString( (short) 337),
					null, true, false);
			itemIndex = itemIndex + 1;
			if (this.display.snapshotSupported) {
				sessionItems[itemIndex] = new T9InputItem(111, AppState.getString( (short) 336), null, true, false);
				itemIndex = itemIndex + 1;
			}
			sessionItems[itemIndex] = new T9InputItem(124, AppState.getString( (short) 775), null, true, false);
			itemIndex = itemIndex + 1;
			sessionItems[itemIndex] = new T9InputItem(112, AppState.getString( (short) 318), null, true, false);
			if (wasListOpen) {
				AppState.getString( (short) 555);
				pushSubList(sessionItems, item);
			} else {
				setItems(sessionItems, item, null);
			}
			break;
		case 58:
			this.display.showStatus(8);
			break;
		case 59:
			this.display.showStatus(2);
			break;
		case 60:
			this.display.showChatScreen();
			break;
		case 61:
			int unreadCount = AppState.getCount(1);
			String messagesLabel = AppState.getString( (short) 562);
			if (unreadCount > 0) {
				messagesLabel = messagesLabel + " (" + unreadCount + ")";
			}
			T9InputItem[] messageItems = new T9InputItem[2];
			messageItems[0] = new T9InputItem(58, messagesLabel, null, true, false);
			messageItems[1] = new T9InputItem(59, AppState.getString( (short) 361), null, true, false);
			pushSubList(messageItems, item);
			break;
		case 64:
			this.display.showStatus(5);
			break;
		case 65:
			this.display.showStatus(1);
			break;
		case 76:
			// Both branches clear held items. A selection for which isSelectionGroup is true
			// dispatches action 17; anything else runs the check.
			if (!isSelectionGroup()) {
				this.display.setHeldItems(null);
				this.display.runCheck();
				break;
			}
			this.display.setHeldItems(null);
			this.display.dispatchAction(17, -1);
			break;
		case 78:
			// More than one pending type-6 item opens the list through alert flag 6. Otherwise
			// openPendingTransfer runs, and it does nothing when there is no session.
			if (AppState.getCount(6) > 1) {
				this.display.showAlertFlag(6, true);
			} else {
				openPendingTransfer();
			}
			break;
		case 82:
			this.display.showAlertFlag(6, true);
			break;
		case 87:
			if (isSelectionGroup()) {
				this.display.dispatchAction(18, -1);
			} else {
				RosterEntry[] selectedEntries = getSelectedRosterEntries();
				this.display.showList(30, null, false, selectedEntries, null, 0L);
			}
			break;
		case 89:
			this.display.showStatus(7);
			break;
		case 91:
			pendingCode = 3;
			ChatController.actionMode = 2;
			AppController.getChatController().performPendingAction();
			break;
		case 92:
			if (!isSelectionGroup()) {
				RosterEntry[] entries = getSelectedRosterEntries();
				this.display.setPendingItems(entries);
				// The pending items are stored either way, but they are requested now only if
				// ensureSession(false) returns true.
				if (this.display.ensureSession(false)) {
					this.display.requestItems(entries);
				}
			} else if (this.display.ensureSession(true)) {
				this.display.dispatchAction(19, -1);
			}
			break;
		case 97:
			// pendingCode, the action listener and rawId (jid plus resource) are set before the
			// request so handleIqType can match the reply; onCancel undoes them.
			pendingCode = 6;
			RosterItem contact = (RosterItem) selectedObject;
			AppState.getEventBus().setActionListener(this);
			this.display.showPrompt(1, null,
					AppState.getFormattedString( (short) 298, contact.getDisplayName()), this);
			this.display.rawId = contact.getJid() + contact.getResource();
			AppController.sendGeolocRequest(this.display.rawId);
			break;
		case 100:
			// The size is 4 + 1, plus 1 with snapshot support and 1 when authorized. Entries 101,
			// 108, 102, 106 and 104 are fixed, and 105 and 107 are optional. The group flags stay
			// false when there is no current group.
			extraCount = 4;
			boolean justvisible = false;
			if (this.display.snapshotSupported) {
				justvisible = true;
				extraCount = extraCount + 1;
			}
			extraCount = extraCount + 1;
			boolean isAuthorized = false;
			if (this.display.isAuthorized()) {
				isAuthorized = true;
				extraCount = extraCount + 1;
			}
			boolean hasActiveGroup = false;
			RosterGroup group = AppState.getCurrentGroup();
			if (group != null) {
				hasActiveGroup = group.hasActiveMember();
			}
			boolean hasAvailableGroup = false;
			if (group != null) {
				hasAvailableGroup = group.hasAvailable();
			}
			String countText = "";
			int countValue = AppController.sumFlagsExceptFour();
			if (countValue > 0) {
				countText = countText + " (" + countValue + ")";
			}
			T9InputItem[] groupItems = new T9InputItem[extraCount];
			itemIndex = 0;
			groupItems[itemIndex] = new T9InputItem(101, AppState.getString( (short) 562) + countText, null, true, false);
			itemIndex = itemIndex + 1;
			groupItems[itemIndex] = new T9InputItem(108, AppState.getString( (short) 530), null, true, false);
			itemIndex = itemIndex + 1;
			groupItems[itemIndex] = new T9InputItem(102, AppState.getString( (short) 361), null, true, false);
			itemIndex = itemIndex + 1;
			groupItems[itemIndex] = new T9InputItem(106, AppState.getString( (short) 358), null, hasActiveGroup, false);
			itemIndex = itemIndex + 1;
			groupItems[itemIndex] = new T9InputItem(104, AppState.getString( (short) 532), null, hasAvailableGroup, false);
			itemIndex = itemIndex + 1;
			if (justvisible) {
				groupItems[itemIndex] = new T9InputItem(105, AppState.getString( (short) 359), null, hasAvailableGroup, false);
				itemIndex = itemIndex + 1;
			}
			if (isAuthorized) {
				groupItems[itemIndex] = new T9InputItem(107, AppState.getString( (short) 360), null, hasActiveGroup, false);
			}
			AppState.getString( (short) 556);
			pushSubList(groupItems, item);
			break;
		case 101:
			this.display.showStatus(8);
			break;
		case 102:
			this.display.showAlertFlag(2, true);
			break;
		case 104:
			this.display.setHeldItems(null);
			this.display.dispatchAction(17, -1);
			break;
		case 105:
			this.display.dispatchAction(18, -1);
			break;
		case 106:
			// Option 106 makes the current group the pending target, clears the item selection,
			// then follows the same chat path as option 91; without a group it does nothing.
			RosterGroup group2 = AppState.getCurrentGroup();
			if (group2 != null) {
				setSelectedObject(group2);
				clearSelection();
				pendingCode = 3;
				ChatController.actionMode = 2;
				AppController.getChatController().performPendingAction();
			}
			break;
		case 107:
			if (this.display.ensureSession(true)) {
				this.display.dispatchAction(19, -1);
			}
			break;
		case 108:
			this.display.openChatRequest(51, (FileEntry) null);
			break;
		case 109:
			pendingCode = 10;
			this.display.showDialog(7, null, null, AppState.getString( (short) 607), this);
			break;
		case 110:
			// Options 110 and 111 set connected2 before starting their action.
			AppController.connected2 = true;
			this.display.runCheck();
			break;
		case 111:
			AppController.connected2 = true;
			this.display.openChatRequest(30, (FileEntry) null);
			break;
		case 112:
			AppState.resetAccount();
			AppController.clearSession();
			break;
		case 113:
			T9InputItem[] sessionItems1 = new T9InputItem[2];
			// Entries 117 and 118 are enabled opposite to each other according to the mute state.
			boolean muted = AppState.isMuted();
			sessionItems1[0] = new T9InputItem(117, AppState.getString( (short) 201), null, !muted, false);
			sessionItems1[1] = new T9InputItem(118, AppState.getString( (short) 474), null, muted, false);
			AppState.getString( (short) 555);
			pushSubList(sessionItems1, item);
			break;
		case 114:
			AppState.clearLocks();
			lockList();
			refreshSelection();
			break;
		case 115:
			this.display.setViewMode(2);
			break;
		case 116:
			T9InputItem[] sessionItems2 = new T9InputItem[8];
			sessionItems2[0] = new T9InputItem(27, AppState.getString( (short) 316), null, true, false);
			sessionItems2[1] = new T9InputItem(28, AppState.getString( (short) 340), null, true, false);
			sessionItems2[2] = new T9InputItem(29, AppState.getString( (short) 356), null, true, false);
			sessionItems2[3] = new T9InputItem(false);
			sessionItems2[4] = new T9InputItem(30, AppState.getString( (short) 323),
					null, true, false);
			sessionItems2[5] = new T9InputItem(31, AppState.getString( (short) 322),
					null, true, false);
			sessionItems2[6] = new T9InputItem(false);
			// The clear entry 32 is enabled only while history has entries.
			sessionItems2[7] = new T9InputItem(32, AppState.getString( (short) 319),
					null, AppState.getHistory().entries.size() != 0, false);
			AppState.getString( (short) 553);
			pushSubList(sessionItems2, item);
			break;
		case 117:
			AppState.setAlerts(true);
			refreshSelection();
			break;
		case 118:
			AppState.setAlerts(false);
			refreshSelection();
			break;
		case 121:
			T9InputItem[] sessionItems3 = new T9InputItem[2];
			String vibrateText;
			if (AppState.isVibrating()) {
				vibrateText = AppState.getString( (short) 363);
			} else {
				vibrateText = AppState.getString( (short) 454);
			}
			sessionItems3[0] = new T9InputItem(114, vibrateText, null, true, false);
			sessionItems3[1] = new T9InputItem(113, AppState.getString( (short) 364),
					null, true, true);
			AppState.getString( (short) 555);
			pushSubList(sessionItems3, item);
			break;
		case 122:
			this.display.showMainMenu();
			break;
		case 123:
		case 124:
			// Options 123 and 124 both open settings; any exception is ignored.
			try {
				this.display.openSettings();
			} catch (Exception closeException) {
				// do nothing
			}
			break;
		default:
			break;
		}
	}

	public void handleDefaultAction(boolean hasMultiple) {
		int totalSessionCount = 0;
		int sessionIndex = -1;
		int activeTypes = 0;
		// Sums all counts, counts the non-zero kinds, and leaves sessionIndex at the last non-zero
		// index. Example: flags [2,0,0,1,0,0,0] give total 3, two kinds and index 3, which leads
		// to the picker.
		for (int i = 0; i < AppController.flagsArray.length; i++) {
			totalSessionCount = totalSessionCount + AppController.flagsArray[i];
			if (AppController.flagsArray[i] > 0) {
				activeTypes = activeTypes + 1;
				sessionIndex = i;
			}
		}
		if (totalSessionCount > 1) {
			// Several kinds open the picker, or showStatus(8) when hasMultiple is true. Exactly
			// one kind with several items opens that kind by index.
			if (activeTypes != 1) {
				if (!hasMultiple) {
					AppState.getEventBus().setCommandListener(this);
					if (subList != null) {
						subList = null;
					}
					boolean hasVoicemails = false;
					boolean hasChat = false;
					int unreadItems = AppState.getCount(1);
					int localMessageCount = AppState.getUnreadCount();
					int fileCount = AppState.getCount(6);
					int voicemailCount = AppState.getCount(7);
					int localTotal = 0;
					boolean hasFiles = false;
					boolean hasUnread = false;
					boolean hasItems = false;
					String unreadLabel = AppState.getString( (short) 345);
					if (unreadItems > 0) {
						hasItems = true;
						unreadLabel = unreadLabel + " (" + unreadItems + ")";
						localTotal = localTotal + 1;
					}
					String voicemailLabel = AppState.getString( (short) 67);
					if (voicemailCount > 0) {
						voicemailLabel = voicemailLabel + " (" + voicemailCount + ")";
						hasVoicemails = true;
						localTotal = localTotal + 1;
					}
					String chatLabel = AppState.getString( (short) 62);
					if (localMessageCount > 0) {
						hasChat = true;
						localTotal = localTotal + 1;
						chatLabel = chatLabel + " (" + localMessageCount + ")";
					}
					if (AppController.isFlagAf()) {
						localTotal = localTotal + 1;
						hasUnread = true;
					}
					String filesLabel = AppState.getString( (short) 24);
					if (fileCount > 0) {
						filesLabel = filesLabel + " (" + fileCount + ")";
					}
					if (fileCount > 0) {
						localTotal = localTotal + 1;
						hasFiles = true;
					}
					int itemIndex = 0;
					// The array is sized by the counted flags so every slot is filled, in the
					// order 60, 65, 89, 78, 64. Example: 2 unread and 1 file give [65 "… (2)", 78
					// "… (1)"].
					T9InputItem[] localItems = new T9InputItem[localTotal];
					if (hasUnread) {
						itemIndex = itemIndex + 1;
						localItems[0] = new T9InputItem(60, AppState.getString( (short) 346), null, true, false);
					}
					if (hasItems) {
						localItems[itemIndex] = new T9InputItem(65, unreadLabel, null, true, false);
						itemIndex = itemIndex + 1;
					}
					if (hasVoicemails) {
						localItems[itemIndex] = new T9InputItem(89, voicemailLabel, null, true, false);
						itemIndex = itemIndex + 1;
					}
					if (hasFiles) {
						localItems[itemIndex] = new T9InputItem(78, filesLabel, null, true, false);
						itemIndex = itemIndex + 1;
					}
					if (hasChat) {
						localItems[itemIndex] = new T9InputItem(64, chatLabel, null, true, false);
					}
					// The picker becomes the open sublist, anchored with the last two arguments -1
					// and 3.
					subList = new PickerBar(localItems, -1, this, this, false, -1, 3);
					subListOpen = true;
					return;
				}
				this.display.showStatus(8);
				return;
			}
			// Indexes 1 and 2, or any other value, fall through and nothing opens.
			switch (sessionIndex) {
			case 0:
				this.display.showAlertFlag(1, true);
				return;
			case 3:
				this.display.showAlertFlag(5, true);
				return;
			case 4:
				this.display.showChatScreen();
				return;
			case 5:
				this.display.showAlertFlag(6, true);
				return;
			case 6:
				this.display.showAlertFlag(7, true);
				return;
			default:
				break;
			}

		} else {
			// A total of 0 or 1 lands here. With nothing pending, sessionIndex is -1 and the
			// default case does nothing.
			AppController singleSession;
			switch (sessionIndex) {
			case 0:
				singleSession = firstPendingItem(1);
				if (singleSession != null) {
					// The session is shown forced and marked updated only when it is not
					// connecting.
					this.display.showScreenForced(1, singleSession, true);
					if (!singleSession.connecting) {
						AppState.updateSession(1, singleSession.avatarHeight, true);
						return;
					}
				}
				break;
			case 3:
				// Index 3 opens the first selected entry and remembers the current screen as the
				// pending return screen.
				Vector singleEntries = AppState.getSelectedEntries();
				if (singleEntries != null && singleEntries.size() > 0) {
					RosterEntry entry = (RosterEntry) singleEntries.elementAt(0);
					this.display.setPendingScreen(AppController.getCurrentScreen());
					this.display.showItemActionFlag(1, entry, true);
				}
				break;
			case 4:
				this.display.showChatScreen();
				return;
			case 5:
				openPendingTransfer();
				return;
			case 6:
				singleSession = firstPendingItem(7);
				if (singleSession != null) {
					AppState.updateSession(7, singleSession.avatarHeight, true);
					FileEntry request = FileEntry.fromItem(singleSession);
					this.display.openChatRequest(15, request);
					return;
				}
				break;
			default:
				break;
			}
		}
	}
}
