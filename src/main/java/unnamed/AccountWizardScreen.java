/*
 * Runs one screen whose integer mode picks its whole behaviour. onRefresh builds the title, items
 * and soft-key labels for the mode, and onOk, onSoftLeft and onFinish act on the same mode, so a
 * new mode needs a case in each of them. The screen covers adding a contact on a chosen network,
 * viewing and editing a contact, and choosing contacts from a list for invites, group messages,
 * group chats, room invites, file sends and a checked import. Modes 2 and 3 form a two-step flow
 * joined by the static serviceName. Selection flags in the list are read by index against
 * accountChoices or accounts, so those must keep the order used to build the labels.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class AccountWizardScreen extends BaseScreen implements ResultListener, ScreenListener, TextInputListener {
	/**
	 * Checklist built by a mode 20 refresh and read by onSoftLeft, onShow and the scroll methods.
	 * It is static, so it is shared by every instance and stays null until some mode 20 screen has
	 * refreshed.
	 */
	private static ContactListView rosterScreen;
	/**
	 * Network key picked in mode 2 and read by the mode 3 refresh, onOk and isKnownService. It is
	 * static, so a later instance's choice replaces it, and it must be set before mode 3 code
	 * runs.
	 */
	private static String serviceName;
	/**
	 * Registered services reloaded on each mode 2 or 3 refresh; only key membership is tested, and
	 * null counts as no network registered.
	 */
	private static Hashtable services;
	private int mode;
	/**
	 * Contact acted on by modes 1, 4, 5 and 6; mode 4 also writes its name field back.
	 */
	private RosterEntry account;
	/**
	 * Entries shown by modes 6, 10 and 11; in modes 6 and 11 index i matches the list's selection
	 * flag i.
	 */
	private RosterEntry[] accounts;
	/**
	 * When set, mode 1 OK and left key call setPendingState(1) on it instead of choosing the next
	 * screen themselves.
	 */
	private AppController parentController;
	/**
	 * Set once mode 5 has sent invites, so back, cancel and refresh then hide the alert instead of
	 * popping a single screen.
	 */
	private boolean sent;
	private TextField passwordField;
	private TextField jidField;
	/**
	 * Entries behind the select list in modes 5, 7, 8 and 17 to 19; element i is the entry for
	 * selection flag i.
	 */
	private Vector accountChoices;
	private SelectList selectList;
	/**
	 * Network keys in the order their items were added in mode 2, so the selected row index maps
	 * straight to a key.
	 */
	private Vector serviceNames = null;
	private ToggleItem serviceItem = null;
	/**
	 * Row chosen in mode 2, kept so that coming back from mode 3 scrolls to it once; -1 means
	 * nothing to restore.
	 */
	private int pendingServiceIndex = -1;
	/**
	 * In mode 1 with no parent controller, true sends the left key straight to hideAlert, skipping
	 * the status screen.
	 */
	private boolean fromRoster = false;
	/**
	 * Payload given to the (mode, data) constructor: a Vector of String arrays, labelled by
	 * element 1, for modes 13 and 15, or the contact items for mode 20, where null disables most
	 * menu commands.
	 */
	private Object data;
	private SelectList contactList;
	/**
	 * Exists only for nimbuzz contacts in mode 1, which is why onFinish checks it for null.
	 */
	private ToggleItem enableCheckbox;
	/**
	 * Status shown by the mode 1 left key when no parent controller is set; -1 falls back to
	 * status 8.
	 */
	private int returnMode = -1;
	/**
	 * Read by the left key of modes 7, 8 and 17 to 19, where 1 opens view 2, and passed on by
	 * modes 17 and 18 with the chosen accounts.
	 */
	private int actionCode = -1;

	/**
	 * These event callbacks take no action on this screen.
	 */
	public final void onBytes(byte[] data) {
	}

	public final void paintForeground(MirroredGraphics graphics) {
	}

	public final void onItem(FileEntry request) {
	}

	public final void onSuggestions(Suggestion[] suggestions) {
	}

	public final void onData(byte[] data, long length) {
	}

	public final void onErrorRetry(Exception e, boolean retry) {
	}

	public final void onStart() {
	}

	public final void onStop() {
	}

	/** The fire key acts on the selected item (onFinish). */
	public final void onSoftRight() {
		onFinish();
	}

	/**
	 * Only modes 1 and 2 react. Mode 1 opens the contact's profile when the checkbox is ticked,
	 * and mode 2 moves on to mode 3.
	 */
	public final void onFinish() {
		switch(this.mode) {
		case 1:
			if(this.enableCheckbox != null && this.enableCheckbox.isChecked() && this.account.network.equals("nimbuzz")) {
				this.display.openProfile(this.account.jid, 3);
			}
			break;
		case 2:
			// Remembered so that the mode 3 back key can return to mode 2 with this row scrolled
			// into view.
			this.pendingServiceIndex = this.selectedIndex;
			// The row index is valid here because addServiceItem adds one item and one key
			// together; row 0 is always "nimbuzz".
			serviceName = this.serviceNames.elementAt(this.selectedIndex).toString();
			if(services != null) {
				services.containsKey(serviceName);
			}

			// The mode has to change first, because updateCommands and finishTransition both
			// switch on it.
			this.mode = 3;
			this.updateCommands();
			this.finishTransition();
			this.restart();
			return;
		}

	}

	/**
	 * Back or cancel key. In mode 1 it sends commands 8 and 6 for the contact, then either hands
	 * off to the parent controller or picks the next screen, and always ends by cancelling the
	 * current transaction.
	 */
	public final void onSoftLeft() {
		switch(this.mode) {
		case 1:
			AppController.sendAccountCommand(8, this.account.jid, "0", 0);
			AppController.sendAccountCommand(6, this.account.jid, "0", 0);
			if(this.parentController == null) {
				if(!this.fromRoster) {
					// Without a parent and not opened from the roster, the status screen shows
					// only while accounts remain. Otherwise the alert is just hidden.
					if(AppState.getAccountCount() > 0) {
						if(this.returnMode == -1) {
							this.display.showStatus(8);
						}
						else {
							this.display.showStatus(this.returnMode);
						}
					}
					else {
						this.display.hideAlert();
					}
				}
				else {
					this.display.hideAlert();
				}
			}
			else {
				AppController controller = this.parentController;
				int pendingState = this.returnMode;
				controller.setPendingState(1);
			}

			TransactionManager.getInstance().cancel();
			return;
		case 2:
			this.display.hideAlert();
			return;
		case 3:
			// serviceNames is non-null only if this instance passed through mode 2, so a mode 3
			// screen opened directly has no step to go back to and does nothing.
			if(this.serviceNames != null) {
				this.mode = 2;
				this.updateCommands();
				this.restart();
				return;
			}
			break;
		case 4:
			this.display.hideAlert();
			return;
		case 5:
			this.display.hideAlert();
			return;
		case 6:
			this.display.hideAlert();
			return;
		case 7:
		case 8:
		case 17:
		case 18:
		case 19:
			// actionCode 1 returns to view 2; any other value, including the default -1, hides the
			// alert.
			switch(this.actionCode) {
			case 1:
				this.display.showView(2);
				return;
			default:
				this.display.hideAlert();
				return;
			}
		case 11:
			this.display.showStartScreen();
			return;
		case 20:
			// Confirms the mode 20 import. The checked items are stored and announced, and a
			// message carrying their count is built; with 5 checked, "5" is the argument. Nothing
			// happens when the list was never built.
			if(rosterScreen != null) {
				if(ContactListView.getCheckedItems().size() != 0) {
					AppState.storeCheckedItems(ContactListView.getCheckedItems());
					AppController.notifyRosterItems(ContactListView.getCheckedItems());
					String message = AppState.getString((short) 640, String.valueOf(ContactListView.getCheckedItems().size()));
					// While the transaction manager reports a type 3 send in progress, the message
					// is queued as display command 4 with a title; otherwise it goes straight into
					// the transaction queue.
					if(TransactionManager.getInstance().isSendingType3(3)) {
						this.display.queueCommand((short) 4, AppState.getString((short) 637), message);
						return;
					}

					TransactionManager.getInstance().enqueue(message, 3, 4);
					return;
				}

				this.display.showDialog(3, null, AppState.getString((short) 202), this);
			}
		}

	}

	/**
	 * OK key. Each mode validates its own input, sends the matching controller commands, then
	 * closes or shows a dialog. A missing selection shows string 202 instead of acting.
	 */
	public final void onOk() {
		switch(this.mode) {
		case 1:
			// Sends command 7, an empty account update and command 5 for the contact, in that
			// order, before handing back and cancelling the transaction.
			AppController.sendAccountCommand(7, this.account.jid, "0", 0);
			AppController.sendAccountUpdate(this.account.jid, (String)null, 0, (String[])null);
			AppController.sendAccountCommand(5, this.account.jid, "0", 0);
			if(this.parentController != null) {
				AppController controller = this.parentController;
				int pendingState = this.returnMode;
				controller.setPendingState(1);
			}

			TransactionManager.getInstance().cancel();
			return;
		case 3:
			// A network other than nimbuzz that has no registered service is handed off as display
			// command 15 rather than added.
			if(!serviceName.equals("nimbuzz") && (services == null || !services.containsKey(serviceName))) {
				this.display.queueCommand((short) 15, serviceName);
				return;
			}

			// A registered network outside the fixed list in isKnownService is dropped silently
			// here; its refresh showed only a message.
			if(!isKnownService()) {
				return;
			}

			// An entry that is blank after trimming refocuses the field and shows string 185.
			if(this.jidField.text.trim().length() == 0) {
				selectItem(this.jidField);
				this.display.showDialog(3, null, AppState.getString((short) 185), this);
				return;
			}

			String jid;
			// Nimbuzz ids drop any domain the user typed and get the app domain. "alice@x" becomes
			// "alice@" plus the domain, and "bot weather" becomes "weather@bot." plus the domain.
			// An id equal to the current user's name, ignoring case, is refused.
			if(serviceName.equals("nimbuzz")) {
				jid = this.jidField.text.trim();
				int atIndex = jid.indexOf("@");
				if(atIndex != -1) {
					jid = jid.substring(0, atIndex);
				}

				if(jid.toUpperCase().compareTo(AppState.getCurrentUser().name.toUpperCase()) == 0) {
					this.display.showDialog(3, null, AppState.getString((short) 754), this);
					return;
				}

				if(jid.startsWith("bot ")) {
					jid = jid.substring(jid.indexOf(" ") + 1);
					jid = (new StringBuffer()).append(jid).append("@").append("bot").append(".").append(AppState.getDomainName()).toString();
				}
				else {
					jid = (new StringBuffer()).append(jid).append("@").append(AppState.getDomainName()).toString();
				}
			}
			else {
				jid = null;
				// Gateway input is used as typed after trimming, except that gtalk requires an '@'
				// in it.
				if(serviceName.equals("gtalk") && this.jidField.text.indexOf("@") == -1) {
					selectItem(this.jidField);
					this.display.showDialog(3, null, AppState.getString((short) 203), this);
					return;
				}
			}

			if(jid == null) {
				jid = this.jidField.text.trim();
			}

			String userPart;
			// Only the text before the first '@' is checked; with no '@' the whole id is checked.
			if(jid.indexOf("@") >= 0) {
				userPart = jid.substring(0, jid.indexOf("@"));
			}
			else {
				userPart = jid;
			}

			// Only when RosterList.isUnreservedOnly accepts the user part does the add go ahead;
			// otherwise the field is refocused and string 186 is shown.
			if(RosterList.isUnreservedOnly(userPart)) {
				boolean isGateway = true;
				if(serviceName.equals("nimbuzz")) {
					isGateway = false;
				}

				String address = jid;
				if(isGateway) {
					// gateway contacts are addressed as user%host@service.domain
					address = jid.replace('@', '%');
					address = (new StringBuffer()).append(address).append("@").append(serviceName).append(".").append(AppState.getDomainName()).toString();
				}

				RosterEntry[] allAccounts = AppState.getAllAccounts();

				// Adding is refused when any existing account matches the final address; the first
				// match's name goes into message 183.
				for(int i = 0; i < allAccounts.length; ++i) {
					if(allAccounts[i].matchesJid(address)) {
						this.display.showDialog(3, null, AppState.getString((short) 183, allAccounts[i].name), this);
						return;
					}
				}

				// Sends command 5 for the new address, then shows the confirmation with the main
				// screen as its listener, so dismissing it goes there.
				AppController.sendAccountCommand(5, address, (String)null, 0);
				this.display.hideAlert();
				String message = AppState.getString((short) 611);
				this.display.showDialog(3, null, message, AppController.getMainScreen());
				return;
			}

			selectItem(this.jidField);
			this.display.showDialog(3, null, AppState.getString((short) 186), this);
			return;
		case 4:
			// The name field holds the text shown in the mode 4 field. Clearing a set value sends
			// a null update, and a new non-empty value sends and stores it. An unchanged value, or
			// an empty field with no stored value, sends nothing, and the alert closes in every
			// case.
			String currentPassword = this.account.name;
			if(this.passwordField.text.length() == 0 && currentPassword != null) {
				AppController.sendAccountUpdate(this.account.jid, (String)null, 0, this.account.groups);
				this.account.name = null;
				AppState.saveAccount(this.account);
			}
			else if(this.passwordField.text.length() > 0 && (currentPassword == null || !currentPassword.equals(this.passwordField.text))) {
				AppController.sendAccountUpdate(this.account.jid, this.passwordField.text, 0, this.account.groups);
				this.account.name = this.passwordField.text;
				AppState.saveAccount(this.account);
			}

			this.display.hideAlert();
			return;
		case 5:
			// countSelected sizes the array, and the loop fills it from the true flags in list
			// order. The two counts must agree, or the array is left with gaps or overruns.
			int count = this.selectList.countSelected();
			if(count != 0) {
				int index = 0;
				boolean[] selected = this.selectList.selected3;
				RosterEntry[] invitees = new RosterEntry[count];

				for(int i = 0; i < selected.length; ++i) {
					if(selected[i]) {
						invitees[index] = (RosterEntry)this.accountChoices.elementAt(i);
						++index;
					}
				}

				// The account store is flushed before the invites go out. Setting sent makes
				// closing the dialog hide the alert instead of popping a screen.
				AppState.flushAccounts();
				AppController.sendRosterInvites(invitees, this.account);
				this.sent = true;
				this.display.showDialog(2, null, AppState.getString((short) 188), this);
				return;
			}

			this.display.showDialog(2, null, AppState.getString((short) 202), this);
			return;
		case 6:
			if(this.selectList.countSelected() != 0) {
				boolean[] selected = this.selectList.selected3;

				// Each flag index is also an index into accounts, because mode 6 built one label
				// per account in array order.
				for(int i = 0; i < selected.length; ++i) {
					if(selected[i]) {
						AppController.sendAccountUpdate(this.accounts[i].jid, (String)null, 0, this.accounts[i].groups);
						AppController.sendAccountCommand(5, this.accounts[i].jid, "0", 0);
					}
				}

				this.display.hideAlert();
				return;
			}

			this.display.showDialog(2, null, AppState.getString((short) 202), this);
			return;
		case 7:
		case 8:
			// An empty list returns with no message, matching the missing left label set in
			// onRefresh.
			if(this.accountChoices == null || this.accountChoices.size() <= 0) {
				return;
			}

			if(this.selectList.countSelected() != 0) {
				boolean[] selected = this.selectList.selected3;
				// Chosen entries go into a temporary group named by string 200. Mode 7 sends it to
				// the group prompt, and mode 8 starts a group chat with it.
				RosterGroup group = new RosterGroup(AppState.getString((short) 200));

				for(int i = 0; i < selected.length; ++i) {
					if(selected[i]) {
						RosterEntry member = (RosterEntry)this.accountChoices.elementAt(i);
						group.addMember((Object)member);
					}
				}

				if(this.mode == 7) {
					AppController.getCp().promptSendToGroup(group);
				}
				else if(this.mode == 8) {
					AppController.getCp().startGroupChat(group);
				}

				return;
			}

			this.display.showDialog(3, null, AppState.getString((short) 202), this);
			return;
		case 10:
			this.display.showStartScreen();
			return;
		case 11:
			if(this.selectList.countSelected() != 0) {
				int index = 0;
				AppController.getRosterScreen();
				// The room is the roster screen's current selection, cast to a group; its key and
				// the chosen jids form the invite.
				RosterGroup room = (RosterGroup)RosterScreen.getSelectedItem2();
				String[] invitees = new String[this.selectList.countSelected()];
				boolean[] selected = this.selectList.selected3;

				for(int i = 0; i < selected.length; ++i) {
					if(selected[i]) {
						invitees[index] = this.accounts[i].jid;
						++index;
					}
				}

				AppController.sendRoomInvite(room.key, invitees);
				this.display.showStartScreen();
				return;
			}

			this.display.showDialog(2, null, AppState.getString((short) 202), this);
			return;
		case 17:
			if(this.selectList.countSelected() != 0) {
				(new FileBrowser(this)).listRoots();
				return;
			}

			this.display.showDialog(2, null, AppState.getString((short) 202), this);
			return;
		case 18:
			if(this.selectList.countSelected() != 0) {
				this.display.showFormWithItems(30, (Vector)null, false, this.getSelectedAccounts(), this.actionCode);
				return;
			}

			this.display.showDialog(2, null, AppState.getString((short) 202), this);
			return;
		case 19:
			if(this.selectList.countSelected() != 0) {
				this.display.requestItems(this.getSelectedAccounts());
				return;
			}

			this.display.showDialog(2, null, AppState.getString((short) 202), this);
			return;
		default:
			return;
		}
	}

	/**
	 * Builds the screen for the current mode. The first switch sets the title and items, the
	 * second sets the soft-key labels. Cases that set both labels return early; the rest reach the
	 * final setRightLabel with the chosen label.
	 */
	public final void onRefresh() {
		switch(this.mode) {
		case 1:
			// Titles are cut to the screen width using the small font.
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 524)));
			String jid = this.account.jid;
			if(jid.indexOf("%") != -1) {
				int index = jid.indexOf("@");
				if(index != -1) {
					jid = jid.substring(0, index).replace('%', '@');
				}
			}

			this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, jid, this.smallFont));
			this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short) 171), this.mainFont));
			if(this.account.network.equals("nimbuzz")) {
				this.enableCheckbox = new ToggleItem(0, 20, 6, 0, 4, 2, this, UiHelper.loadFont(this.mainFont.getFace(), 4, this.mainFont.getSize()), null, null, null, AppState.getString((short) 371));
				this.enableCheckbox.highlighted = true;
				this.addItem(this.enableCheckbox);
				this.showHint = true;
			}
			break;
		case 2:
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 517)));
			this.serviceNames = new Vector(20);
			// Nimbuzz is always row 0 and uses a different anchor than the rest. Each enabled
			// protocol except twitter follows it, in the order given.
			this.addServiceItem("nimbuzz", 4);
			Vector protocols = UiHelper.getEnabledProtocols();
			services = AppState.getServices();
			if(protocols != null) {
				for(int i = 0; i < protocols.size(); ++i) {
					if(!protocols.elementAt(i).equals("twitter")) {
						this.addServiceItem(protocols.elementAt(i).toString(), 0);
					}
				}
			}

			// Restores the row chosen before moving to mode 3, once, then clears it.
			if(this.pendingServiceIndex != -1) {
				this.ensureVisible(this.pendingServiceIndex);
				this.pendingServiceIndex = -1;
			}
			break;
		case 3:
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 517)));
			services = AppState.getServices();
			String networkName = UiHelper.getNetworkName(serviceName);
			this.addItem(new ImageTextItem(2, 20, 4, 0, 0, 0, this, UiHelper.getGatewayIcon(serviceName), RosterList.truncateText(this.smallFont, screenWidth, networkName), this.smallFont));
			// Three outcomes, which the label switch below repeats. An unregistered non-nimbuzz
			// network shows message 174 with the hint off. A network in the fixed list shows the
			// entry field and hints. Any other network shows message 206.
			if((services == null || !services.containsKey(serviceName)) && !serviceName.equals("nimbuzz")) {
				this.showHint = false;
				this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short) 174, networkName), this.mainFont));
			}
			else if(isKnownService()) {
				String[] statusArgs = new String[]{UiHelper.getStatusText(networkName), networkName};
				this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short) 173, statusArgs), this.mainFont));
				String fieldLabel = UiHelper.getStatusText(networkName) + ":";
				// The label is the status text after its first space, plus ':'. "Your ID" gives
				// "ID:", and text with no space is kept whole because indexOf returns -1.
				fieldLabel = fieldLabel.substring(UiHelper.getStatusText(networkName).indexOf(" ") + 1);
				Font fieldFont = this.mainFont;
				this.jidField = new TextField(0, 20, 4, 0, 2, 2, this, fieldFont, 524288, 50, fieldLabel);
				this.addItem(this.jidField);
				String accountHint = AppState.getString((short) 679, UiHelper.getAccountEmail(networkName));
				if(serviceName.equals("nimbuzz")) {
					// Only nimbuzz gets the extra line showing the app domain that onOk appends to
					// the id.
					this.addItem(new WrappedTextItem(0, 20, 8, 0, 2, 2, this, AppState.getString((short) 172, AppState.getDomainName()), this.mainFont));
					WrappedTextItem hintItem = new WrappedTextItem(0, 20, 8, 0, 2, 2, this, accountHint, this.mainFont);
					hintItem.color = 10066329;
					this.addItem(hintItem);
				}
				else {
					WrappedTextItem hintItem = new WrappedTextItem(2, 20, 8, 0, 2, 2, this, accountHint, this.mainFont);
					hintItem.color = 10066329;
					this.addItem(hintItem);
				}
			}
			else {
				this.showHint = false;
				this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short) 206, networkName), this.mainFont));
			}
			break;
		case 4:
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 520)));
			if(this.account != null) {
				Vector resources;
				if(this.account.rosterItem != null) {
					resources = this.account.rosterItem.getResources();
				}
				else {
					resources = null;
				}

				String statusText;
				// Status codes 3, 1 and 2 have their own strings; any other code uses string 217.
				if(this.account.statusCode == 3) {
					statusText = AppState.getString((short) 215);
				}
				else if(this.account.statusCode == 1) {
					statusText = AppState.getString((short) 218);
				}
				else if(this.account.statusCode == 2) {
					statusText = AppState.getString((short) 216);
				}
				else {
					statusText = AppState.getString((short) 217);
				}

				Font fieldFont = this.mainFont;
				String fieldLabel = AppState.getString((short) 175);
				this.passwordField = new TextField(0, 20, 4, 0, 2, 2, this, fieldFont, 524288, 100, fieldLabel);
				this.addItem(this.passwordField);
				if(this.account.name != null) {
					this.passwordField.updateDisplay(this.account.name);
				}

				// Resources are listed only when the contact has a roster item; an empty list
				// shows string 205.
				if(resources != null) {
					this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short) 199) + ":", this.smallFont));
					int resourceCount = resources.size();
					if(resourceCount == 0) {
						this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short) 205), this.mainFont));
					}
					else {
						for(int i = 0; i < resourceCount; ++i) {
							SearchWatcher resource = (SearchWatcher)resources.elementAt(i);
							String clientName;
							if(resource.isMatch("nimbuzz-mobile")) {
								clientName = AppState.getString((short) 210);
							}
							else if(resource.isMatch("nimbuzz-web")) {
								clientName = AppState.getString((short) 211);
							}
							else {
								clientName = resource.name;
							}

							String line = "- " + clientName + " (";
							String resourceStatus = "unknown";
							// A resource's state is worked out only for status codes 3 and 1;
							// otherwise the line ends in the literal "(unknown)".
							if(this.account.statusCode == 3 || this.account.statusCode == 1) {
								// Majors 2 and 7 are split further by minor value 2, 3 or 4, with
								// 208 for any other minor; major 3 maps to 207, and every other
								// major to 219.
								switch(resource.major) {
								case 2:
								case 7:
									if(resource.minor == 2) {
										resourceStatus = AppState.getString((short) 176);
									}
									else if(resource.minor == 3) {
										resourceStatus = AppState.getString((short) 190);
									}
									else if(resource.minor == 4) {
										resourceStatus = AppState.getString((short) 189);
									}
									else {
										resourceStatus = AppState.getString((short) 208);
									}
									break;
								case 3:
									resourceStatus = AppState.getString((short) 207);
									break;
								default:
									resourceStatus = AppState.getString((short) 219);
								}
							}

							WrappedTextItem resourceItem = new WrappedTextItem(0, 20, 4, 0, 2, 2, this, line + resourceStatus + ")", this.mainFont);
							this.addItem(resourceItem);
						}
					}
				}

				this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short) 184) + ":", this.smallFont));
				String displayJid;
				if(RosterItem.isTransportJid(this.account.jid)) {
					displayJid = this.account.jid.substring(0, this.account.jid.indexOf("@")).replace('%', '@');
				}
				else {
					displayJid = this.account.jid;
				}

				this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, displayJid, this.mainFont));
				this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short) 201) + ":", this.smallFont));
				this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, UiHelper.getNetworkName(this.account.network), this.mainFont));
				this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short) 192) + ":", this.smallFont));
				if(this.account.groups != null) {
					for(int i = 0; i < this.account.groups.length; ++i) {
						this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, "- " + this.account.groups[i], this.mainFont));
					}
				}
				else {
					this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short) 205), this.mainFont));
				}

				this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short) 524) + ":", this.smallFont));
				this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, statusText, this.mainFont));
				this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short) 362) + ":", this.smallFont));
				String presenceText = AppState.getString((short) 219);
				// The roster item's presence replaces the entry's own when present. Values 0 to 5
				// have strings, and anything else keeps the default 219.
				if(this.account.statusCode == 3 || this.account.statusCode == 1) {
					int presence = this.account.getPresence();
					if(this.account.rosterItem != null) {
						presence = this.account.rosterItem.getPresence();
					}

					switch(presence) {
					case 0:
						presenceText = AppState.getString((short) 219);
						break;
					case 1:
						presenceText = AppState.getString((short) 208);
						break;
					case 2:
						presenceText = AppState.getString((short) 176);
						break;
					case 3:
						presenceText = AppState.getString((short) 190);
						break;
					case 4:
						presenceText = AppState.getString((short) 189);
						break;
					case 5:
						presenceText = AppState.getString((short) 207);
					}
				}

				WrappedTextItem presenceItem = new WrappedTextItem(0, 20, 4, 0, 2, 2, this, presenceText, this.mainFont);
				this.addItem(presenceItem);
			}
			break;
		case 5:
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 525)));
			this.sent = false;
			this.accountChoices = AppState.getAccountList(false);
			if(this.accountChoices != null) {
				int k = 0;
				this.selectList = new SelectList(screenWidth, this.viewHeight, 4, this, 1, this.mainFont);
				this.addItem(this.selectList);
				this.selectList.setHeader(AppState.getString((short) 212, this.account.getName()), this.mainFont);

				// keep only other nimbuzz accounts
				while(k < this.accountChoices.size()) {
					RosterEntry entry1 = (RosterEntry)this.accountChoices.elementAt(k);
					// k moves on only when an entry is kept, because removeElementAt shifts the
					// next element into slot k.
					if(!entry1.equals(this.account) && entry1.network.compareTo("nimbuzz") == 0) {
						++k;
					}
					else {
						this.accountChoices.removeElementAt(k);
					}
				}

				String[] labels2 = new String[this.accountChoices.size()];
				int count3 = this.accountChoices.size();

				for(int p = 0; p < count3; ++p) {
					labels2[p] = ((RosterEntry)this.accountChoices.elementAt(p)).getName();
				}

				this.selectList.setItems(labels2);
			}
			else {
				this.showHint = false;
			}
			break;
		case 6:
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 521)));
			this.selectList = new SelectList(screenWidth, this.viewHeight, 4, this, 1, this.mainFont);
			this.addItem(this.selectList);
			this.selectList.setHeader(AppState.getString((short) 187, this.account.getName()), this.mainFont);
			String[] labels1 = new String[this.accounts.length];

			for(int j = 0; j < this.accounts.length; ++j) {
				// Labels show both name and jid, for example "Ann (ann@host)". The first row
				// starts selected.
				labels1[j] = this.accounts[j].getName() + " (" + this.accounts[j].jid + ")";
			}

			this.selectList.setItems(labels1);
			this.selectList.selectFirst(true);
			break;
		case 7: {
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 519)));
			String header = AppState.getString((short) 180);
			String emptyText = AppState.getString((short) 791);
			this.loadAccounts(0);
			this.showList(header, emptyText);
			break;
		}
		case 8:
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 519)));
			this.accountChoices = AppState.getAccountList(false);
			if(this.accountChoices != null) {
				// Only online entries that RosterList.filterOnline passes for the "groupchat-v1"
				// feature stay. When none are left, no list is added.
				this.accountChoices = RosterList.filterOnline(this.accountChoices, true, new String[]{"groupchat-v1"}, true);
				int count1 = this.accountChoices.size();
				if(count1 > 0) {
					String[] labels = new String[count1];

					for(int q = 0; q < count1; ++q) {
						RosterEntry entry = (RosterEntry)this.accountChoices.elementAt(q);
						labels[q] = entry.getName();
						// Entries from other networks get the network's display name appended, so
						// the same name on two networks can be told apart.
						if(!entry.network.equals("nimbuzz")) {
							labels[q] = entry.getName() + " (" + UiHelper.getNetworkName(entry.network) + ")";
						}
					}

					this.selectList = new SelectList(screenWidth, this.viewHeight, 4, this, 1, this.mainFont);
					this.addItem(this.selectList);
					this.selectList.setHeader(AppState.getString((short) 178), this.mainFont);
					this.selectList.setItems(labels);
				}
			}
			else {
				this.showHint = false;
			}
			break;
		case 10:
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 522)));
			// With no accounts, only message 204 is shown; otherwise a heading and one line per
			// name.
			if(this.accounts == null || this.accounts.length <= 0) {
				this.addItem(new WrappedTextItem(0, 20, 8, 0, 2, 2, this, AppState.getString((short) 204), this.mainFont));
				break;
			}

			this.addItem(new WrappedTextItem(0, 20, 8, 4, 2, 2, this, AppState.getString((short) 191), this.mainFont));

			for(int i = 0; i < this.accounts.length; ++i) {
				this.addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, this.accounts[i].getName(), this.mainFont));
			}
			break;
		case 11:
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 519)));
			String[] labels3 = new String[this.accounts.length];

			for(int count2 = 0; count2 < this.accounts.length; ++count2) {
				labels3[count2] = this.accounts[count2].getName();
			}

			this.selectList = new SelectList(screenWidth, this.viewHeight, 4, this, 1, this.mainFont);
			this.addItem(this.selectList);
			this.selectList.setHeader(AppState.getString((short) 197), this.mainFont);
			this.selectList.setItems(labels3);
			break;
		case 13:
		case 15:
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 518)));
			Vector rows = (Vector)this.data;
			this.contactList = new SelectList(screenWidth, this.viewHeight, 4, this, 3, this.mainFont);
			this.addItem(this.contactList);
			String[] rowLabels = new String[rows.size()];

			for(int i = 0; i < rows.size(); ++i) {
				// Each row is a String array whose element 1 is the label shown.
				rowLabels[i] = ((String[])rows.elementAt(i))[1];
			}

			this.contactList.setItems(rowLabels);
			break;
		case 17: {
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 519)));
			String header = AppState.getString((short) 179);
			String emptyText = AppState.getString((short) 398);
			this.loadAccounts(1);
			this.showList(header, emptyText);
			break;
		}
		case 18: {
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 519)));
			String header = AppState.getString((short) 181);
			String emptyText = AppState.getString((short) 398);
			this.loadAccounts(1);
			this.showList(header, emptyText);
			break;
		}
		case 19: {
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 519)));
			String header = AppState.getString((short) 182);
			String emptyText = AppState.getString((short) 791);
			this.loadAccounts(2);
			this.showList(header, emptyText);
			break;
		}
		case 20:
			this.setTitle(RosterList.truncateText(this.smallFont, screenWidth, AppState.getString((short) 644)));
			rosterScreen = new ContactListView(this, this.mainFont);
			String listHeader = AppState.getString((short) 645);
			rosterScreen.setHeader(listHeader, this.mainFont);
			if(this.data != null) {
				rosterScreen.setItems((Vector)this.data);
			}

			this.addItem(rosterScreen);
			// Every contact starts checked, so confirming at once imports them all.
			rosterScreen.checkAll();
		}

		String label;
		switch(this.mode) {
		case 1:
			this.setLeftLabel(AppState.getString((short) 1));
			label = AppState.getString((short) 18);
			break;
		case 2:
			label = AppState.getString((short) 8);
			break;
		case 3:
			if((services == null || !services.containsKey(serviceName)) && !serviceName.equals("nimbuzz")) {
				this.setRightLabel(AppState.getString((short) 41));
				this.setLeftLabel(AppState.getString((short) 68));
				return;
			}

			if(isKnownService()) {
				this.setRightLabel(AppState.getString((short) 6));
				this.setLeftLabel(AppState.getString((short) 42));
				return;
			}

			label = AppState.getString((short) 6);
			break;
		case 4:
			this.setRightLabel(AppState.getString((short) 8));
			this.setLeftLabel(AppState.getString((short) 42));
			return;
		case 5:
			this.setRightLabel(AppState.getString((short) 8));
			this.setLeftLabel(AppState.getString((short) 42));
			return;
		case 6:
			this.setRightLabel(AppState.getString((short) 8));
			this.setLeftLabel(AppState.getString((short) 42));
			return;
		case 7:
			this.setRightLabel(AppState.getString((short) 8));
			// A left label appears only when there is something to choose, matching onOk, which
			// ignores an empty list.
			if(this.accountChoices != null && !this.accountChoices.isEmpty()) {
				this.setLeftLabel(AppState.getString((short) 40));
			}
			else {
				this.setLeftLabel((String)null);
			}

			return;
		case 8:
			this.setRightLabel(AppState.getString((short) 8));
			this.setLeftLabel(AppState.getString((short) 42));
			return;
		case 10:
			this.setLeftLabel(AppState.getString((short) 42));
			return;
		case 11:
			this.setRightLabel(AppState.getString((short) 8));
			this.setLeftLabel(AppState.getString((short) 42));
		case 9:
		case 12:
		case 14:
		case 16:
		default:
			return;
		case 13:
		case 15:
			label = AppState.getString((short) 6);
			break;
		case 17:
		case 18:
		case 19:
			this.setRightLabel(AppState.getString((short) 6));
			if(this.accountChoices != null && !this.accountChoices.isEmpty()) {
				this.setLeftLabel(AppState.getString((short) 40));
			}
			else {
				this.setLeftLabel((String)null);
			}

			return;
		case 20:
			// Menu command ids 1 to 4 are the values onShow reads back from textX: check all,
			// uncheck all, save names, cancel. Only cancel stays enabled when there is no data.
			T9InputItem[] items = new T9InputItem[4];
			boolean hasData = this.data != null;
			items[0] = new T9InputItem(1, AppState.getString((short) 50), null, hasData, false);
			items[1] = new T9InputItem(2, AppState.getString((short) 19), null, hasData, false);
			items[2] = new T9InputItem(3, AppState.getString((short) 646), null, hasData, false);
			items[3] = new T9InputItem(4, AppState.getString((short) 6), null, true, false);
			this.setItems(items);
			this.setLeftLabel(AppState.getString((short) 38));
			label = null;
			if(hasData) {
				label = AppState.getString((short) 2);
			}
		}

		this.setRightLabel(label);
	}

	/**
	 * Shows the entries as a selectable list with the given header, or the empty message centred
	 * at half the screen width with the hint turned off. accountChoices being null counts as
	 * empty.
	 */
	private void showList(String title, String emptyMessage) {
		if(this.accountChoices != null && !this.accountChoices.isEmpty()) {
			int count = this.accountChoices.size();
			String[] choiceLabels = new String[count];
			this.selectList = new SelectList(screenWidth, this.viewHeight, 4, this, 1, this.mainFont);
			this.addItem(this.selectList);
			this.selectList.setHeader(title, this.mainFont);

			for(int i = 0; i < count; ++i) {
				RosterEntry entry = (RosterEntry)this.accountChoices.elementAt(i);
				choiceLabels[i] = entry.getName();
				if(!entry.network.equals("nimbuzz")) {
					choiceLabels[i] = choiceLabels[i] + " (" + UiHelper.getNetworkName(entry.network) + ")";
				}
			}

			this.selectList.setItems(choiceLabels);
		}
		else {
			// The vertical offset is twice the font height.
			this.addItem(new WrappedTextItem(BaseScreen.getScreenWidth() / 2, 65, this.mainFont.getHeight() << 1, 0, 0, 0, this, emptyMessage, this.mainFont));
			this.showHint = false;
		}
	}

	/**
	 * Filter 0 reads getAccountList(true) and keeps reachable entries. Filter 1 keeps entries
	 * needing approval, and filter 2 keeps reachable ones, both from getAccountList(false). Any
	 * other value leaves an empty vector, and an empty or null source leaves accountChoices null.
	 * Null elements are skipped.
	 */
	private void loadAccounts(int accountTypeFilter) {
		this.accountChoices = null;
		boolean includeAll = false;
		if(accountTypeFilter == 0) {
			includeAll = true;
		}

		Vector accountList = AppState.getAccountList(includeAll);
		if(accountList != null && accountList.size() > 0) {
			this.accountChoices = new Vector();
			int accountCount = accountList.size();
			Enumeration accountEnum = accountList.elements();

			for(int i = 0; i < accountCount; ++i) {
				RosterEntry rosterEntry = (RosterEntry)accountEnum.nextElement();
				if(rosterEntry != null) {
					if(accountTypeFilter == 1 && rosterEntry.needsApproval()) {
						this.accountChoices.addElement(rosterEntry);
					}
					else if((accountTypeFilter == 0 || accountTypeFilter == 2) && rosterEntry.isReachable()) {
						this.accountChoices.addElement(rosterEntry);
					}
				}
			}
		}

	}

	/**
	 * Mode 5 hides the alert once invites were sent; every other case pops one screen.
	 */
	public final void onRefresh(int listType) {
		switch(this.mode) {
		case 5:
			if(this.sent) {
				this.display.hideAlert();
				return;
			}

			this.display.popScreen();
			return;
		default:
			this.display.popScreen();
		}
	}

	public final void onNavigate(int i) {
		// Only navigation codes 2 and 3 act; mode 14 hides the alert instead of popping.
		if(i == 2 || i == 3) {
			switch(this.mode) {
			case 5:
				if(this.sent) {
					this.display.hideAlert();
				}
				else {
					this.display.popScreen();
				}

				return;
			case 14:
				this.display.hideAlert();
				return;
			default:
				this.display.popScreen();
			}
		}
	}

	public final void onShow(T9InputItem item) {
		// The item's textX holds the command id set in the mode 20 menu built by onRefresh.
		int command = item.textX;
		if(command == 4) {
			this.display.hideAlert();
			TransactionManager.getInstance().cancel();
		}
		else {
			if(command == 2) {
				rosterScreen.uncheckAll();
			}
			else if(command == 1) {
				rosterScreen.checkAll();
			}
			else if(command == 3) {
				// Saves the jids of every listed contact, checked or not, commits them, then
				// closes and cancels the transaction.
				Vector items = ContactListView.getItems();
				String[] names = new String[items.size()];
				Enumeration itemEnum = items.elements();

				for(int i = 0; itemEnum.hasMoreElements(); ++i) {
					names[i] = ((RosterItem)itemEnum.nextElement()).getJid();
				}

				AppState.setSelectedNames(names);
				AppState.commitChanges();
				this.display.hideAlert();
				TransactionManager.getInstance().cancel();
			}

		}
	}

	/**
	 * Every constructor ends here or in a sibling that stores its inputs first and then calls
	 * updateCommands and finishTransition, so fields those two read are set before they run.
	 */
	private AccountWizardScreen(int mode, RosterEntry account, RosterEntry[] accounts, AppController parentController, boolean fromRoster) {
		this.mode = mode;
		this.account = account;
		this.accounts = accounts;
		this.parentController = parentController;
		this.fromRoster = fromRoster;
		this.updateCommands();
		this.finishTransition();
	}

	public AccountWizardScreen(int oper, Object data) {
		this.mode = oper;
		this.data = data;
		this.updateCommands();
		this.finishTransition();
	}

	public AccountWizardScreen(int mode, int actionCode) {
		this.mode = mode;
		this.actionCode = actionCode;
		this.updateCommands();
		this.finishTransition();
	}

	public AccountWizardScreen(int mode, RosterEntry account, AppController parentController, int returnMode) {
		this(mode, account, parentController);
		// returnMode is set after delegation, which is fine because neither setup call reads it.
		this.returnMode = returnMode;
	}

	public AccountWizardScreen(int mode, RosterEntry account, RosterEntry[] accounts, AppController parentController) {
		this(mode, account, accounts, parentController, false);
	}

	public AccountWizardScreen(int mode, RosterEntry account, AppController parentController, boolean fromRoster) {
		this(mode, account, (RosterEntry[])null, parentController, fromRoster);
	}

	private AccountWizardScreen(int mode, RosterEntry account, AppController parentController) {
		this(mode, account, (RosterEntry[])null, parentController);
	}

	/**
	 * Adds one item and one network key together, keeping row indexes and serviceNames in step for
	 * onFinish.
	 */
	private void addServiceItem(String network, int anchor) {
		String name = UiHelper.getNetworkName(network);
		this.serviceItem = new ToggleItem(0, 20, anchor, 0, 2, 2, this, this.mainFont, UiHelper.getGatewayIcon(network), null, null, name);
		this.addItem(this.serviceItem);
		this.serviceItem = null;
		this.serviceNames.addElement(network);
	}

	/**
	 * Typed digits move focus to the index RosterList.findIndexByPrefix returns for the list's
	 * numbered labels and repaint; -1 leaves focus as it was.
	 */
	public final synchronized void onInput(String numericInput) {
		if(this.selectList != null) {
			String[] labels = this.selectList.getNumberedLabels();
			if(labels != null) {
				int index = RosterList.findIndexByPrefix(labels, numericInput);
				if(index != -1) {
					this.selectList.focusIndex = index;
					this.selectList.scrollToFocus();
					AppController.repaintCanvas();
				}
			}
		}

	}

	/**
	 * Gives back the popup's height to the view; the reverse of onConfirm, so each confirm needs a
	 * matching dismiss to keep viewHeight balanced.
	 */
	public final synchronized void onDismiss() {
		this.viewHeight += this.popup.getBottomPosition();
		if(this.selectList != null) {
			this.selectList.isItemVisible(this.viewHeight);
			this.selectList.skipItem(0);
			this.selectList.scrollToFocus();
		}

	}

	public final synchronized void onConfirm() {
		this.viewHeight -= this.popup.getBottomPosition();
		if(this.selectList != null) {
			this.selectList.isItemVisible(this.viewHeight);
		}

	}

	/**
	 * True only for the eight fixed network keys. serviceName must already be set, since equals is
	 * called on it.
	 */
	private static boolean isKnownService() {
		return !serviceName.equals("nimbuzz") && !serviceName.equals("yahoo") && !serviceName.equals("live") && !serviceName.equals("gtalk") && !serviceName.equals("icq") && !serviceName.equals("aim") && !serviceName.equals("myspace") && !serviceName.equals("skype")?false:true;
	}

	/**
	 * Modes that show a select list get a visible T9 popup bar; every other mode hides an existing
	 * popup and creates none.
	 */
	private void updateCommands() {
		switch(this.mode) {
		case 5:
		case 6:
		case 7:
		case 8:
		case 11:
		case 17:
		case 18:
		case 19:
			this.popup = new T9InputItem(1, this.mainFont, this.bottomBarHeight, this);
			this.popup.setVisible(true);
			return;
		case 9:
		case 10:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		default:
			if(this.popup != null) {
				this.popup.setVisible(false);
			}

			return;
		}
	}

	/**
	 * Modes with a list report that list's maximum scroll; when the list was not built, the base
	 * height is used.
	 */
	protected final int getContentHeight() {
		int superHeight = super.getContentHeight();
		switch(this.mode) {
		case 1:
		case 5:
		case 6:
		case 7:
		case 8:
		case 11:
			if(this.selectList != null) {
				return this.selectList.getMaxScroll();
			}
			break;
		case 13:
		case 15:
			if(this.contactList != null) {
				return this.contactList.getMaxScroll();
			}
			break;
		case 20:
			if(rosterScreen != null) {
				return rosterScreen.getMaxScroll();
			}
			break;
		default:
			return superHeight;
		}

		return superHeight;
	}

	/**
	 * Uses the same mode-to-list choice as getContentHeight, so the offset and the height always
	 * come from the same list.
	 */
	protected final int getScrollOffset() {
		int superOffset = super.getScrollOffset();
		switch(this.mode) {
		case 1:
		case 5:
		case 6:
		case 7:
		case 8:
		case 11:
			if(this.selectList != null) {
				return this.selectList.getScrollY();
			}
			break;
		case 13:
		case 15:
			if(this.contactList != null) {
				return this.contactList.getScrollY();
			}
			break;
		case 20:
			if(rosterScreen != null) {
				return rosterScreen.getScrollY();
			}
			break;
		default:
			return superOffset;
		}

		return superOffset;
	}

	public final void onError(Exception e) {
		// Only a SecurityException shows the wait message for string 249; other errors are
		// ignored.
		if(e instanceof SecurityException) {
			this.display.showWait(AppState.getString((short) 249), false, false);
		}

	}

	public final void onCancel(int i) {
		switch(this.mode) {
		case 1:
			this.display.popScreen();
			AppState.getSettings().setActionListener((ActionListener)null);
		default:
			this.display.popScreen();
			return;
		// Mode 5 closes the same way as on back; modes 17 to 19 ignore cancel.
		case 5:
			if(this.sent) {
				this.display.hideAlert();
			}
			else {
				this.display.popScreen();
			}
			break;
		case 17:
		case 18:
		case 19:
			break;
		}

	}

	/**
	 * Sets the hint for the new mode: off for modes 1 and 10, on for mode 20 only when data
	 * exists, and on for all others. onRefresh may still turn it off.
	 */
	private void finishTransition() {
		switch(this.mode) {
		case 1:
		case 10:
			this.showHint = false;
			break;
		case 20:
			boolean hasData;
			if(this.data != null) {
				hasData = true;
			}
			else {
				hasData = false;
			}

			this.showHint = hasData;
			break;
		default:
			this.showHint = true;
		}

	}

	/**
	 * Result of the mode 17 file browser. The browser is popped first, then a form is opened with
	 * the chosen items, a flag for list type 3, the selected accounts and actionCode.
	 */
	public final void onList(int type, Vector result) {
		this.display.popScreen();
		if(this.mode == 17) {
			boolean isType3;
			if(type == 3) {
				isType3 = true;
			}
			else {
				isType3 = false;
			}

			this.display.showFormWithItems(0, result, isType3, this.getSelectedAccounts(), this.actionCode);
		}

	}

	/**
	 * Maps the true selection flags to their accountChoices entries in list order. It assumes
	 * accountChoices still matches the labels the list was built from.
	 */
	private RosterEntry[] getSelectedAccounts() {
		boolean[] selected = this.selectList.selected3;
		RosterEntry[] selectedAccounts = new RosterEntry[this.selectList.countSelected()];
		int resultIndex = 0;

		for(int i = 0; i < selected.length; ++i) {
			if(selected[i]) {
				selectedAccounts[resultIndex] = (RosterEntry)this.accountChoices.elementAt(i);
				++resultIndex;
			}
		}

		return selectedAccounts;
	}

	public final int getMode() {
		return this.mode;
	}

	public final boolean handleKey(int keyCode, int modifiers) {
		return false;
	}
}
