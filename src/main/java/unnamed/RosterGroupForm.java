/*
 * Shows the user's roster groups and lets the user create, rename, delete and fill them, switching
 * between two modes held in mode: 2 lists the sorted groups, and 1 is a multi-select list of every
 * contact with the edited group's members preselected. In mode 2 the soft-right popup and the
 * softkey menu produce T9InputItem ids, and onShow dispatches on them, building submenus or
 * starting prompts. pendingCode records which prompt is open, so the callbacks onTextEntered,
 * onList and onNavigate know what the reply belongs to. Membership changes edit each RosterEntry's
 * groups array in place and then send the affected entries through
 * AppController.updateRosterGroups. Leaving mode 1 sets mode to 2 and restarts the screen so the
 * group list is rebuilt.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RosterGroupForm extends BaseScreen implements ScreenListener, TextBoxListener, Listener, TextInputListener, ResultListener {

	/**
	 * Group edited in mode 1 and the target of group actions; onShow replaces it with the group at
	 * selectedIndex whenever that entry is a RosterGroup.
	 */
	private RosterGroup account;
	/** The font of the title. */
	private final javax.microedition.lcdui.Font title = BaseScreen.titleFont;

	public final void setGroup(final RosterGroup item) {
		this.account = item;
	}

	/** Builds the form in the mode ViewState.openMode and shows it. */
	public final void open() {
		setMode(ViewState.openMode);
		restart();
		display.setCurrentScreen(this);
		display.setDisplayedScreen(this);
	}

	public final void setMode(final int mode) {
		this.mode = mode;
	}

	/**
	 * 1 is the member picker and 2 is the group list; for any other value the mode switches here
	 * take no branch, and createMenuItems sets popup to null.
	 */
	private int mode;

	/**
	 * Groups shown in mode 2, appended in the same order as their ToggleItems, so selectedIndex
	 * addresses both.
	 */
	private Vector entries;

	/**
	 * Contact picker for mode 1; it stays null until onRefresh runs in mode 1, hence the null
	 * checks in the input and popup callbacks.
	 */
	private SelectList list;

	/**
	 * Contacts from AppState.getContacts(false), in the same order as the list labels, so list
	 * index j (and list.selected3[j]) maps to element j here.
	 */
	private Vector accounts;


	/**
	 * Registers for AppState callbacks such as onRosterItemChanged, then prepares the popup and,
	 * in mode 2, the icons.
	 */
	public RosterGroupForm(final int mode, final RosterGroup rosterGroup) {
		this.mode = mode;
		this.account = rosterGroup;
		AppState.addListener(this);
		clearPopupStack();
	}

	public RosterGroupForm(final int mode) {
		this.mode = mode;
		AppState.addListener(this);
		clearPopupStack();
	}

	public final void onCancel(int code) {
		display.closeDialog();
	}

	/**
	 * Consumes no keys; returning false leaves every key to the caller.
	 */
	public final boolean handleKey(int keyCode, final int mode) {
		return false;
	}

	/**
	 * Clears all items, rebuilds the group list from AppState, then restores the selection;
	 * synchronized like the other list-touching callbacks.
	 */
	private synchronized void reloadEntries() {
		super.clearItems();
		finishTransition();
		updateSelection();
	}

	public final void onStart() {
	}

	public final void onFinish() {
	}

	public final void onRefresh(final int reason) {
	}

	public final void paintForeground(final MirroredGraphics g) {
	}

	public final void onBytes(byte[] bytes) {
	}

	public final void onErrorRetry(Exception e, boolean isRetrying) {
	}

	public final void onData(final byte[] aBytes, final long timeStamp) {
	}

	public final void onSuggestions(final Suggestion[] suggestions) {
	}

	public final void onItem(final FileEntry next) {
	}

	public final void onError(Exception e) {
	}

	// names reserved for the default group and the network groups
	private static boolean isNotBuiltInService(String name) {
		// Both sides are lower-cased, so the check ignores case: a name matching the text of
		// string 257 or any listed network display name in any case makes this return false, and
		// any other name returns true.
		name = name.toLowerCase();
		return (!name.equals(AppState.getString((short) 257).toLowerCase()) && !name.equals(UiHelper.getNetworkName("aim").toLowerCase())
				&& !name.equals(UiHelper.getNetworkName("buzzaa").toLowerCase())
				&& !name.equals(UiHelper.getNetworkName("voipnim").toLowerCase())
				&& !name.equals(UiHelper.getNetworkName("google").toLowerCase()) && !name.equals(UiHelper.getNetworkName("gtalk").toLowerCase())
				&& !name.equals(UiHelper.getNetworkName("icq").toLowerCase()) && !name.equals(UiHelper.getNetworkName("live").toLowerCase())
				&& !name.equals(UiHelper.getNetworkName("nimbuzz").toLowerCase())
				&& !name.equals(UiHelper.getNetworkName("yahoo").toLowerCase()) && !name.equals(UiHelper.getNetworkName("skype").toLowerCase())
				&& !name.equals(UiHelper.getNetworkName("hyves").toLowerCase())
				&& !name.equals(UiHelper.getNetworkName("gadugadu").toLowerCase())
				&& !name.equals(UiHelper.getNetworkName("myspace").toLowerCase()) && !name.equals(UiHelper.getNetworkName("fb").toLowerCase())
				&& !name.equals(UiHelper.getNetworkName("twitter").toLowerCase()));
	}

	/**
	 * The group list is rebuilt only in mode 2 and only for reasons 2 and 3; other roster changes
	 * leave it as it is.
	 */
	public final void onRosterItemChanged(RosterItem item, PresenceStanza presence, int reason) {
		if (mode == 2) {
			switch (reason) {
			case 2:
			case 3:
				reloadEntries();
			}
		}
	}

	/**
	 * Set from AppState.isOnline() each time finishTransition builds the list; it gates the
	 * new-group menu item and several submenu items.
	 */
	private boolean enabled = true;

	/**
	 * Typing moves focus in the mode-1 list to the index RosterList.findIndexByPrefix returns for
	 * the typed text; -1 leaves focus where it was, and null labels stop the search.
	 */
	public final synchronized void onInput(final String name) {
		if (list != null) {
			String[] labels = list.getNumberedLabels();
			if (labels == null) {
				return;
			}
			int index = RosterList.findIndexByPrefix(labels, name);
			if (index != -1) {
				list.focusIndex = index;
				list.scrollToFocus();
				AppController.repaintCanvas();
			}
		}
	}

	/**
	 * Gives back the popup's height to the list; onConfirm subtracts the same amount, so the two
	 * must come in pairs or viewHeight drifts.
	 */
	public final synchronized void onDismiss() {
		this.viewHeight = this.viewHeight + this.popup.getBottomPosition();
		if (list != null) {
			list.isItemVisible(this.viewHeight);
			list.skipItem(0);
			list.scrollToFocus();
		}
	}

	public final synchronized void onConfirm() {
		this.viewHeight = this.viewHeight - this.popup.getBottomPosition();
		if (list != null) {
			list.isItemVisible(this.viewHeight);
		}
	}

	/**
	 * Only mode 1 gets a popup: a T9InputItem sized with bottomBarHeight that reports typed text
	 * back here through onInput.
	 */
	private void createMenuItems() {
		switch (mode) {
		case 1: {
			this.popup = new T9InputItem(1, mainFont, this.bottomBarHeight, this);
			this.popup.setLegacyKeyBehavior(true);
			break;
		}
		default: {
			this.popup = null;
			break;
		}
		}
	}

	/**
	 * Static, so they are shared by every instance; they are loaded only when an instance is set
	 * up in mode 2.
	 */
	private static Image allIcon;
	private static Image groupChatIcon;

	/**
	 * In mode 1 scrolling follows the contact list rather than the screen, once the list exists.
	 */
	protected final int getScrollOffset() {
		switch (this.mode) {
		case 1: {
			return (list != null ? list.getScrollY() : super.getScrollOffset());
		}
		default: {
			return super.getScrollOffset();
		}
		}
	}

	protected final int getContentHeight() {
		switch (this.mode) {
		case 1: {
			return (list != null ? list.getContentHeight() : super.getContentHeight());
		}
		default: {
			return super.getContentHeight();
		}
		}
	}

	/**
	 * Besides creating the popup, turns the hint on and, in mode 2, loads the two group icons used
	 * by finishTransition.
	 */
	private void clearPopupStack() {
		createMenuItems();
		this.showHint = true;
		switch (mode) {
		case 2: {
			allIcon = UiHelper.loadIcon("all");
			groupChatIcon = UiHelper.loadIcon("groupchat");
		}
		}

	}

	/**
	 * In mode 1 this leaves the picker: a group that still has no members is dropped from
	 * AppState's groups, for example one just created and left empty. In mode 2 it returns to the
	 * roster.
	 */
	public final void onSoftLeft() {
		switch (mode) {
		case 1: {
			if (account.getMemberCount() == 0) {
				AppState.getGroups().removeElement(account);
			}
			this.mode = 2;

			restart();
			break;
		}

		case 2: {
			display.showRoster();
			break;
		}
		}
	}

	/**
	 * Reply to the FileBrowser listing started by onShow case 9; result code 3 becomes the boolean
	 * flag, passed along with the listing and the group's available members.
	 */
	public final void onList(final int code, final Vector result) {
		display.closeDialog();
		switch (this.pendingCode) {
		case 9: {
			final boolean b = code == 3;
			final RosterEntry[] entries = account.getAvailableMembers();
			display.showContactPicker(0, result, b, entries, 1);
			break;
		}
		}
	}

	/**
	 * Dispatches on the id given as the first T9InputItem argument: 1, 4 and 5 come from the
	 * onSoftRight popup, 2 and 3 from the mode-2 menu, and 7 to 14 from submenus built here.
	 */
	public final void onShow(final T9InputItem sender) {
		if (entries.elementAt(selectedIndex) instanceof RosterGroup) {
			account = (RosterGroup) entries.elementAt(selectedIndex);

		}
		switch (sender.textX) {
		// Opens the group in the roster, expanded and set as the current group.
		case 1: {
			account.expanded = true;
			AppState.setCurrentGroup(account);
			display.showRoster();
			AppController.refreshRoster();
			break;
		}
		// Asks for a new group's name; pendingCode 2 makes onTextEntered create it.
		case 2: {
			pendingCode = 2;
			display.showTextInput(null, this, AppState.getString((short) 535), null, 25, 524288, false, null, null, false);
			break;
		}
		// Submenu for the all-contacts group. Label 321 replaces 366 when RosterScreen.findByName
		// finds an entry with the group's name; items 7 and 8 need the user online and,
		// respectively, a group chat or an active member.
		case 3: {
			final RosterGroup last = AppState.getAllContactsGroup();
			if (last != null) {
				AppController.getChatController().setPendingTarget(last);
				AppController.getChatController().clearSelection();
				final boolean hasGroupChat = (last).hasGroupChat();
				final boolean hasActiveMember = (last).hasActiveMember();
				String label = AppState.getString((short) 366);
				if (AppController.getRosterScreen() != null) {
					final boolean hasValidOwner = RosterScreen.findByName(last.name) != null;
					if (hasValidOwner) {
						label = AppState.getString((short) 321);
					}
				}
				T9InputItem[] subItemArray = new T9InputItem[2];
				subItemArray[0] = new T9InputItem(7, label, null, enabled && hasGroupChat, false);
				label = AppState.getString((short) 357);
				subItemArray[1] = new T9InputItem(8, label, null, enabled && hasActiveMember, false);
				pushSubList(subItemArray, sender);
			}
			break;
		}
		// The array length must match the optional items added below. addItem starts at 1, gains 1
		// when broadcast is on and 1 when calls are on and a member is reachable, and the array
		// holds addItem + 2 slots. Example: broadcast on, calls off gives addItem 2 and 4 slots,
		// filled with items 7, 8, 9 and 10.
		case 4: {
			final boolean hasGroupChat = account.hasGroupChat();
			final boolean hasReachableMember = account.hasReachableMember();
			int addItem = 1;
			final boolean canSplit = display.broadcastEnabled;
			if (canSplit) {
				++addItem;
			}
			final boolean voipnim = display.isCallEnabled();
			if (voipnim && hasReachableMember) {
				++addItem;
			}
			final boolean hasAvailable = account.hasAvailable();
			String name = AppState.getString((short) 366);
			if (AppController.getRosterScreen() != null) {
				final boolean hasValidOwner = RosterScreen.findByName(account.name) != null;
				if (hasValidOwner) {
					name = AppState.getString((short) 321);
				}
			}
			T9InputItem[] subItemArray2 = new T9InputItem[addItem + 2];
			subItemArray2[0] = new T9InputItem(7, name, null, hasGroupChat, false);
			subItemArray2[1] = new T9InputItem(8, AppState.getString((short) 357), null, hasReachableMember,
					false);
			subItemArray2[2] = new T9InputItem(9, AppState.getString((short) 532), null, hasAvailable, false);

			// From here addItem is the next free slot after the three fixed items; the two
			// conditions repeat the counting ones exactly, so every slot is filled.
			addItem = 3;
			if (canSplit) {
				subItemArray2[addItem++] = new T9InputItem(10, AppState.getString((short) 359), null, hasAvailable, false);
			}
			if (voipnim && hasReachableMember) {
				subItemArray2[addItem++] = new T9InputItem(11, AppState.getString((short) 360), null, account.hasActiveMember(), false);
			}
			setItems(subItemArray2, sender, null);
			break;
		}
		// Group submenu: 12 edits members and needs the user online, 13 renames, 14 deletes.
		case 5: {
			String title = AppState.getString((short) 21);
			T9InputItem[] subItemArray3 = new T9InputItem[3];
			subItemArray3[0] = new T9InputItem(12, title, null, enabled, false);
			title = AppState.getString((short) 536);
			subItemArray3[1] = new T9InputItem(13, title, null, true, false);
			title = AppState.getString((short) 15);
			subItemArray3[2] = new T9InputItem(14, title, null, true, false);
			setItems(subItemArray3, sender, null);
			break;
		}
		// Sets the static action mode, then runs the action on the target registered with
		// setPendingTarget in case 3 or onSoftRight; case 8 also sets layoutMode to 1.
		case 7: {
			ChatController.actionMode = 1;
			AppController.getChatController().performPendingAction();
			break;
		}
		case 8: {
			ChatController.actionMode = 2;
			AppController.getChatController().layoutMode = 1;
			AppController.getChatController().performPendingAction();
			break;
		}
		// Clears any contact selection and records code 9 so onList handles the FileBrowser reply;
		// for the ungrouped group only message 17 is shown.
		case 9: {
			this.pendingCode = 9;
			RosterEntry[] entries = null;
			this.display.setSelectedContacts(entries);
			if (!account.isUngrouped()) {

				new FileBrowser(this).listRoots();
				break;
			}

			display.showMessage(17, 1);
			break;
		}
		case 10: {
			if (account.isUngrouped()) {

				display.showMessage(18, 1);
			} else {
				final RosterEntry[] entries2 = account.getAvailableMembers();
				display.showContactPicker(30, null, false, entries2, 1);
			}
			break;
		}
		// Prepares and, if allowed, starts a conference with the group's available members; for
		// the ungrouped group only message 19 is shown, and only when canStartConference(true)
		// holds.
		case 11: {
			if (!account.isUngrouped()) {
				final RosterEntry[] entries3 = account.getAvailableMembers();
				display.prepareConference(entries3);
				if (display.canStartConference(false)) {
					display.startConference(entries3);
				}
			} else if (display.canStartConference(true)) {
				display.showMessage(19, 1);
			}
			break;
		}
		case 12: {
			this.pendingCode = 12;
			display.openGroupForm(1, account);
			break;
		}
		// Rename prompt prefilled with the current name; onTextEntered handles the reply under
		// code 13.
		case 13: {
			this.pendingCode = 13;
			display.showTextInput(null, this, AppState.getString((short) 536), account.name, 25, 524288, false, null, null, false);
			break;
		}
		// Delete confirmation; the answer arrives in onNavigate with pendingCode 14.
		case 14: {
			this.pendingCode = 14;
			display.showDialog(7, null, AppState.getString((short) 258, account.name), this);
			break;
		}
		}
	}

	/**
	 * Builds the action popup for the focused group in mode 2; entries that are not RosterGroups
	 * get no popup. Item 4 needs a group without the group-chat flag and a countSpecial above
	 * zero; item 5 (delete) is disabled for the group named by string 257 and for flagged groups.
	 */
	public final void onSoftRight() {
		switch (this.mode) {
		case 2: {
			final AbstractGroup group = (AbstractGroup) entries.elementAt(selectedIndex);
			if (group instanceof RosterGroup) {

				T9InputItem[] subItemList = new T9InputItem[4];
				final RosterGroup rosterGroup = (RosterGroup) group;
				AppController.getChatController().setPendingTarget(group);
				AppController.getChatController().clearSelection();
				final boolean unremovable = group.name.equals(AppState.getString((short) 257));
				final String gname = UiHelper.getNetworkName(group.name);
				String title = AppState.getString((short) 332, gname);
				subItemList[0] = new T9InputItem(1, title, null, true, false);
				subItemList[1] = new T9InputItem(false);
				title = AppState.getString((short) 585);
				subItemList[2] = new T9InputItem(4, title, null, !rosterGroup.isGroupChatFlag()
						&& rosterGroup.countSpecial() > 0, true);
				title = AppState.getString((short) 343);
				subItemList[3] = new T9InputItem(5, title, null, !unremovable
						&& !rosterGroup.isGroupChatFlag(), true);
				this.pushPopup(T9InputItem.createSelectList(subItemList, this, this, gname));

			}
			break;
		}
		}
	}

	/**
	 * Rebuilds the mode-2 list: sorts the RosterGroups, adds one ToggleItem per group and fills
	 * entries in the same order, then drops empty groups from AppState. Groups that are not
	 * RosterGroups are skipped.
	 */
	private void finishTransition() {
		final String menuTitle = RosterList.buildTitle(this.title, BaseScreen.screenWidth, AppState.getString((short) 192));
		setTitle(menuTitle);
		final Vector allGroups = AppState.getGroups();
		final Vector ungroupedEntries = new Vector(allGroups.size() - 2);
		entries = new Vector(allGroups.size());
		if (allGroups.size() > 0) {
			final Vector sortedGroups = new Vector(allGroups.size());
			for (int j = 0; j < allGroups.size(); ++j) {
				final AbstractGroup group = (AbstractGroup) allGroups.elementAt(j);
				if (group instanceof RosterGroup) {
					final RosterGroup subgroup = (RosterGroup) group;
					if (sortedGroups.size() == 0) {
						sortedGroups.addElement(subgroup);
					} else {
						// binary insertion keeps the groups sorted
						int oldCount = sortedGroups.size() - 1;
						int idx = 0;
						// The search stops at the first position whose group does not compare
						// greater, so a group equal to one already present goes before it.
						// Example: inserting D into [A, C, E] gives idx 0, oldCount 2; middle 1
						// (C) moves idx to 2; middle 2 (E) moves oldCount to 1; D goes in at 2.
						while (idx <= oldCount) {
							final int middle = (idx + oldCount) / 2;
							if (subgroup.compareTo((RosterGroup) sortedGroups.elementAt(middle)) > 0) {
								idx = middle + 1;
							} else {
								oldCount = middle - 1;
							}
						}
						sortedGroups.insertElementAt(subgroup, idx);
					}
				}
			}
			for (int k = 0; k < sortedGroups.size(); ++k) {
				RosterGroup group2 = (RosterGroup) sortedGroups.elementAt(k);
				int size = group2.getMemberCount();
				Image icon;
				// A group with no members, unless it is the ungrouped one, is not shown and is
				// queued for removal.
				if (!group2.isUngrouped() && size == 0) {
					ungroupedEntries.addElement(group2);
				} else {
					StringBuffer sb = new StringBuffer(100);
					// Flagged groups show their network's account icon and display name; the rest
					// show their own name with groupChatIcon, or allIcon for the ungrouped group.
					if (!group2.isGroupChatFlag()) {
						if (!group2.isUngrouped()) {
							icon = groupChatIcon;
						} else {
							icon = allIcon;
						}
						sb.append(group2.name);
					} else {
						icon = UiHelper.getAccountIcon(group2.name);
						sb.append(UiHelper.getNetworkName(group2.name));
					}
					// Label format is "name (special/members)", e.g. a group with countSpecial 2
					// and 5 members reads "Friends (2/5)".
					sb.append(" (");
					sb.append(group2.countSpecial());
					sb.append("/");
					sb.append(size);
					sb.append(")");
					ToggleItem toggleItem = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, icon, null, null,
							sb.toString());
					addItem(toggleItem);
					entries.addElement(group2);
				}
			}
		}
		enabled = AppState.isOnline();

		// empty groups are dropped from the roster
		if (ungroupedEntries.size() != 0) {
			// Removal waits until the loop ends and touches only AppState's vector, not the sorted
			// copy being walked.
			for (int j = 0; j < ungroupedEntries.size(); ++j) {
				AppState.getGroups().removeElement(ungroupedEntries.elementAt(j));
			}
		}
	}

	/**
	 * Rebuilds content for the current mode; selection is reset first so no stale index survives
	 * the rebuild.
	 */
	public final void onRefresh() {
		selectedIndex = -1;
		switch (mode) {
		case 1: {
			String menuTitle = RosterList.buildTitle(this.title, BaseScreen.screenWidth, AppState.getString((short) 534, account.name));
			setTitle(menuTitle);
			list = new SelectList(BaseScreen.screenWidth, this.viewHeight, 4, this, 1, mainFont);
			addItem(list);
			list.setHeader(AppState.getString((short) 259), mainFont);
			accounts = AppState.getContacts(false);
			final int size = accounts.size();
			final String[] values = new String[size];
			for (int j = 0; j < size; ++j) {
				final RosterEntry entry = (RosterEntry) accounts.elementAt(j);
				values[j] = entry.getName();
				// Contacts outside the "nimbuzz" network get their network's display name in
				// parentheses after their own name.
				if (!entry.network.equals("nimbuzz")) {
					values[j] = new StringBuffer().append(entry.getName()).append(" (")
							.append(UiHelper.getNetworkName(entry.network)).append(")").toString();
				}
			}
			list.setItems(values);
			// Preselects current members by looking them up in accounts; a member missing from the
			// contacts stays unmarked.
			Vector vector = account.getMembers();
			int count = vector.size();
			for (int k = 0; k < count; ++k) {
				RosterEntry entry2 = (RosterEntry) vector.elementAt(k);
				int index = accounts.indexOf(entry2);
				if (index != -1) {
					list.setSelected(index, true);
				}
			}
			break;
		}
		case 2: {
			finishTransition();
			break;
		}
		}
		switch (mode) {
		case 1: {
			setLeftLabel(AppState.getString((short) 42));
			setRightLabel(AppState.getString((short) 8));
			break;
		}
		case 2: {
			// The new-group and all-contacts menu and the left label appear only when online; the
			// right label is set in mode 2 either way.
			if (this.enabled) {
				T9InputItem[] itemList = new T9InputItem[3];
				String label = AppState.getString((short) 310);
				itemList[0] = new T9InputItem(2, label, null, enabled, false);

				itemList[1] = new T9InputItem(false);
				label = AppState.getString((short) 13);
				boolean hasGroupChat = AppState.getAllContactsGroup().hasGroupChat();
				boolean hasActiveMember = AppState.getAllContactsGroup().hasActiveMember();
				itemList[2] = new T9InputItem(3, label, null, enabled && (hasGroupChat || hasActiveMember),
						true);
				setItems(itemList);
				setLeftLabel(AppState.getString((short) 38));
			}
			setRightLabel(AppState.getString((short) 6));
		}
		}
		// Recreated at the end so the popup matches the mode just built.
		createMenuItems();
	}

	public final void onTextEntered(final String name) {
		if (name != null) {
			final String decodedText = name.trim();
			// Trimmed names that are empty or reserved are refused for codes 2 and 13: dialog 610
			// if isNotBuiltInService accepts the name, 262 if it is reserved.
			if (decodedText.compareTo("") == 0 || !isNotBuiltInService(decodedText)) {
				switch (this.pendingCode) {
				case 2:
				case 13: {
					if (isNotBuiltInService(decodedText)) {
						this.display.showDialog(3, null, AppState.getString((short) 610), this);
					} else {
						this.display.showDialog(3, null, AppState.getString((short) 262), this);
					}
					break;
				}
				}
			} else {
				switch (pendingCode) {
				case 2: {
					// A new group is created only when findGroup finds none, inserted just before
					// the last group so that group stays last, and opened in the member picker; a
					// taken name shows dialog 261.
					final AbstractGroup ngroup = AppState.findGroup(decodedText);
					if (ngroup == null) {
						final RosterGroup entry = new RosterGroup(decodedText);
						entry.setSortMode(AppState.getSettings().sortMode, AppState.getSettings().sortOrder);

						AppState.getGroups().insertElementAt(entry, AppState.getGroups().size() - 1);
						this.display.openGroupForm(1, entry);
					} else {
						this.display.showDialog(3, null, AppState.getString((short) 261), this);
					}
					break;
				}
				case 13: {
					// Renames in place, then replaces the first match of the old name in each
					// member's groups array and sends every member with its updated groups.
					final String oldName = account.name;
					account.name = decodedText;
					final Vector members = account.getMembers();
					final int size = members.size();
					final String[] jids = new String[size];
					final String[] nicks = new String[size];
					final String[][] groups = new String[size][];
					for (int i = 0; i < size; ++i) {
						final RosterEntry next = (RosterEntry) members.elementAt(i);
						jids[i] = next.jid;
						nicks[i] = next.name;
						for (int j = 0; j < next.groups.length; ++j) {
							if (next.groups[j].equals(oldName)) {
								next.groups[j] = decodedText;
								break;
							}
						}
						groups[i] = next.groups;
					}
					AppController.updateRosterGroups(jids, nicks, groups);
					this.display.showDialog(3, null, AppState.getString((short) 613), this);
					restart();
					break;
				}
				}
			}
		}
		// Reset on every path, including a null (cancelled) reply.
		this.pendingCode = -1;
		AppController.collectGarbage();
	}

	public final void onOk() {
		switch (this.mode) {
		case 1: {
			boolean updated = true;
			// With nothing selected the group is not saved: dialog 202 is shown and the screen
			// stays in mode 1 with pendingCode 2. Otherwise dialog 616 is shown for code 12 and
			// 615 for any other code.
			if (list.countSelected() > 0) {
				if (this.pendingCode == 12) {
					this.display.showDialog(3, null, AppState.getString((short) 616), this);
				} else {
					this.display.showDialog(3, null, AppState.getString((short) 615), this);
				}
				final Vector currentMembers = account.getMembers();
				final Vector selected = new Vector(list.countSelected());
				final boolean[] sellected = list.selected3;
				// selected3 lines up with accounts, so each marked index picks the matching
				// contact.
				for (int j = 0; j < sellected.length; ++j) {
					if (sellected[j]) {
						selected.addElement(accounts.elementAt(j));
					}
				}
				int i = 0;
				final Vector changed = new Vector(currentMembers.size());
				while (i < currentMembers.size()) {
					final RosterEntry entry = (RosterEntry) currentMembers.elementAt(i);
					if (selected.indexOf(entry) == -1) {
						int k;
						// The shorter array assumes the group's name appears once. Example: {Work,
						// Family} minus Work gives {Family}; a lone group leaves groups null.
						if (entry.groups.length >= 2) {
							final String[] newGroups = new String[entry.groups.length - 1];
							byte b = 0;
							for (k = 0; k < entry.groups.length; ++k) {
								if (!entry.groups[k].equals(account.name)) {
									newGroups[b++] = entry.groups[k];
								}
							}
							entry.groups = newGroups;
						} else {
							entry.groups = null;
						}
						// removing the member shifts the rest down, so the index stays
						account.removeMember(entry);
						changed.addElement(entry);
					} else {
						++i;
					}
				}
				// Contacts selected but not yet members get the group's name appended; a contact
				// with null groups gets a one-element array.
				for (int j = selected.size(), k = 0; k < j; ++k) {
					final RosterEntry contact = (RosterEntry) selected.elementAt(k);
					if (currentMembers.indexOf(contact) == -1) {
						String[] newGroups2;
						if (contact.groups != null) {
							newGroups2 = new String[contact.groups.length + 1];
							System.arraycopy(contact.groups, 0, newGroups2, 0, contact.groups.length);
						} else {
							newGroups2 = new String[1];
						}
						newGroups2[newGroups2.length - 1] = account.name;
						contact.groups = newGroups2;
						account.addMember(contact);
						changed.addElement(contact);
					}
				}
				// Only added or removed contacts are sent to the server.
				int j = changed.size();
				if (j > 0) {
					final String[] jids = new String[j];
					final String[] nicks = new String[j];
					final String[][] groups = new String[j][];
					for (int l = 0; l < j; ++l) {
						final RosterEntry next = (RosterEntry) changed.elementAt(l);
						jids[l] = next.jid;
						nicks[l] = next.name;
						groups[l] = next.groups;
					}
					AppController.updateRosterGroups(jids, nicks, groups);
				}
			} else {
				updated = false;
				this.pendingCode = 2;
				this.display.showDialog(3, null, AppState.getString((short) 202), this);
			}
			if (updated) {
				this.mode = 2;
				restart();
			}
			break;
		}
		}
	}

	/**
	 * Code 14 deletes the group: its name is stripped from each member's groups (members left with
	 * none are sent with a null entry), the update is sent, the group is removed, and all contacts
	 * becomes current. Any other code only restarts.
	 */
	public final void onNavigate(final int where) {
		this.display.closeDialog();
		switch (this.pendingCode) {
		case 14: {
			final Vector members = account.getMembers();
			final int size = members.size();
			final String[] jids = new String[size];
			final String[] nicks = new String[size];
			final String[][] groups = new String[size][];
			for (int i = 0; i < size; ++i) {
				final RosterEntry next = (RosterEntry) members.elementAt(i);
				jids[i] = next.jid;
				nicks[i] = next.name;
				if (next.groups.length >= 2) {
					final String[] newgroups = new String[next.groups.length - 1];
					byte b = 0;
					for (int k = 0; k < next.groups.length; ++k) {
						if (!next.groups[k].equals(account.name)) {
							newgroups[b++] = next.groups[k];
						}
					}
					next.groups = newgroups;
					groups[i] = newgroups;
				} else {
					next.groups = null;
				}
			}
			this.display.showDialog(3, null, AppState.getString((short) 612), this);
			AppController.updateRosterGroups(jids, nicks, groups);
			AppState.getGroups().removeElement(account);
			AppState.setCurrentGroup(AppState.getAllContactsGroup());
			restart();
			break;
		}
		default:
			restart();
			break;
		}
		this.pendingCode = -1;
	}
}
