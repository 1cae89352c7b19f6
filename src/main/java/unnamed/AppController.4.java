package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

public final class AppController implements Listener, ScreenListener, CommandListener, UserInputHandler, Cancellable {
	private static ServerConnectionController serverConnection;
	private static int timeoutSeconds = 60;
	private static int retryCount;
	private static Nimbuzz app;
	private static ChatController cpHolder;
	private static BaseScreen currentScreen;
	private static BaseScreen currentScreen2;
	private static AccountScreen alertScreen;
	private static ContactListScreen2 alertScreen2;
	private static RosterScreen formScreen;
	private static RoomListScreen menuScreen;
	private static UiHelper deviceInfo;
	private static AppState appState;
	private static boolean active;
	private static ChatController cpHolder2;
	private static ChatRequest connectionHandler;
	private static AppController instance;
	private static MainCanvas canvas;
	private static Display display;
	private static short connectState;
	private static Suggestion[] suggestions;
	private static boolean syncRequested;
	private static boolean alertPending;
	private static short lastAction;
	private static String pendingArg1;
	private static String lastError;
	private static boolean bookmarksReady;

	public static FileManagerScreen currentSender;
	public static Vector ignored;
	public static boolean exitRequested;
	public static int hFlag;
	public static int[] flagsArray;
	public static boolean audioEnabled;
	public static boolean connected2;
	public static boolean flagT;

	private ScreenHistory listener;
	private EventEditForm alertForm;
	private RosterItem currentRosterItem;
	private Timer timer;
	private BaseScreen activeScreen;
	private FileBrowser activityTimer;
	private boolean uploadPending;
	private boolean connected;
	private boolean amrSupported;
	private boolean authorized;
	private int pendingCommand;
	public String folderName;
	public String audioExtension;
	public String linkUrl;
	public boolean snapshotSupported;
	public String password;
	public String audioMimeType;
	public String platformName;
	public long startTime;
	public boolean connecting;

	/**
	 * Returns a copy of the list sorted in descending order of the parsed date fields,
	 * or null if the list is null or empty.
	 */
	public static Vector sortByDate(Vector vector) {
		int count = 0;
		if (vector != null) {
			count = vector.size();
		}
		if (vector != null && count > 0) {
			Vector sorted = new Vector(count);
			Enumeration enumeration = vector.elements();
			for (int n = 0; n < count; n++) {
				AppController item = (AppController) enumeration.nextElement();
				if (sorted.size() != 0) {
					boolean inserted = false;
					int size = sorted.size();
					for (int pos = 0; pos < size; pos++) {
						AppController other = (AppController) sorted.elementAt(pos);
						int[] date = RosterList.parseDate(item.audioExtension, item.audioMimeType);
						int[] otherDate = RosterList.parseDate(other.audioExtension, other.audioMimeType);
						int cmp;
						// Fields are compared in the order 2, 1, 0, 3, 4
						if (date != null && otherDate != null) {
							if (date[2] != otherDate[2]) {
								cmp = date[2] < otherDate[2] ? -1 : 1;
							} else if (date[1] != otherDate[1]) {
								cmp = date[1] < otherDate[1] ? -1 : 1;
							} else if (date[0] != otherDate[0]) {
								cmp = date[0] < otherDate[0] ? -1 : 1;
							} else if (date[3] != otherDate[3]) {
								cmp = date[3] < otherDate[3] ? -1 : 1;
							} else if (date[4] != otherDate[4]) {
								cmp = date[4] < otherDate[4] ? -1 : 1;
							} else {
								cmp = 0;
							}
						} else {
							cmp = 0;
						}
						if (cmp >= 0) {
							inserted = true;
							sorted.insertElementAt(item, pos);
							break;
						}
					}
					if (!inserted) {
						sorted.addElement(item);
					}
				} else {
					sorted.addElement(item);
				}
			}
			return sorted;
		}
		return null;
	}

	/**
	 * Handles avatar and in-band file transfer iqs.
	 */
	public boolean handleFileTransferIq(IqStanza iq, int flag) {
		int op = -1;
		String id = iq.getAttribute("id");
		boolean handled = false;

		if (id.equals("NAvatReq")) {
			op = 1;
		} else if (id.equals("NAvatChckU")) {
			op = 2;
		} else if (iq.getChild("si") != null) {
			op = 3;
			if (iq.getChild("si").getChild("file") == null) {
				op = -1;
			}
		} else if (iq.getChild("open") != null) {
			op = 4;
		} else if (iq.getChild("data") != null) {
			op = 5;
		} else if (iq.getChild("close") != null) {
			op = 6;
		}
		handled = (op != -1);

		switch (flag) {
		case 2:
		case 3:
			switch (op) {
			case 1:
			case 2: {
				boolean isAvCheck = false;
				if (op == 2) {
					isAvCheck = true;
				}
				Message NAvatReplytag = iq.getChild("avatar");
				if (NAvatReplytag != null) {
					String sid = NAvatReplytag.getAttribute("sid");
					String jid = NAvatReplytag.getAttribute("jid");
					String md5 = NAvatReplytag.getAttribute("md5");
					appState.onAvatarInfo(sid, jid, md5);
				}
				if (isAvCheck) {
					appState.closeSession();
				}
				break;
			}
			case 3: {
				dispatch(createRoomPresence(iq.getAttribute("id"), iq.getAttribute("from")));
				Message si = iq.getChild("si");
				if (si != null) {
					String sid = si.getAttribute("id");
					Message f = si.getChild("file");
					if (f != null && sid != null) {
						int fSize;
						try {
							fSize = Integer.parseInt(f.getAttribute("size"));
						} catch (Exception e) {
							fSize = 0;
						}
						appState.onFileOffer(sid, fSize);
					}
				}
				break;
			}
			case 4: {
				sendRoomPresence(iq.getAttribute("id"), iq.getAttribute("from"));
				Message open = iq.getChild("open");
				if (open != null) {
					String sid = open.getAttribute("sid");
					int bs;
					try {
						bs = Integer.parseInt(open.getAttribute("block-size"));
					} catch (Exception e) {
						bs = 0;
					}
					appState.onStreamOpen(sid, bs);
				}
				break;
			}
			case 5: {
				Message data = iq.getChild("data");
				if (data != null) {
					String sid = data.getAttribute("sid");
					appState.onStreamData(sid, data.getText());
					sendRoomPresence(iq.getAttribute("id"), iq.getAttribute("from"));
				}
				break;
			}
			case 6: {
				sendRoomPresence(iq.getAttribute("id"), iq.getAttribute("from"));
				Message closeMessage = iq.getChild("close");
				if (closeMessage != null) {
					String sid = closeMessage.getAttribute("sid");
					if (appState.hasStream(sid)) {
						String jid = appState.getStreamJid(sid);
						if (jid != null) {
							if (AppState.getOwnJid().compareTo(jid) == 0) {
								AppState.getCurrentUser().setAvatar(appState.getAvatar(jid));
							}
							repaintCanvas();
						}
					}
				}
				// The result iq was already sent above
				appState.closeSession();
				AppState.setRefreshNeeded(true);
				AppState.refresh();
				break;
			}
			default:
				break;
			}
			break;
		case 4:
			appState.closeSession();
			break;
		default:
			break;
		}
		if (handled) {
			appState.processQueue();
		}
		return handled;
	}

	/**
	 * Open a user profile from a given jid or my own.
	 */
	public void openProfile(String jid, int accountType) {
		if (jid != null) {
			if (AppState.findContact(jid) == null) {
				currentRosterItem = new RosterItem(jid, null, null, "none", 8, null);
			} else {
				currentRosterItem = AppState.findContact(jid).item;
			}
		}

		// Show wait screen
		showWaitScreen(1, null, null, AppState.getString((short) 414), this);

		AppState.prepareProfileRequest();
		String sjid = AppState.getOwnJid();
		String from;
		if (jid == null) {
			from = sjid;
		} else {
			from = jid;
		}
		boolean isMine = from.equals(sjid);

		IqStanza iq = new IqStanza();
		// Distinguish between profile requests
		if (isMine && accountType != 4) {
			switch (accountType) {
			case 5:
				iq.setAttribute("id", "NPrflG");
				break;
			case 6:
				iq.setAttribute("id", "NPrflSG");
				break;
			case 7:
				iq.setAttribute("id", "NPrflWG");
				break;
			case 8:
				iq.setAttribute("id", "NPrflLG");
				break;
			case 9:
				iq.setAttribute("id", "NPrflGdn");
				break;
			default:
				break;
			}
		} else {
			switch (accountType) {
			case 2:
				iq.setAttribute("id", "NOthrPrflFS");
				break;
			case 3:
				iq.setAttribute("id", "NOthrPrflFR");
				break;
			case 4:
				iq.setAttribute("id", "NOthrPrflFCR");
				break;
			default:
				iq.setAttribute("id", "NOthrPrfl");
				break;
			}
		}
		iq.setAttribute("type", "get");
		iq.setAttribute("from", sjid);
		iq.setAttribute("to", from);
		Message profile = new Message("profile");
		profile.setAttribute("xmlns", "http://jabber.org/protocol/profile");
		iq.addChild(profile);
		// Send profile get request
		dispatch(iq);
	}

	/**
	 * Show profile data for a user.
	 */
	public void onProfileReceived(MessageStanza profile) {
		String[] pData = getFileInfo(profile, false);
		RosterItem item = null;
		if (AppState.findContact(profile.getAttribute("from")) != null) {
			item = AppState.findContact(profile.getAttribute("from")).item;
		}
		if (item == null) {
			item = new RosterItem(pData[3], null, null, "none", 8, null);
		}
		AppController cd = new AppController(0, item.getJid(), item.getName(), null, false);
		cd.platformName = pData[0];
		long time;
		if (pData[1] == null) {
			time = 0L;
		} else {
			try {
				time = Long.parseLong(pData[1]);
			} catch (NumberFormatException e) {
				time = 0L;
			}
		}
		cd.startTime = time;
		AppState.showProfile(6, cd, pData[2]);
		handleKey(3);
		if (alertScreen2 != null) {
			alertScreen2.onKeyClear();
		}
		if (currentScreen2 == alertScreen2) {
			alertScreen2.clearPopupStack();
		}
		setHFlag(true);
	}

	/**
	 * Builds a vCard out of a csv full profile message.
	 */
	public void onProfileUpdated(MessageStanza profile) {
		String[] pData = getFileInfo(profile, true);
		RosterItem item = null;
		if (AppState.findContact(profile.getAttribute("from")) != null) {
			item = AppState.findContact(profile.getAttribute("from")).item;
		}
		if (item == null) {
			item = new RosterItem(pData[3], null, null, "none", 8, null);
		}
		AppController cd = new AppController(0, item.getJid(), item.getName(), pData[5], false);
		cd.platformName = pData[0];
		long time;
		if (pData[4] == null) {
			time = 0L;
		} else {
			try {
				time = Long.parseLong(pData[4]);
			} catch (NumberFormatException e) {
				time = 0L;
			}
		}
		cd.startTime = time;
		AppState.showProfile(7, cd, "");

		handleKey(3);
		if (alertScreen2 != null) {
			alertScreen2.onKeyClear();
		}

		if (currentScreen2 == alertScreen2) {
			alertScreen2.clearPopupStack();
		}
		setHFlag(true);
	}

	/**
	 * Builds the reply to a server handshake challenge.
	 */
	public static Message buildHandshakeResponse(Message req) {
		String reqS = req.getText();
		Message result = new Message("hskresponse");
		result.setAttribute("xmlns", "nimbuzz:handshake");
		String tmp;
		try {
			tmp = new String(RosterList.hexToBytes(reqS), "iso-8859-1");
		} catch (UnsupportedEncodingException e1) {
			tmp = "";
		}
		String[] splitStr = AppState.split(tmp, ',');
		String s0;
		if (splitStr[0].indexOf("f28d6b") != -1) {
			String ranChallenge = AppState.replace(splitStr[0], "f28d6b", "");
			String challenge2;
			try {
				challenge2 = new String(RosterList.hexToBytes(splitStr[1]), "iso-8859-1");
			} catch (UnsupportedEncodingException e2) {
				challenge2 = "";
			}
			if (challenge2.indexOf("cbad65") != -1) {
				String challenge2Key = AppState.replace(challenge2, "cbad65", "");
				StringBuffer sb = new StringBuffer();
				sb.append(challenge2Key);
				sb.append("YOUR_HANDSHAKE_SECRET");
				sb.append(ranChallenge);
				Md5Digest digest = new Md5Digest(false, false, false, false, false);
				byte[] sbBytes;
				try {
					sbBytes = sb.toString().getBytes("iso-8859-1");
				} catch (UnsupportedEncodingException e4) {
					sbBytes = null;
				}
				digest.reset();
				digest.update(sbBytes);
				byte[] digestedBytes = new byte[16];
				digest.digest(digestedBytes, 0);
				String digestedStr;
				try {
					digestedStr = RosterList.bytesToHex(new String(digestedBytes, "iso-8859-1").getBytes("iso-8859-1"));
				} catch (UnsupportedEncodingException e5) {
					digestedStr = "";
				}
				byte[] digestedStrBytes;
				try {
					digestedStrBytes = digestedStr.getBytes("iso-8859-1");
				} catch (UnsupportedEncodingException e6) {
					digestedStrBytes = null;
				}
				Md5Digest digest2 = new Md5Digest(false, false, false, false, false);
				digest2.reset();
				digest2.update(digestedStrBytes);
				byte[] digestedStrBytes2 = new byte[16];
				digest2.digest(digestedStrBytes2, 0);
				String dStr;
				try {
					dStr = RosterList.bytesToHex(new String(digestedStrBytes2, "iso-8859-1").getBytes("iso-8859-1"));
				} catch (UnsupportedEncodingException e7) {
					dStr = digestedStr;
				}
				StringBuffer sb2 = new StringBuffer();
				sb2.append(ranChallenge);
				sb2.append(dStr);
				try {
					s0 = RosterList.bytesToHex(sb2.toString().getBytes("iso-8859-1"));
				} catch (UnsupportedEncodingException e) {
					s0 = null;
				}
			} else {
				s0 = null;
			}
		} else {
			s0 = null;
		}
		result.setText(s0);
		return result;
	}

	public static void setPushNotifications(boolean enable) {
		String from = AppState.getFullJid();

		IqStanza setPushNotes = new IqStanza();
		setPushNotes.setAttribute("id", "NNfbleConf");

		setPushNotes.setAttribute("type", "set");
		setPushNotes.setAttribute("from", from);
		setPushNotes.setAttribute("to", "proxy." + AppState.getDomain());
		String langCode = UiHelper.getLocaleCode();
		if (langCode != null && !langCode.equals("")) {
			setPushNotes.setAttribute("xml:lang", langCode);
		}

		Message notifications = new Message("notifications");
		notifications.setAttribute("xmlns", "nimbuzz:pns");
		notifications.setAttribute("enable", !enable ? "false" : "true");

		if (enable) {
			Message time = new Message("time");
			time.setText("0");
			notifications.addChild(time);
		}

		Message sms = new Message("type");
		sms.setText("sms");
		notifications.addChild(sms);
		setPushNotes.addChild(notifications);

		dispatch(setPushNotes);
	}

	/**
	 * Retrieves the list of files from the filestore
	 */
	public void requestFileStoreList(ScreenListener caller) {
		// Check if amr file is supported
		if (this.folderName.equals("voicemessage") && !amrSupported) {
			showWait(AppState.getString((short) 495), false, false);
			return;
		}
		showProgress(1, null, AppState.getString((short) 281), caller);
		AppState.getFileManager().setListener((ActionListener) alertScreen2);

		String folderName = this.folderName;
		IqStanza ff = new IqStanza();
		ff.setAttribute("type", "get");
		ff.setAttribute("id", "NFTStrFL");
		ff.setAttribute("to", "saf." + AppState.getDomain());
		Message files = new Message("list");
		files.setAttribute("xmlns", "nimbuzz:filestore");
		ff.addChild(files);
		Message type = new Message("type");
		type.setAttribute("name", folderName);
		// Do not add the "all" name. By default is always all.
		if (!"all".equals(folderName)) files.addChild(type);

		dispatch(ff);
	}

	/**
	 * Forwards a file from the filestore to a set of contacts.
	 */
	public static void forwardFiles(RosterEntry[] buddies, String msgId) {
		IqStanza ff = new IqStanza();
		ff.setAttribute("id", "NFTFwd");
		ff.setAttribute("type", "set");
		ff.setAttribute("to", "saf." + AppState.getDomain());

		Message unobtrusive = new Message("forward");
		unobtrusive.setAttribute("xmlns", "nimbuzz:filestore");
		unobtrusive.setAttribute("name", RosterList.escapeXml(msgId));
		ff.addChild(unobtrusive);

		for (int i = 0; i < buddies.length; i++) {
			Message forwardTo = new Message("to");
			forwardTo.setText(RosterList.escapeXml(buddies[i].jid));
			unobtrusive.addChild(forwardTo);
		}

		dispatch(ff);
	}

	/**
	 * Sends a group chat invitation to a list of users.
	 */
	public static void sendRoomInvite(String rid, String[] invites) {
		Message m = new MessageStanza();

		m.setAttribute("to", RosterList.escapeXml(rid) + "@" + "conference." + AppState.getDomain());

		Message x = new Message("x");
		x.setAttribute("xmlns", "http://jabber.org/protocol/muc#user");
		m.addChild(x);

		for (int i = 0; i < invites.length; i++) {
			Message invite = new Message("invite");
			invite.setAttribute("to", invites[i]);
			x.addChild(invite);
		}

		dispatch(m);
	}

	/**
	 * Sends a list of roster invite requests to a user.
	 */
	public static void sendRosterInvites(RosterEntry[] entries, RosterEntry buddy) {
		Message m = new MessageStanza();

		m.setAttribute("to", buddy.jid);
		Message x = new Message("x");
		m.addChild(x);
		x.setAttribute("xmlns", "http://jabber.org/protocol/rosterx");

		for (int i = 0; i < entries.length; i++) {
			Message invite = new Message("item");
			x.addChild(invite);

			invite.setAttribute("action", "add");
			invite.setAttribute("jid", entries[i].jid);
			invite.setAttribute("name", RosterList.escapeXml(entries[i].name));
		}
		dispatch(m);
	}

	public AppController(Nimbuzz app) {
		pendingCommand = -1;
		instance = this;
		AppController.app = app;
		display = Display.getDisplay(app);
		canvas = new MainCanvas(this);
		AppState.setController(this);
		cpHolder = new ChatController(false, false);
		deviceInfo = new UiHelper();
		appState = AppState.createInstance(this);
		platformName = System.getProperty("microedition.platform");
		try {
			new String("test".getBytes(), "UTF-8");
			active = true;
		} catch (UnsupportedEncodingException e) {
			active = false;
		}
		snapshotSupported = UiHelper.hasSnapshotSupport();
		authorized = UiHelper.supportsCapture();

		amrSupported = UiHelper.isMediaTypeSupported("audio/amr");
		if (amrSupported) {
			audioExtension = "amr";
			audioMimeType = "audio/amr";
		} else {
			if (UiHelper.isMediaTypeSupported("audio/midi")) {
				audioExtension = "mid";
				audioMimeType = "audio/midi";
			} else {
				audioExtension = null;
			}
		}
	}

	public void onSyncComplete(Vector rosterItems, Vector invites) {
		if (rosterItems != null) {
			AppState.storeContacts(rosterItems);
		}
		if (invites != null) {
			AppState.storeInvites(invites);
			AppState.notifyInvites(invites);
		}
		this.resetPending();

		if (!syncRequested) {
			if (!bookmarksReady) {
				showContactList(false);
				TransactionManager.getInstance().cancel();
				return;
			}
			bookmarksReady = false;
			alertPending = true;
			pendingArg1 = AppState.getString((short) 634);
			// Show Popup for invitations received
			if (invites != null && invites.size() != 0) {
				String msg = AppState.formatString((short) 636, String.valueOf(AppState.getInvites().size()));
				lastAction = 7;
				lastError = msg;
			} else {
				alertPending = false;
				TransactionManager.getInstance().cancel();
			}
			if (alertPending && currentScreen2 instanceof ContactListScreen2) {
				flushPendingAlert();
			}
		} else {
			if (bookmarksReady) {
				bookmarksReady = false;
			}
			syncRequested = false;

			if (invites != null && invites.size() != 0) {
				String msg2 = AppState.formatString((short) 636, String.valueOf(invites.size()));
				queueCommand((short) 9, AppState.getString((short) 644), msg2);
			} else {
				queueCommand((short) 8, AppState.getString((short) 644), AppState.getString((short) 668));
			}
		}
	}

	public void finishSync() {
		resetPending();
		AppState.restoreStatus();
		if (syncRequested) {
			if (bookmarksReady) {
				bookmarksReady = false;
			}
			syncRequested = false;
			queueCommand((short) 8, AppState.getString((short) 644), AppState.getString((short) 668));
		} else {
			if (!bookmarksReady) {
				TransactionManager.getInstance().cancel();
			} else {
				bookmarksReady = false;
			}
		}
		TransactionManager.getInstance().acknowledgeType(3);
		TransactionManager.getInstance().acknowledgeType(5);
	}

	/**
	 * Called after discovery of server suggestions.
	 * Starts an update/add roster iq.
	 */
	public void onSuggestions(Suggestion[] suggestions) {
		AppController.suggestions = suggestions;
		switch (connectState) {
		case 1:
			if ((suggestions == null) || (suggestions.length == 0)) {
				if (!TransactionManager.getInstance().isSendingType3(3)) {
					TransactionManager.getInstance().enqueue("NONE", -1, 5);
				} else {
					finishSync();
				}
				if (!TransactionManager.getInstance().isBusy() || TransactionManager.getInstance().isSendingType3(3)) {
					closeWaitScreen(false);
				}
				return;
			}

			storeSuggestions(suggestions);
			AppState.prepareSuggestions();

			final String acc = AppState.getFullJid();
			if (200 <= suggestions.length) {
				// Get first chunk of suggestions
				UiHelper.mode = 1;
				Suggestion[] suggestionChunk = new Suggestion[200];
				System.arraycopy(suggestions, 0, suggestionChunk, 0, 200);
				int i = 0;
				IqStanza iq = buildSuggestionIq(acc, suggestionChunk);
				dispatch(iq);
				// Send the other chunks of 200 suggestions
				for (i = 200; i < suggestions.length; i += 200) {
					UiHelper.mode++;
					int length = 200;
					if ((i + 200) >= suggestions.length) {
						length = suggestions.length - i;
					}
					suggestionChunk = new Suggestion[length];
					System.arraycopy(suggestions, i, suggestionChunk, 0, length);
					iq = buildSuggestionUpdateIq(acc, suggestionChunk, null);
					if (iq != null) {
						dispatch(iq);
					}
				}
			} else {
				IqStanza iq = buildSuggestionIq(acc, suggestions);
				dispatch(iq);
			}
			break;
		case 2: {
			storeSuggestions(suggestions);
			Vector nickNames = AppState.getNickNames(suggestions);
			IqStanza iq = buildSuggestionUpdateIq(AppState.getFullJid(), suggestions, nickNames);
			if (iq == null) {
				IqStanza fallback = buildEmptySuggestionIq(AppState.getFullJid());
				AppState.restoreStatus();
				dispatch(fallback);
			} else {
				dispatch(iq);
			}
			break;
		}
		default:
			break;
		}
		connectState = -1;
	}

	/**
	 * Centralized handler for all abort actions.
	 */
	public void onCancel(int action) {
		resetPending();
		switch (action) {
		case 1:
			connecting = true;
			AppState.getFileManager().setListener((ActionListener) null);
			break;
		case 7:
			if (connectState != -1 && connectState == 3) {
				TransactionManager.getInstance().cancel();
				resetPending();
				connectState = -1;
				return;
			}
			break;
		case 9:
			Nimbuzz.terminate();
			return;
		case 14:
			TransactionManager.getInstance().cancel();
			return;
		case 38:
			closeWaitScreen(false);
			// Restore the previous screen
			listener.goBack();
			listener.showCurrent();
			clearLoadedScreen();
			return;
		case 46:
			cancelUpload();
			return;
		case 59:
			if (activityTimer != null && !activityTimer.isDone()) {
				activityTimer.cancel();
				return;
			}
			break;
		case 61:
			closeWaitScreen(false);
			return;
		case 63:
			if (activityTimer != null) {
				activityTimer.stop();
			}
			showDialog(62, (ScreenListener) this);
			return;
		default:
			break;
		}
	}

	/**
	 * Screen navigation from custom phone buttons.
	 */
	public void onNavigate(int key) {
		switch (key) {
		case 2:
		case 3:
		case 40:
			resetPending();
			return;
		case 7:
			if (connectState != -1 && connectState == 3) {
				showWaitScreen(38, null, null, AppState.getString((short) 292), this);
				new FileBrowser(this).start();
				return;
			}
			break;
		case 9:
			resetPending();
			exitRequested = false;
			AppState.resumeSession();
			break;
		case 14:
		case 17: {
			boolean isProxy = false;
			try {
				if (Nimbuzz.canOpenUrls()) {
					if (password != null) {
						Nimbuzz.getInstance().platformRequest(password);
					}
					isProxy = true;
				} else {
					isProxy = false;
					showWait(AppState.formatString((short) 290, password), false, false);
				}
			} catch (ConnectionNotFoundException e) {
				isProxy = false;
				showWait(AppState.formatString((short) 290, password), false, false);
			}
			if (isProxy) {
				Nimbuzz.exitApp();
				return;
			}
			break;
		}
		case 43:
		case 46:
			switchScreen((short) 2, (Object) null);
			return;
		case 53:
		case 54:
			openUrl(false);
			return;
		case 58:
		case 61:
			startRetryTimer();
			return;
		case 62:
			uploadPending = true;
			pendingCommand = 63;
			activityTimer = new FileBrowser(this);
			activityTimer.start(5000);
			return;
		case 81:
			resetPending();
			if (currentScreen != null && currentScreen instanceof AccountSetupScreen) {
				switchScreen((short) 4, (Object) null);
				return;
			}
			closeWaitScreen(false);
			return;
		default:
			break;
		}
	}

	/**
	 * Open a url
	 */
	public void openUrl(boolean b) {
		if (linkUrl != null) {
			try {
				if (Nimbuzz.canOpenUrls()) {
					// Open this URL in the device browser
					if (Nimbuzz.getInstance().platformRequest(linkUrl)) {
						Nimbuzz.exitApp();
						return;
					}
					this.resetPending();
					return;
				}
				instance.showWaitScreen(3, null, null, AppState.formatString((short) 302, linkUrl), this);
				return;
			} catch (Exception e) {
				showWait(AppState.getString((short) 223), true, false);
			}
		}
	}
}
