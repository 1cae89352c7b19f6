package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The program's model: the text table, the settings, the account and its session, the roster
 * data, the stored lists, all kept in record stores. Static facade; the one instance is the
 * session of the signed-in user (getSession()).
 */
public final class AppState {

	// ---- texts -------------------------------------------------------------------------------
	/** Bundled English language pack: the data of a pack, as setTexts takes it (a download adds a 2-byte length and an XOR checksum before it). */
	public static final String DEFAULT_PACK = "/en.txt";
	private static final String[] texts = new String[792];
	private static boolean languageLoaded;
	public static boolean languageSelected;
	private static String languageCode = "en";

	static {
		loadDefaultTexts();
	}

	/** Parses a language pack: UTF-8 lines "id=text", "\n" in a text stands for a line break. */
	private static void readTexts(byte[] data) {
		String all;
		try {
			all = new String(data, "UTF-8");
		} catch (IOException e) {
			all = new String(data);
		}
		int start = 0;
		while (start < all.length()) {
			int end = all.indexOf('\n', start);
			if (end == -1) {
				end = all.length();
			}
			String line = all.substring(start, end);
			start = end + 1;
			int eq = line.indexOf('=');
			if (eq <= 0 || line.charAt(0) == '#') {
				continue;
			}
			try {
				int id = Integer.parseInt(line.substring(0, eq).trim());
				if (id >= 0 && id < texts.length) {
					String text = line.substring(eq + 1);
					if (text.endsWith("\r")) {
						text = text.substring(0, text.length() - 1);
					}
					texts[id] = replace(text, "\\n", "\n");
				}
			} catch (NumberFormatException e) {
			}
		}
	}

	/** Reads the bundled English pack (the data of a pack, as a download delivers it after its length and checksum). */
	private static byte[] readDefaultPack() {
		try {
			InputStream in = AppState.class.getResourceAsStream(DEFAULT_PACK);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(32768);
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/** Loads the bundled English texts (start, before or without a downloaded language). */
	public static void loadDefaultTexts() {
		byte[] data = readDefaultPack();
		if (data != null) {
			readTexts(data);
		}
	}

	/** Takes a downloaded language pack as the text table. */
	public static void setTexts(byte[] data) {
		readTexts(data);
		languageLoaded = true;
	}

	/** Stores the pack taken by setTexts so that the language comes back at the next start. */
	public static void translateTexts(byte[] data) {
		saveLanguage(data);
		languageData = data;
		languageVersion = Nimbuzz.getVersion();
	}

	public static void loadLanguage(byte[] data) {
		setTexts(data);
		saveLanguage(data);
	}

	private static void saveLanguage(byte[] data) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(Nimbuzz.getVersion());
			out.writeUTF(languageCode);
			out.writeInt(data.length);
			out.write(data);
			writeStore("NLang", bytes.toByteArray());
		} catch (IOException e) {
		}
	}

	/** Reads the stored language pack (version, code, data); false when none is stored. */
	private static boolean readStoredLanguage() {
		byte[] record = readStore("NLang");
		if (record == null) {
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			languageVersion = in.readUTF();
			languageCode = in.readUTF();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			languageData = data;
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Takes the stored language pack as the text table. */
	private static void loadStoredLanguage() {
		if (readStoredLanguage()) {
			setTexts(languageData);
		}
	}

	private static String languageVersion = "";
	private static byte[] languageData;

	public static String getLanguageVersion() {
		return languageVersion;
	}

	/** The stored language pack, or null. */
	public static byte[] getLanguageData() {
		if (languageData == null) {
			readStoredLanguage();
		}
		return languageData;
	}

	/** Code of the stored language pack, or null when none is stored. */
	public static String getLanguageCode() {
		return getLanguageData() != null ? languageCode : null;
	}

	public static void setLanguage(String code) {
		if (code != null) {
			languageCode = code;
		}
		languageSelected = true;
	}

	/** Codes of the languages of the downloaded list (UiHelper.localeTable rows: name, code, direction, file). */
	public static String[] getLanguages() {
		Vector table = UiHelper.localeTable;
		if (table == null) {
			return new String[0];
		}
		String[] codes = new String[table.size()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = ((String[]) table.elementAt(i))[1];
		}
		return codes;
	}

	public static boolean isLanguageLoaded() {
		return languageLoaded;
	}

	public static String getString(int id) {
		String text = id >= 0 && id < texts.length ? texts[id] : null;
		return text != null ? text : "";
	}

	public static String getString(int id, String arg) {
		return replace(getString(id), "{0}", arg);
	}

	/** Text of the entry id of a stored list (type), or null. */
	public static String getString(int type, int id) {
		AppController item = findItem(type, id);
		return item == null ? null : entryTexts.get(item) != null ? (String) entryTexts.get(item) : item.platformName;
	}

	public static String getString(int id, String[] args) {
		String text = getString(id);
		for (int i = 0; args != null && i < args.length; i++) {
			text = replace(text, "{" + i + "}", args[i]);
		}
		return text;
	}

	public static String getText(int id) {
		return getString(id);
	}

	public static String getText(int id, String arg) {
		return getString(id, arg);
	}

	public static String formatText(int id, String arg) {
		return getString(id, arg);
	}

	public static String formatTexts(int id, String[] args) {
		return getString(id, args);
	}

	public static String formatString(int id, String arg) {
		return getString(id, arg);
	}

	public static String formatString(String text, String token, String value) {
		return replace(text, token, value);
	}

	public static String getFormattedString(int id, String arg) {
		return getString(id, arg);
	}

	public static String getFormattedText(int id, String arg) {
		return getString(id, arg);
	}

	public static String getDefaultText(int id) {
		return getString(id);
	}

	public static String lookupString(int id) {
		return getString(id);
	}

	/** Replaces every occurrence of token in text by value. */
	public static String replace(String text, String token, String value) {
		if (text == null || token == null || token.length() == 0) {
			return text;
		}
		if (value == null) {
			value = "";
		}
		StringBuffer out = new StringBuffer(text.length() + 16);
		int from = 0;
		int at;
		while ((at = text.indexOf(token, from)) != -1) {
			out.append(text.substring(from, at)).append(value);
			from = at + token.length();
		}
		return out.append(text.substring(from)).toString();
	}

	public static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int from = 0;
		int at;
		while ((at = text.indexOf(separator, from)) != -1) {
			parts.addElement(text.substring(from, at));
			from = at + 1;
		}
		parts.addElement(text.substring(from));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	// ---- record stores -----------------------------------------------------------------------
	/** The first record of a store, or null. */
	private static byte[] readStore(String name) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			return store.getNumRecords() > 0 ? store.getRecord(1) : null;
		} catch (Exception e) {
			return null;
		} finally {
			close(store);
		}
	}

	/** Writes data as the first record of a store. */
	private static boolean writeStore(String name, byte[] data) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(store);
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public static void deleteStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	public static void clearStore(String name) {
		deleteStore(name);
	}

	/** Stores a vector of strings. */
	private static void writeStrings(String name, Vector values) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(values.size());
			for (int i = 0; i < values.size(); i++) {
				out.writeUTF(String.valueOf(values.elementAt(i)));
			}
			writeStore(name, bytes.toByteArray());
		} catch (IOException e) {
		}
	}

	private static Vector readStrings(String name) {
		Vector values = new Vector();
		byte[] record = readStore(name);
		if (record != null) {
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
				for (int n = in.readInt(); n > 0; n--) {
					values.addElement(in.readUTF());
				}
			} catch (IOException e) {
			}
		}
		return values;
	}

	// ---- settings ----------------------------------------------------------------------------
	private static AppConfig settings;
	public static boolean initialized;
	public static boolean exitPending;
	public static String statusText;
	public static String adText;
	public static Image adIcon;
	public static Image customSplash;
	public static Image defaultAvatar;
	public static Image fallbackAvatar = UiHelper.loadIcon("no_avatar");
	public static ContainerChangeListener defaultListener = new ChatController(0, null, -1, 0); // no layout of its own: the boxes (HtmlBox) place their children
	private static Hashtable appProperties = new Hashtable();
	private static String testUrl;

	/** The settings, read from their record store the first time. */
	public static AppConfig getSettings() {
		if (settings == null) {
			settings = new AppConfig();
			byte[] record = readStore("NSettings");
			if (record != null) {
				try {
					settings.read(new DataInputStream(new ByteArrayInputStream(record)));
				} catch (IOException e) {
				}
			}
		}
		return settings;
	}

	public static AppConfig getConfig() {
		return getSettings();
	}

	public static AppConfig getPreferences() {
		return getSettings();
	}

	public static void setConfig(AppConfig config) {
		settings = config;
	}

	/** Writes the settings to their record store. */
	public static boolean saveSettings(AppConfig config) {
		settings = config;
		try {
			if (stats != null) {
				ByteArrayOutputStream counters = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(counters);
				out.writeLong(stats.lastChangeTime);
				out.writeInt(stats.count);
				out.writeInt(stats.offset);
				writeStore("NTraffic", counters.toByteArray());
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			config.write(new DataOutputStream(bytes));
			return writeStore("NSettings", bytes.toByteArray());
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean saveSettings() {
		return saveSettings(getSettings());
	}

	public static void saveConfig() {
		saveSettings();
	}

	/** Saves settings, account, status messages and the stored lists. */
	public static void persistState() {
		saveSettings();
		storeAccount(account);
		saveStatusMessages();
		for (int type = 0; type < lists.length; type++) {
			if (lists[type] != null) {
				saveList(type);
			}
		}
	}

	public static void saveState() {
		persistState();
	}

	public static void saveExitState() {
		exitPending = true;
		persistState();
	}

	/** Takes the saved settings into the running program. */
	public static void applySettings() {
		AppConfig config = getSettings();
		MirroredGraphics.mirrored = "LTR".equals(UiHelper.getTextDirection()) ? 0 : 1;
		setCompact(config.compact);
		saveSettings(config);
	}

	/** Keeps the settings as they are now (Settings, push: the mode set back to 0 before the push steps). */
	public static void resetSettings() {
		saveSettings();
	}

	public static void setCompact(boolean compact) {
		getSettings().compact = compact;
	}

	public static void setNotifyMode(int mode) {
		getSettings().notificationMode = mode;
		saveSettings();
	}

	public static void prepareConfig() {
		getSettings();
	}

	/** Name of the record store the settings live in. */
	public static String getSettingsPath() {
		return "NSettings";
	}

	/** True when the record store can take another write (space left on the device). */
	public static boolean isWritable(String storeName) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			return store.getSizeAvailable() > 1024;
		} catch (Exception e) {
			return false;
		} finally {
			close(store);
		}
	}

	public static void setAppProperties(Hashtable properties) {
		if (properties != null) {
			appProperties = properties;
		}
	}

	public static String getProperty(String key) {
		return (String) appProperties.get(key);
	}

	public static void setTestUrl(String url) {
		testUrl = url;
	}

	public static String getTestUrl() {
		return testUrl;
	}

	/** Start: settings, locale, language (stored, else the bundled English), account, lists. */
	public static void load(Nimbuzz midlet) {
		settings = null;
		getSettings();
		loadStoredLanguage();
		loadStoredData();
		setTestUrl(Nimbuzz.getTestUrl()); // also set when a language is downloaded (InitialScreen.onData)
		Account stored = getStoredAccount(); // the settings' statusText is the camera's picture encoding (ConfigScreen mode 9)
		statusText = stored != null ? stored.statusMessage : "";
	}

	/** Locale code and text direction, kept in a record store. */
	public static String[] loadLocaleInfo() {
		Vector values = readStrings("NLocale");
		if (values.size() < 2) {
			return new String[] {UiHelper.languageCode, "LTR"};
		}
		return new String[] {(String) values.elementAt(0), (String) values.elementAt(1)};
	}

	public static void saveLocaleInfo(String[] info) {
		Vector values = new Vector();
		values.addElement(info[0] != null ? info[0] : "en");
		values.addElement(info[1] != null ? info[1] : "LTR");
		writeStrings("NLocale", values);
	}

	/** Sub-domain suffix of the gateways ("live." + suffix ...): the server domain. */
	public static String getLocaleSuffix() {
		return getDomain();
	}

	/** The stored language pack, else the bundled one. */
	public static byte[] loadRawResource() {
		return languageData != null ? languageData : readDefaultPack();
	}

	// ---- status messages ---------------------------------------------------------------------
	private static Vector statusMessages = new Vector();
	private static Vector phoneStatus = new Vector();

	public static Vector getStringPairs() {
		if (statusMessages.isEmpty()) {
			setStatusMessages(StringPair.createDefaults()); // none kept: the default templates
		}
		return statusMessages;
	}

	/** Adds or replaces (same text) a status message. */
	public static void storeStringPair(StringPair pair) {
		int at = statusMessages.indexOf(pair);
		if (at != -1) {
			statusMessages.setElementAt(pair, at);
		} else {
			statusMessages.addElement(pair);
		}
		saveStatusMessages();
	}

	/** Removes a template (TemplateListScreen). */
	public static void removeStringPair(StringPair pair) {
		statusMessages.removeElement(pair);
		saveStatusMessages();
	}

	/** Puts the default status messages (texts of the current language) in front of the user's own ones. */
	public static void setStatusMessages(StringPair[] defaults) {
		Vector kept = new Vector();
		for (int i = 0; i < defaults.length; i++) {
			int at = statusMessages.indexOf(defaults[i]);
			kept.addElement(at != -1 ? statusMessages.elementAt(at) : defaults[i]);
		}
		for (int i = 0; i < statusMessages.size(); i++) {
			if (!kept.contains(statusMessages.elementAt(i)) && ((StringPair) statusMessages.elementAt(i)).label.length() > 0) {
				kept.addElement(statusMessages.elementAt(i));
			}
		}
		statusMessages = kept;
		saveStatusMessages();
	}

	/** Adds an entry (name, label, numbers) to the phone list, kept in its record store. */
	public static void addStatusMessage(StatusMessage message) {
		phoneStatus.addElement(message);
		savePhoneList();
	}

	/** The phone list, each entry with its place in it (count, as removeRecord takes it). */
	public static StatusMessage[] getPhoneList() {
		StatusMessage[] list = new StatusMessage[phoneStatus.size()];
		phoneStatus.copyInto(list);
		for (int i = 0; i < list.length; i++) {
			list[i].count = i;
		}
		return list;
	}

	/** The phone book suggestions become the phone list. */
	public static void storeItems(Suggestion[] items) {
		phoneStatus = new Vector();
		for (int i = 0; items != null && i < items.length; i++) {
			phoneStatus.addElement(new StatusMessage(items[i].prefix, items[i].label, items[i].tokens, items[i].positions));
		}
		savePhoneList();
	}

	private static void savePhoneList() {
		Vector lines = new Vector();
		for (int i = 0; i < phoneStatus.size(); i++) {
			StatusMessage m = (StatusMessage) phoneStatus.elementAt(i);
			StringBuffer line = new StringBuffer().append(m.firstPart).append('\t').append(m.secondPart);
			for (int j = 0; m.extras != null && j < m.extras.length; j++) {
				line.append('\t').append(m.extras[j]).append('\t').append(m.extraIndexes != null && j < m.extraIndexes.length ? m.extraIndexes[j] : 0);
			}
			lines.addElement(line.toString());
		}
		writeStrings("NPhnLst", lines);
	}

	private static void loadPhoneList() {
		Vector lines = readStrings("NPhnLst");
		phoneStatus = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			String[] f = split((String) lines.elementAt(i), '\t');
			int n = (f.length - 2) / 2;
			String[] extras = new String[n];
			int[] indexes = new int[n];
			for (int j = 0; j < n; j++) {
				extras[j] = f[2 + 2 * j];
				indexes[j] = Integer.parseInt(f[3 + 2 * j]);
			}
			phoneStatus.addElement(new StatusMessage(f[0], f[1], extras, indexes));
		}
	}

	private static void saveStatusMessages() {
		Vector values = new Vector();
		for (int i = 0; i < statusMessages.size(); i++) {
			StringPair pair = (StringPair) statusMessages.elementAt(i);
			values.addElement(pair.index + "\t" + pair.label + "\t" + pair.key);
		}
		writeStrings("NStatMsg", values);
	}

	private static void loadStatusMessages() {
		Vector values = readStrings("NStatMsg");
		statusMessages = new Vector();
		for (int i = 0; i < values.size(); i++) {
			String[] f = split((String) values.elementAt(i), '\t');
			if (f.length == 3) {
				statusMessages.addElement(new StringPair(f[1], f[2], Integer.parseInt(f[0])));
			}
		}
	}

	/** Puts back the stored status text (kept with the account) after a sync changed the presence. */
	public static void restoreStatus() {
		Account stored = getStoredAccount();
		statusText = stored != null ? stored.statusMessage : "";
		if (account != null) {
			account.setStatusMessage(statusText);
		}
	}

	public static void setStatus(String status) {
		if (status != null) {
			statusText = status;
			if (account != null) {
				account.setStatusMessage(status);
				storeAccount(account);
			}
		}
	}

	public static void setNickname(String nickname) {
		if (nickname != null) {
			getSettings().nickname = nickname;
			if (account != null) {
				account.nickname = nickname;
			}
			saveSettings();
		}
	}

	// ---- account and session -----------------------------------------------------------------
	public static final String DEFAULT_DOMAIN = "chat.example";
	private static Account account;
	private static AppState session;
	public static AppState currentSession;
	private static int sessionState;
	private static boolean loggedIn;
	private static boolean loggedOut;
	private static boolean authorized;
	private static boolean requested;
	private static boolean busy;
	private static int retries = 3;
	private static ActionTimer timer;
	private static AppController controller;
	public static String pendingAccountId;
	public static Object pendingForm;
	public static Object profileInfo;
	public static Object versionInfo;
	public static long lastProfileCheck;
	public static long lastVersionCheck;
	public static UserProfile lastProfile;

	// the session of the signed-in user
	public String userName = "";
	public String password = "";
	public String accountName = "";
	public int presenceMode;
	public int accountType;
	public int status;
	public int loginState;
	public boolean active;
	public boolean rememberLogin = true;
	public boolean loginRejected;
	public boolean hasProfiles;
	public boolean optionEnabled;
	public int phase;

	private AppState() {
	}

	/** The session of the current account (one instance). */
	public static AppState getSession() {
		if (session == null) {
			session = new AppState();
			currentSession = session;
		}
		Account a = getAccount();
		if (a != null) {
			session.userName = a.name;
			session.accountName = a.name;
			session.password = a.domain;
			session.accountType = a.type;
			session.presenceMode = a.presence;
		}
		return session;
	}

	public static AppState getInstance() {
		return getSession();
	}

	public static AppState getAppState() {
		return getSession();
	}

	public static AppState getMainSession() {
		return currentSession;
	}

	public static AppState getPendingSession() {
		return sessionState == 1 ? session : null;
	}

	/** Stanza results of the session go to this listener. */
	public final void addListener(ActionListener listener) {
		getEventBus().setListener(listener);
	}

	public static void addListener(Listener listener) {
		getEventBus().add(listener);
	}

	public static void setController(AppController app) {
		controller = app;
	}

	/** The session, which signs in (connect(user, password)). */
	public static AppState getChatController() {
		return getSession();
	}

	public static AppController getApp() {
		return controller != null ? controller : AppController.getInstance();
	}

	/** Signs in again with this name and password (the account keeps them). */
	public final void connect(String user, String pass) {
		if (account == null) {
			setAccount(new Account(user, pass, "", true));
		} else {
			account.name = user;
			account.domain = pass;
		}
		connect();
	}

	/** The account: name (login), domain (the password, as the account screens store it), resource, active (log in automatically). */
	public static Account getAccount() {
		return account;
	}

	public static Account getCurrentAccount() {
		return account;
	}

	public static Account getCurrentUser() {
		return account;
	}

	public static Account getStoredAccount() {
		byte[] record = readStore("NAccnt");
		if (record == null) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			Account a = new Account(in.readUTF(), in.readUTF(), in.readUTF(), in.readBoolean());
			a.type = in.readInt();
			a.setStatusMessage(in.readUTF());
			a.nickname = in.readUTF();
			return a;
		} catch (IOException e) {
			return null;
		}
	}

	public static void setAccount(Account a) {
		account = a;
		if (a != null) {
			a.userName = a.name;
			a.loginName = a.name;
			a.server = getDomain();
			a.jid = a.name; // the user id without the domain: group chat room names "_groupchat_<id>_<n>_" hold it
			if (a.resource.length() == 0) {
				a.resource = ServerConnectionController.clientResource;
			}
		}
	}

	/** The account the user signed in with on the login or registration screen: it is used and the login starts. */
	public static void setActiveAccount(Account a) {
		setAccount(a);
		getSession().active = a != null && a.active;
	}

	/** Writes the account to its record store (the password only when it is to be kept). */
	public static void storeAccount(Account a) {
		if (a == null) {
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(a.name);
			out.writeUTF(getSettings().savePassword ? a.domain : "");
			out.writeUTF(a.resource);
			out.writeBoolean(a.active);
			out.writeInt(a.type);
			out.writeUTF(a.statusMessage);
			out.writeUTF(a.nickname);
			writeStore("NAccnt", bytes.toByteArray());
		} catch (IOException e) {
		}
	}

	public static void saveAccount(Account a) {
		setAccount(a);
		storeAccount(a);
	}

	/** Reads the account from its record store again. */
	public static void refreshAccount() {
		Account stored = getStoredAccount();
		if (stored != null) {
			setAccount(stored);
		}
	}

	public static void refreshAccountImage() {
		if (controller != null) {
			AppController.repaintCanvas();
		}
	}

	/** Sign-in data reset: the account stays, without password and automatic login. */
	public static void resetLogin() {
		if (account != null) {
			account.active = false;
			account.domain = "";
			storeAccount(account);
		}
		getSession().active = false;
		sessionState = 0;
	}

	public static void resetAccount() {
		account = null;
		deleteStore("NAccnt");
	}

	public static void clearStoredData() {
		deleteStore("NRoster");
		deleteStore("NVisitCRooms");
		deleteStore("NInvites");
		rosterEntries.removeAllElements();
		rosterItems.clear();
		rooms.entries.removeAllElements();
		invites.removeAllElements();
	}

	/** Everything of the previous user goes: lists, roster, history. */
	public static void completeReset() {
		clearStoredData();
		for (int type = 0; type < lists.length; type++) {
			clearType(type);
		}
		history.entries.removeAllElements();
		deleteStore("NHist");
		pendingList = null;
		sessionState = 0;
	}

	public static void clearData() {
		completeReset();
	}

	public static String getDomain() {
		String domain = getProperty("Domain");
		return domain != null && domain.length() > 0 ? domain : DEFAULT_DOMAIN;
	}

	public static String getDomainName() {
		return getDomain();
	}

	public static String getServerDomain() {
		return getDomain();
	}

	public static String getUsername() {
		return account != null ? account.name : "";
	}

	/** Bare JID of the user. */
	public static String getUserJid() {
		return getUsername() + "@" + getDomain();
	}

	public static String getOwnJid() {
		return getUserJid();
	}

	public static String getLocalJid() {
		return getUserJid();
	}

	/** Full JID (with resource). */
	public static String getFullJid() {
		return getUserJid() + "/" + (account != null && account.resource.length() > 0 ? account.resource : ServerConnectionController.clientResource);
	}

	public static String getJid() {
		return getFullJid();
	}

	public static String getSessionId() {
		return getFullJid();
	}

	/** Id of this installation, made once and kept with the settings. */
	public static String getDeviceId() {
		AppConfig config = getSettings();
		if (config.id == null || config.id.length() == 0) {
			config.id = Long.toString(System.currentTimeMillis(), 36) + Integer.toString(new java.util.Random().nextInt() & 0xffff, 36);
			saveSettings(config);
		}
		return config.id;
	}

	/** The avatar size to ask the server for: the smallest served size not below the given height. */
	public static int getAvatarDimension(int height) {
		int[] sizes = {32, 48, 64, 96};
		for (int i = 0; i < sizes.length; i++) {
			if (height <= sizes[i]) {
				return sizes[i];
			}
		}
		return sizes[sizes.length - 1];
	}

	// session states: 0 signed out, 1 connecting, 3 online, 4 connection lost, 5 signing out
	public static int getState() {
		return sessionState;
	}

	public static boolean isConnecting() {
		return sessionState == 1;
	}

	public static boolean isOnline() {
		return sessionState == 3;
	}

	/** Busy: the current screen shows its progress. */
	public static void setBusy(boolean value) {
		busy = value;
		if (getApp() != null) {
			getApp().setBusy(value);
		}
	}

	public static void setLoggedIn(boolean value) {
		loggedIn = value;
		AppController.sessionActive = value; // signed in: file transfers may send, and exit signs out
		if (value) {
			sessionState = 3;
			loggedOut = false;
		}
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static void setLoggedOut(boolean value) {
		loggedOut = value;
		if (value) {
			loggedIn = false;
		}
	}

	public static void setAuthorized(boolean value) {
		authorized = value;
	}

	public static void setRequested(boolean value) {
		requested = value;
	}

	public static void setSessionActive(boolean value) {
		getSession().active = value;
		if (value) {
			sessionState = 3;
			retries = 3;
		}
	}

	public static ActionTimer getTimer() {
		if (timer == null) {
			timer = new ActionTimer();
		}
		return timer;
	}

	public static int getRetryCount() {
		return retries;
	}

	/** Signs in with the account in the background (LoginThread). */
	public static void connect() {
		sessionState = 1;
		new LoginThread().start();
	}

	public static Account getLoginRequest() {
		return account;
	}

	/** Starts the connection of the program with the account's name and password. */
	public static void login(Account request) {
		AppState s = getSession();
		s.loginRejected = false;
		if (request == null || request.name.length() == 0) {
			s.loginRejected = true;
			return;
		}
		s.loginState = 1;
		ServerConnectionController c = getServerConnection();
		// the connection setting as it is now (it may have changed since the last login)
		c.setConnectionMode(-1);
		c.setConnectionMode(c.resolveConnectionMode());
		c.openTcp();
	}

	public static boolean isSessionValid() {
		return sessionState == 1 && !getSession().loginRejected;
	}

	public static void handleLoginFailure() {
		sessionState = 4;
		getSession().loginState = 0;
		getSession().active = false;
	}

	/** Connection lost: tries again while retries are left. */
	public static void reconnect() {
		if (retries > 0 && account != null && account.active) {
			retries--;
			connect();
		} else {
			sessionState = 4;
		}
	}

	public static void resumeSession() {
		if (sessionState == 4 || sessionState == 0) {
			reconnect();
		}
	}

	public static void resume() {
		refreshAccount();
		resumeSession();
	}

	/** Signs out in the background (LogoutThread), saving what is pending. */
	public static void logout() {
		sessionState = 5;
		new LogoutThread().start();
	}

	public static void logOut(Account user) {
		if (user != null) {
			user.active = false;
			storeAccount(user);
		}
		logout();
	}

	public static void closeSession(AppState s) {
		if (s != null) {
			s.active = false;
			s.loginState = 0;
		}
		sessionState = 0;
		loggedIn = false;
	}

	public static void resetSession() {
		retries = 3;
		authorized = false;
		requested = false;
	}

	public static void resetSession(boolean clearLists, boolean clearAccount) {
		resetSession();
		if (clearLists) {
			completeReset();
		}
		if (clearAccount) {
			resetAccount();
		}
	}

	/** Drops the transient selection: selected and pending room, pending contact. */
	public static void clearSession() {
		selectedContact = null;
		pendingRoom = null;
		pendingContact = null;
	}

	public static void resetState() {
		clearSession();
		resetSearch();
	}

	/** Retries are used up: the program stays signed out. */
	public static void clearScreen() {
		sessionState = 0;
		getSession().loginState = 0;
	}

	/** The session is up with these contacts online and the user's presence mode. */
	public static void openSession(RosterEntry[] online, int presenceMode, boolean active) {
		AppState s = getSession();
		s.presenceMode = presenceMode;
		s.phase = presenceMode;
		s.active = active;
		sessionState = 3;
		for (int i = 0; online != null && i < online.length; i++) {
			saveAccount(online[i]);
		}
	}

	public static boolean isReadyForLogout() {
		return transfer == 0 && (sessionState == 5 || !getSession().active);
	}

	private static int transfer;

	public static void prepareDownload() {
		transfer = 1;
	}

	public static void prepareUpload() {
		transfer = 2;
	}

	/** The recording or transfer of the file screen ended. */
	public static void closeRecorder() {
		transfer = 0;
	}

	/** File IQ results go to the sending screen. */
	public static void startSending(FileManagerScreen sender) {
		transfer = 2;
		getEventBus().setListener(sender);
	}

	public static boolean isReady() {
		return sessionState == 3;
	}

	public static boolean hasAccountDetails() {
		return profileInfo != null;
	}

	public static void setEnabled(boolean value) {
		getSettings().enabled = value;
	}

	// ---- roster ------------------------------------------------------------------------------
	private static Vector rosterEntries = new Vector();
	private static Hashtable rosterItems = new Hashtable();
	private static Vector groups;
	private static RosterGroup currentGroup;
	private static RosterGroup meGroup;
	private static RosterGroup nonRegisteredGroup;
	private static DefaultGroup defaultGroup;
	private static Vector invites = new Vector();
	private static Vector checkedItems = new Vector();
	private static String[] selectedNames;
	private static RosterEntry pendingContact;
	private static RosterScreen rosterScreen;
	private static ContactListScreen contactScreen;
	private static boolean refreshNeeded;

	private static String key(String jid) {
		int slash = jid.indexOf('/');
		return (slash != -1 ? jid.substring(0, slash) : jid).toLowerCase();
	}

	/** The roster entry of a bare or full JID, or null. */
	public static RosterEntry findContact(String jid) {
		if (jid == null) {
			return null;
		}
		String k = key(jid);
		for (int i = 0; i < rosterEntries.size(); i++) {
			RosterEntry e = (RosterEntry) rosterEntries.elementAt(i);
			if (e.jid.toLowerCase().equals(k)) {
				return e;
			}
		}
		return null;
	}

	public static RosterEntry findRosterEntry(String jid) {
		return findContact(jid);
	}

	public static RosterEntry getRosterEntry(String jid) {
		return findContact(jid);
	}

	/** The item of a full JID (room occupant, resource), else of its bare JID. */
	public static RosterItem findRosterItem(String jid) {
		if (jid == null) {
			return null;
		}
		RosterItem item = (RosterItem) rosterItems.get(jid.toLowerCase());
		return item != null ? item : (RosterItem) rosterItems.get(key(jid));
	}

	public static void registerItem(RosterItem item) {
		rosterItems.put(item.getJid().toLowerCase(), item);
	}

	public static void addRosterItem(RosterItem item) {
		registerItem(item);
		RosterEntry entry = item.getEntry();
		if (entry != null && findContact(entry.jid) == null) {
			rosterEntries.addElement(entry);
		}
	}

	public static void removeRosterItem(RosterItem item) {
		rosterItems.remove(item.getJid().toLowerCase());
		RosterEntry entry = findContact(item.getJid());
		if (entry != null) {
			removeEntry(entry);
		}
	}

	/** Takes an entry out of the roster and out of its groups. */
	public static void removeEntry(RosterEntry entry) {
		rosterEntries.removeElement(entry);
		Vector all = getGroups();
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i) instanceof RosterGroup) {
				((RosterGroup) all.elementAt(i)).removeMember(entry);
			}
		}
	}

	/** Adds or replaces (same JID) a roster entry. */
	public static void saveAccount(RosterEntry entry) {
		RosterEntry old = findContact(entry.jid);
		if (old != null && old != entry) {
			rosterEntries.setElementAt(entry, rosterEntries.indexOf(old));
		} else if (old == null) {
			rosterEntries.addElement(entry);
		}
	}

	/** Keeps the roster (JID, name, groups) in its record store. */
	public static void flushAccounts() {
		Vector values = new Vector();
		for (int i = 0; i < rosterEntries.size(); i++) {
			RosterEntry e = (RosterEntry) rosterEntries.elementAt(i);
			StringBuffer line = new StringBuffer(e.jid).append('\t').append(e.name);
			for (int g = 0; e.groups != null && g < e.groups.length; g++) {
				line.append('\t').append(e.groups[g]);
			}
			values.addElement(line.toString());
		}
		writeStrings("NRoster", values);
	}

	private static void loadRoster() {
		Vector values = readStrings("NRoster");
		rosterEntries = new Vector();
		for (int i = 0; i < values.size(); i++) {
			String[] f = split((String) values.elementAt(i), '\t');
			String[] entryGroups = new String[f.length - 2];
			System.arraycopy(f, 2, entryGroups, 0, entryGroups.length);
			rosterEntries.addElement(new RosterEntry(f[0], f[1], entryGroups));
		}
	}

	/** Roster of a sync: items become the roster. */
	public static void storeContacts(Vector items) {
		rosterEntries = new Vector();
		rosterItems.clear();
		for (int i = 0; i < items.size(); i++) {
			Object o = items.elementAt(i);
			if (o instanceof RosterItem) {
				addRosterItem((RosterItem) o);
			} else if (o instanceof RosterEntry) {
				rosterEntries.addElement(o);
			}
		}
		flushAccounts();
	}

	public static void setRosterItems(RosterItem[] items) {
		rosterItems.clear();
		rosterEntries = new Vector();
		for (int i = 0; items != null && i < items.length; i++) {
			addRosterItem(items[i]);
		}
	}

	/** Loads the stored voice messages (7) before a received one joins them (the roster stays). */
	public static void clearRoster() {
		getItems(7, false);
	}

	/** Loads the stored incoming files (6) before a file notice joins them (the roster stays). */
	public static void resetContacts() {
		getItems(6, false);
	}

	public static int getAccountCount() {
		return rosterEntries.size();
	}

	/** Roster entries; without includeAll only those of the home network. */
	public static Vector getAccountList(boolean includeAll) {
		Vector list = new Vector(rosterEntries.size());
		for (int i = 0; i < rosterEntries.size(); i++) {
			RosterEntry e = (RosterEntry) rosterEntries.elementAt(i);
			if (includeAll || e.isNimbuzzNetwork()) {
				list.addElement(e);
			}
		}
		return list;
	}

	public static Vector getContacts(boolean includeAll) {
		return getAccountList(includeAll);
	}

	public static RosterEntry[] getContacts() {
		return getAllAccounts();
	}

	public static RosterEntry[] getAllAccounts() {
		RosterEntry[] all = new RosterEntry[rosterEntries.size()];
		rosterEntries.copyInto(all);
		return all;
	}

	/** Roster entries whose contact is online. */
	public static RosterEntry[] getOnlineContacts() {
		Vector online = new Vector();
		for (int i = 0; i < rosterEntries.size(); i++) {
			RosterEntry e = (RosterEntry) rosterEntries.elementAt(i);
			if (e.getPresence() != 0) {
				online.addElement(e);
			}
		}
		RosterEntry[] result = new RosterEntry[online.size()];
		online.copyInto(result);
		return result;
	}

	/** Items of a room's occupants: the registered items whose JID is in the room. */
	public static RosterItem[] getParticipants(String room) {
		Vector found = new Vector();
		String prefix = key(room) + "/";
		for (java.util.Enumeration e = rosterItems.elements(); e.hasMoreElements();) {
			RosterItem item = (RosterItem) e.nextElement();
			if (item.getJid().toLowerCase().startsWith(prefix)) {
				found.addElement(item);
			}
		}
		RosterItem[] result = new RosterItem[found.size()];
		found.copyInto(result);
		return result;
	}

	public static void markEntry(RosterEntry entry) {
		entry.pendingState = 1;
	}

	public static Vector getSelectedEntries() {
		return checkedItems;
	}

	public static void storeCheckedItems(Vector items) {
		checkedItems = new Vector();
		for (int i = 0; i < items.size(); i++) {
			checkedItems.addElement(items.elementAt(i));
		}
	}

	public static void setSelectedNames(String[] names) {
		selectedNames = names;
	}

	/** The checked JIDs (setSelectedNames) become the pending list: invitations to send. */
	public static void commitChanges() {
		Vector list = new Vector();
		for (int i = 0; selectedNames != null && i < selectedNames.length; i++) {
			list.addElement(selectedNames[i]);
		}
		pendingList = list;
		selectedNames = null;
	}

	/** The first subscription request not yet answered (addSubscriptionRequest), or null. */
	public static RosterEntry getPendingContact() {
		return checkedItems.isEmpty() ? null : (RosterEntry) checkedItems.firstElement();
	}

	/** The first request was answered. */
	public static void dropPendingContact() {
		if (!checkedItems.isEmpty()) {
			checkedItems.removeElementAt(0);
			unreadInvites = Math.max(0, unreadInvites - 1);
		}
	}

	public static void setRosterScreen(RosterScreen screen) {
		rosterScreen = screen;
	}

	public static void registerScreen(ContactListScreen screen) {
		contactScreen = screen;
	}

	public static void setRefreshNeeded(boolean value) {
		refreshNeeded = value;
	}

	/** Repaints the roster when something changed. */
	public static void refresh() {
		if (refreshNeeded) {
			refreshNeeded = false;
			AppController.refreshRoster();
			AppController.repaintCanvas();
		}
	}

	// ---- groups ------------------------------------------------------------------------------
	/** The roster groups; the last one is the group of all contacts. */
	public static Vector getGroups() {
		if (groups == null) {
			groups = new Vector();
		}
		if (groups.isEmpty()) { // the two built-in groups: the phone book's (text 593) and, last, the one of all contacts (257)
			groups.addElement(getDefaultGroup());
			groups.addElement(new RosterGroup(getString(257)));
		}
		return groups;
	}

	public static AbstractGroup findGroup(String name) {
		Vector all = getGroups();
		for (int i = 0; i < all.size(); i++) {
			AbstractGroup g = (AbstractGroup) all.elementAt(i);
			if (g.name != null && g.name.equalsIgnoreCase(name)) {
				return g;
			}
		}
		return null;
	}

	/** Takes a group out of the roster; its members go back to the group of all contacts unless removed too. */
	public static void removeGroup(String name, boolean keepMembers, boolean save) {
		AbstractGroup g = name != null ? findGroup(name) : null;
		if (g != null && g != getAllContactsGroup()) {
			getGroups().removeElement(g);
			if (g instanceof RosterGroup) {
				Vector members = ((RosterGroup) g).getMembers();
				for (int i = 0; i < members.size(); i++) {
					if (!keepMembers && members.elementAt(i) instanceof RosterEntry) {
						removeEntry((RosterEntry) members.elementAt(i));
					}
				}
			}
			if (save) {
				flushAccounts();
			}
		}
	}

	/** The group of the contacts without a group (text 257). */
	public static RosterGroup getRegisteredGroup() {
		return (RosterGroup) getGroups().lastElement();
	}

	public static RosterGroup getAllContactsGroup() {
		return (RosterGroup) getGroups().lastElement();
	}

	/** The group of the contacts not registered with the service (text 593). */
	public static RosterGroup getNonRegisteredGroup() {
		if (nonRegisteredGroup == null) {
			nonRegisteredGroup = new RosterGroup(getString(593));
		}
		return nonRegisteredGroup;
	}

	/** The group of the user's own accounts. */
	public static RosterGroup getMeGroup() {
		return currentGroup != null ? currentGroup : getAllContactsGroup();
	}

	public static RosterGroup getMyGroup() {
		return getMeGroup();
	}

	public static RosterGroup getCurrentGroup() {
		return currentGroup;
	}

	public static void setCurrentGroup(RosterGroup group) {
		currentGroup = group;
	}

	public static DefaultGroup getDefaultGroup() {
		if (defaultGroup == null) {
			defaultGroup = new DefaultGroup(getString(593));
		}
		return defaultGroup;
	}

	// ---- invites -----------------------------------------------------------------------------
	public static Vector getInvites() {
		return invites;
	}

	public static void storeInvites(Vector list) {
		for (int i = 0; i < list.size(); i++) {
			if (!invites.contains(list.elementAt(i))) {
				invites.addElement(list.elementAt(i));
			}
		}
	}

	/** Counts the new invitations as unread (type 7 of the stored lists). */
	public static void notifyInvites(Vector list) {
		unreadInvites += list.size();
		refreshNeeded = true;
	}

	public static int getAppFlags() {
		return unreadInvites;
	}

	private static int unreadInvites;

	/** Nick names of suggested contacts: their names, else the user part of their JIDs. */
	/** Nick names of suggested contacts (their labels, else the user part of their JIDs). */
	public static Vector getNickNames(Suggestion[] suggestions) {
		Vector names = new Vector();
		for (int i = 0; suggestions != null && i < suggestions.length; i++) {
			String text = suggestions[i].label != null && suggestions[i].label.length() > 0 ? suggestions[i].label : suggestions[i].prefix;
			int at = text != null ? text.indexOf('@') : -1;
			names.addElement(at > 0 ? text.substring(0, at) : text);
		}
		return names;
	}

	// ---- chat rooms --------------------------------------------------------------------------
	private static EntryList rooms = new EntryList();
	private static Contact currentRoom;
	private static Contact pendingRoom;
	private static Contact selectedContact;
	private static Vector joiningRooms = new Vector();

	/** The rooms the user visited (Contact each), kept in a record store. */
	public static EntryList getRoomList() {
		return rooms;
	}

	public static EntryList getRooms() {
		return rooms;
	}

	public static Contact findRoom(String jid) {
		return jid == null ? null : rooms.find(key(jid));
	}

	public static boolean isRoom(String jid) {
		return findRoom(jid) != null;
	}

	/** The room just created (set by setSelectedContact when its creation began). */
	public static Contact createContact() {
		return selectedContact;
	}

	public static void addContact(Contact room) {
		if (room.jid == null || findRoom(room.jid) == null) {
			rooms.entries.addElement(room);
		}
	}

	/** Keeps a visited room (JID) in the record store. */
	public static void saveContact(Contact room) {
		currentRoom = room;
		addContact(room);
		Vector jids = new Vector();
		for (int i = 0; i < rooms.entries.size(); i++) {
			Contact c = (Contact) rooms.entries.elementAt(i);
			if (c.jid != null) {
				jids.addElement(c.jid);
			}
		}
		writeStrings("NVisitCRooms", jids);
	}

	private static void loadRooms() {
		Vector jids = readStrings("NVisitCRooms");
		rooms.entries.removeAllElements();
		for (int i = 0; i < jids.size(); i++) {
			rooms.entries.addElement(new Contact((String) jids.elementAt(i)));
		}
	}

	public static void removeRoom(Object room) {
		for (int i = 0; i < rooms.entries.size(); i++) {
			Contact c = (Contact) rooms.entries.elementAt(i);
			if (c == room || c.jid != null && room instanceof Contact && c.jid.equals(((Contact) room).jid)) {
				rooms.entries.removeElementAt(i);
				break;
			}
		}
	}

	public static void setSelectedContact(Contact room) {
		selectedContact = room;
		pendingRoom = room;
		if (room != null) {
			currentRoom = room;
		}
	}

	public static Contact getCurrentRoom() {
		return currentRoom;
	}

	/** The room being joined (its presence is awaited). */
	public static Contact getPendingRoom() {
		return pendingRoom;
	}

	public static void setPendingRoom(Contact room) {
		pendingRoom = room;
	}

	public static void markJoining(Contact room) {
		currentRoom = room;
		if (!joiningRooms.contains(room)) {
			joiningRooms.addElement(room);
		}
	}

	/** Rooms being joined become joined ones (online). */
	public static void updateJoinedRooms() {
		for (int i = 0; i < joiningRooms.size(); i++) {
			Contact room = (Contact) joiningRooms.elementAt(i);
			room.online = true;
			addContact(room);
		}
		joiningRooms.removeAllElements();
	}

	/** The joined room becomes the current one. */
	public static void openRoom(Contact room) {
		currentRoom = room;
		room.online = true;
		pendingRoom = null;
		addContact(room);
	}

	public static void leaveRoom(String jid) {
		Contact room = findRoom(jid);
		if (room != null) {
			room.online = false;
		}
		if (currentRoom != null && currentRoom.jid != null && key(currentRoom.jid).equals(key(jid))) {
			currentRoom = null;
		}
	}

	/** JIDs of the rooms the user is in. */
	public static String[] getRoomInfoList() {
		Vector jids = new Vector();
		for (int i = 0; i < rooms.entries.size(); i++) {
			Contact c = (Contact) rooms.entries.elementAt(i);
			if (c.online && c.jid != null) {
				jids.addElement(c.jid);
			}
		}
		String[] result = new String[jids.size()];
		jids.copyInto(result);
		return result;
	}

	public static void prepareGroupChat() {
		pendingRoom = null;
	}

	// ---- stored lists (by type: 1 inbox, 2 sent, 6 received files, 7 voice messages) ---
	private static final String[] LIST_STORES = {"NLst0", "NInbx", "NSnt", "NLst3", "NLst4", "NLst5", "NIncomingFile", "NVcclps"};
	private static final Vector[] lists = new Vector[LIST_STORES.length];
	private static EntryList history = new EntryList();
	private static Vector pendingList;
	private static Vector savedItems;
	private static final Hashtable entryTexts = new Hashtable(); // entry -> its text (a file entry keeps its name and size apart)
	private static Hashtable locks = new Hashtable();

	/** Entries (AppController items: id, JID, name, date, read) of a stored list. */
	public static Vector getItems(int type, boolean unreadOnly) {
		if (type < 0 || type >= lists.length) {
			return new Vector();
		}
		if (lists[type] == null) {
			lists[type] = loadList(type);
		}
		if (!unreadOnly) {
			return lists[type];
		}
		Vector unread = new Vector();
		for (int i = 0; i < lists[type].size(); i++) {
			if (!((AppController) lists[type].elementAt(i)).connecting) {
				unread.addElement(lists[type].elementAt(i));
			}
		}
		return unread;
	}

	public static Vector getEntries(int type, boolean unreadOnly) {
		return getItems(type, unreadOnly);
	}

	public static Vector getSessionList(int type, boolean unreadOnly) {
		return getItems(type, unreadOnly);
	}

	private static AppController findItem(int type, int id) {
		Vector list = getItems(type, false);
		for (int i = 0; i < list.size(); i++) {
			AppController item = (AppController) list.elementAt(i);
			if (item.avatarHeight == id) {
				return item;
			}
		}
		return null;
	}

	/** Adds an entry with its text to a stored list. */
	public static void addHistory(int type, AppController item, String text) {
		Vector list = getItems(type, false);
		int id = 1;
		for (int i = 0; i < list.size(); i++) {
			id = Math.max(id, ((AppController) list.elementAt(i)).avatarHeight + 1);
		}
		item.avatarHeight = id;
		item.state = type;
		if (item.platformName == null || item.platformName.length() == 0) {
			item.platformName = text != null ? text : "";
			item.startTime = System.currentTimeMillis();
		}
		entryTexts.put(item, text != null ? text : "");
		list.addElement(item);
		saveList(type);
	}

	public static String getSessionText(int type, int id) {
		String text = getString(type, id);
		return text != null ? text : "";
	}

	/** Marks an entry read (or unread) and stores the list. */
	public static void updateState(int type, int id, boolean read) {
		AppController item = findItem(type, id);
		if (item != null && item.connecting != read) {
			item.connecting = read;
			saveList(type);
		}
	}

	public static void updateSession(int type, int id, boolean read) {
		updateState(type, id, read);
	}

	public static void removeEntry(int type, int id) {
		AppController item = findItem(type, id);
		if (item != null) {
			lists[type].removeElement(item);
			entryTexts.remove(item);
			saveList(type);
		}
	}

	public static void clearType(int type) {
		if (type >= 0 && type < lists.length) {
			lists[type] = new Vector();
			deleteStore(LIST_STORES[type]);
		}
		if (type == 7) {
			unreadInvites = 0;
		}
	}

	/** Unread entries of a list. */
	public static int getCount(int type) {
		return getItems(type, true).size();
	}

	public static int getSetting(int type) {
		return getCount(type);
	}

	public static int getUnreadCount() {
		return getCount(1) + getCount(6) + getCount(7);
	}

	private static void saveList(int type) {
		try {
			Vector list = lists[type];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(list.size());
			for (int i = 0; i < list.size(); i++) {
				AppController item = (AppController) list.elementAt(i);
				out.writeInt(item.avatarHeight);
				out.writeUTF(item.folderName);
				out.writeUTF(item.password);
				// the time stamp; one received or made just now is kept as "CCYYMMDDThh:mm" from its date and time
				String date = item.audioExtension;
				out.writeUTF(item.rawId.length() > 0 ? item.rawId
						: date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2) + "T" + item.audioMimeType);
				out.writeBoolean(item.connecting);
				out.writeUTF(item.platformName);
				out.writeLong(item.startTime);
				out.writeUTF(entryTexts.get(item) != null ? (String) entryTexts.get(item) : item.platformName);
			}
			writeStore(LIST_STORES[type], bytes.toByteArray());
		} catch (IOException e) {
		}
	}

	private static Vector loadList(int type) {
		Vector list = new Vector();
		byte[] record = readStore(LIST_STORES[type]);
		if (record != null) {
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
				for (int n = in.readInt(); n > 0; n--) {
					AppController item = new AppController(in.readInt(), in.readUTF(), in.readUTF(), in.readUTF(), false);
					item.connecting = in.readBoolean();
					item.platformName = in.readUTF();
					item.startTime = in.readLong();
					item.state = type;
					entryTexts.put(item, in.readUTF());
					list.addElement(item);
				}
			} catch (IOException e) {
			}
		}
		return list;
	}

	/** Messages of the current chats, kept at sign-out (LogoutThread). */
	public static EntryList getHistory() {
		return history;
	}

	public static void saveHistory(EntryList list) {
		Vector lines = new Vector();
		for (int i = 0; i < list.entries.size(); i++) {
			lines.addElement(String.valueOf(list.entries.elementAt(i)));
		}
		writeStrings("NHist", lines);
	}

	public static boolean hasPendingChanges() {
		return history.entries.size() > 0 || pendingList != null && pendingList.size() > 0;
	}

	/** JIDs waiting for an answer (invitations sent, chats pending). */
	public static Vector getPendingList() {
		if (pendingList == null) {
			pendingList = new Vector();
		}
		return pendingList;
	}

	public static void setPendingList(Vector list) {
		pendingList = list;
	}

	public static void clearPending() {
		if (pendingList != null) {
			pendingList.removeAllElements();
		}
	}

	public static void resetPending() {
		clearPending();
	}

	public static void cancelPending() {
		resetPending();
		pendingContact = null;
	}

	public static Vector getSavedItems() {
		return savedItems;
	}

	public static void resetCache() {
		savedItems = null;
		rosterItems.clear();
	}

	public static void refreshCaches() {
		resetCache();
		for (int type = 0; type < lists.length; type++) {
			lists[type] = null;
		}
	}

	/** Main menu's vibration toggle: switches vibration on or off and keeps it in the settings. */
	public static void clearLocks() {
		locks.clear();
		vibrating = true;
		getSettings().vibrate = !getSettings().vibrate;
		saveSettings();
	}

	/** Loads the stored lists, rooms, roster and status messages. */
	public static void loadStoredData() {
		loadStatusMessages();
		loadPhoneList();
		loadRooms();
		loadRoster();
		for (int type = 0; type < lists.length; type++) {
			lists[type] = null;
		}
		Vector lines = readStrings("NHist");
		history.entries.removeAllElements();
		for (int i = 0; i < lines.size(); i++) {
			history.entries.addElement(lines.elementAt(i));
		}
	}

	/** Makes sure the record stores can be opened (creates the settings store). */
	public static void prepareStorage() {
		if (readStore("NSettings") == null) {
			saveSettings();
		}
		// the first start has no account yet: an empty, inactive one leads to the welcome screen
		if (readStore("NAccnt") == null) {
			storeAccount(new Account("", "", "", false));
		}
	}

	public static void removeRecord(int index) {
		if (index >= 0 && index < phoneStatus.size()) {
			phoneStatus.removeElementAt(index);
			savePhoneList();
		}
	}

	// ---- event bus, search, statistics ------------------------------------------------------
	private static EventDispatcher bus = new EventDispatcher();
	private static ServerConnectionController serverConnection;
	private static SearchState searchState = new SearchState();
	private static SearchWatcher stats;
	private static boolean digestEnabled;
	private static boolean muted;
	private static boolean vibrating = true;
	private static long lastActivity;
	private static InputStream compressedInput;
	private static int[] compressionStats;
	private static Vector adImages = new Vector();
	private static boolean adVisible;

	public static EventDispatcher getEventBus() {
		return bus;
	}

	public static EventDispatcher getListeners() {
		return bus;
	}

	public static EventDispatcher getDispatcher() {
		return bus;
	}

	public static EventDispatcher getService() {
		return bus;
	}

	public static EventDispatcher getFileManager() {
		return bus;
	}

	public static EventDispatcher getGroupChatManager() {
		return bus;
	}

	/** The connection to the chat server (one instance, with the roster manager). */
	public static ServerConnectionController getServerConnection() {
		if (serverConnection == null) {
			setServerConnection(ServerConnectionController.getInstance(AppController.getInstance(), getRosterManager()));
		}
		return serverConnection;
	}

	public static void setServerConnection(ServerConnectionController connection) {
		serverConnection = connection;
		bus.attach(connection);
	}

	public static SearchState getSearchState() {
		return searchState;
	}

	public static void resetSearch() {
		searchState = new SearchState();
	}

	/** Traffic statistics (bytes counted since the last reset, kept in the settings screen's watcher; saved with the settings). */
	public static SearchWatcher getStats() {
		if (stats == null) {
			stats = new SearchWatcher();
			byte[] record = readStore("NTraffic"); // none stored yet: counted from now
			if (record != null) {
				try {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
					stats.lastChangeTime = in.readLong();
					stats.count = in.readInt();
					stats.offset = in.readInt();
				} catch (IOException e) {
				}
			}
		}
		return stats;
	}

	public static void addTraffic(int bytes) {
		getStats().count += bytes;
	}

	/** Stream compression (XEP-0138) of the server connection starts: its input is inflated from now on. */
	public static void startDecompression() {
		compressionStats = new int[2];
		final InputStream inflated = new CompressedInputStream(getServerConnection().getInputStream());
		compressedInput = new InputStream() {
			public int read() throws IOException {
				int c = inflated.read();
				if (c != -1) {
					compressionStats[1]++;
				}
				return c;
			}

			public void close() throws IOException {
				inflated.close();
			}
		};
	}

	public static InputStream getDecompressedStream() {
		return compressedInput;
	}

	/** {reserved, inflated bytes since the last reset}, or null without compression. */
	public static int[] getCompressionStats() {
		return compressionStats;
	}

	public static void resetCompressionStats() {
		if (compressionStats != null) {
			compressionStats[0] = 0;
			compressionStats[1] = 0;
		}
	}

	public static void enableDigest() {
		digestEnabled = true;
	}

	public static boolean isDigestEnabled() {
		return digestEnabled;
	}

	/** A new stream starts (before authentication): the mechanisms are read again. */
	public static void prepareStream() {
		digestEnabled = false;
	}

	// ---- presence of the user, alerts --------------------------------------------------------
	/** Presence mode of the user (0 online, 2 away, 4 busy, 5 invisible). */
	public static void setMode(int mode) {
		getSession().presenceMode = mode;
		getSession().phase = mode;
		if (account != null) {
			account.presence = mode;
			storeAccount(account);
		}
		publishPresence();
	}

	private static boolean invisible;

	/** Sends the user's presence to the server when signed in: the mode (0 online, 2 away, 4 busy, 5 invisible), status message and nickname. */
	public static void publishPresence() {
		if (loggedIn) {
			int mode = getSession().presenceMode;
			if (mode == 5 || invisible) { // invisible (XEP-0126): the contacts see the user leave, the service's list "invisible" keeps them from the rest
				if (mode == 5) {
					AppController.sendPresenceSimple(3, null, null, 0);
				}
				AppController.setActivePrivacyList(mode == 5 ? "invisible" : null);
				invisible = mode == 5;
			}
			AppController.sendPresence(2, null, null, mode, getSettings().nickname, statusText, null);
		}
	}

	public static void setAlerts(boolean mute) {
		muted = mute;
		getSettings().sound = !mute;
		saveSettings();
	}

	public static boolean isMuted() {
		return muted;
	}

	public static boolean isVibrating() {
		return vibrating && getSettings().vibrate;
	}

	/** Shows the progress of a long request on the current screen. */
	public static void setLoading(boolean value) {
		setBusy(value);
	}

	/** The list of the form is disabled (busy) while a request runs. */
	public static void setUiState(boolean enabled, boolean visible) {
		AppController.setFormBusy(!(enabled && visible));
	}

	public static void markActivity() {
		lastActivity = System.currentTimeMillis();
	}

	public static void updateActivity() {
		markActivity();
	}

	// ---- roster notifications ----------------------------------------------------------------
	/** A presence of a contact: its roster item is shown anew. */
	public static void handlePresence(PresenceStanza presence, int type) {
		String from = presence.getAttribute("from");
		if (from != null && AppController.isGatewayPresence(presence)) { // a gateway signed the user in to its network
			String network = AppController.getGatewayName(presence);
			saveAccount(network);
			if (AppController.getCurrentScreen() instanceof AccountSetupScreen) {
				((AccountSetupScreen) AppController.getCurrentScreen()).onUsernameSet(network);
			}
			AppController.getInstance().refreshChatScreen();
			return;
		}
		if (from != null && from.indexOf('@') > 0 && (isRoom(from) || isRoom(AppController.getSenderUser(presence))
				|| from.indexOf("@conference.") > 0)) { // also the group chats (rooms "_groupchat_..." not in the room list)
			AppController.getInstance().handleMessageStanza(presence, type);
			return;
		}
		if (from != null && from.indexOf('@') == -1 && AppController.isGatewayPresence(presence)) {
			// the gateway of a community network signed the user in: its account is registered
			getAccounts().put(from.substring(0, from.indexOf('.')), presence.getChildText("username"));
			return;
		}
		if (type == 5 && from != null) {
			addSubscriptionRequest(new RosterEntry(from, presence.getChildText("nick"), null, "subscribe", null, null));
			return;
		}
		RosterItem item = findRosterItem(from);
		if (item != null) {
			updatePresence(item, presence);
		}
	}

	/** A contact asks to see the user's presence: kept (and counted) until the user answers (AccountWizardScreen mode 1). */
	public static void addSubscriptionRequest(RosterEntry entry) {
		for (int i = 0; i < checkedItems.size(); i++) {
			if (((RosterEntry) checkedItems.elementAt(i)).jid.equalsIgnoreCase(entry.jid)) {
				return;
			}
		}
		checkedItems.addElement(entry);
		unreadInvites++;
		if (contactScreen != null) {
			contactScreen.clearPopupStack();
		}
		AppController.getInstance().openContact(entry);
	}

	public static void updatePresence(RosterItem item, PresenceStanza presence) {
		item.applyPresence(presence);
		registerItem(item);
		RosterEntry entry = findContact(item.getJid());
		for (int i = 0; entry != null && i < getGroups().size(); i++) {
			if (getGroups().elementAt(i) instanceof RosterGroup) {
				((RosterGroup) getGroups().elementAt(i)).insertSorted(entry);
			}
		}
		refreshNeeded = true;
		refresh();
	}

	/** Keeps the registry of items in step with the roster: removed items leave it. */
	public static void updateRosterItem(RosterItem item, boolean added, boolean removed) {
		if (removed) {
			rosterItems.remove(item.getJid().toLowerCase());
		} else {
			registerItem(item);
		}
		refreshNeeded = true;
	}

	// ---- emoticons ---------------------------------------------------------------------------
	/** Emoticon codes, in the order of their images. */
	public static String[] names = {":)", ":(", ";)", ":D", ":P", ":O", ":S", ":|", "8)", ":'(", ":@", ":$", "(H)",
			"(A)", "(6)", "(L)", "(U)", "(K)", "(F)", "(*)", "(Y)", "(N)", "(C)", "(^)", "(Z)"};

	public static String[] getLabels(boolean withIcons) {
		return names;
	}

	public static String[] getRoomNames(boolean withIcons) {
		return names;
	}

	/** Emoticon number i: {code, image name}. */
	public static String[] getLabelEntry(int i) {
		return i >= 0 && i < names.length ? new String[] {names[i], "emoticon" + i} : null;
	}

	/** The emoticon pop-up of the chat input: the first twelve (command 19), then the rest (command 26). */
	public static T9InputItem[] getPopupItems() {
		T9InputItem[] items = new T9InputItem[13];
		for (int i = 0; i < 12; i++) {
			String[] entry = getLabelEntry(i);
			items[i] = new T9InputItem(19, entry[0], UiHelper.getCachedImage(entry[1]), true, false);
		}
		items[12] = new T9InputItem(26, getString(516), null, true, false);
		return items;
	}

	public static String[] getRoomEntry(int i) {
		return getLabelEntry(i);
	}

	/** Image of a chat line part: the emoticon of its code (kind 2), or the sent mark (kind 4, getSeparator). */
	public static Image loadImage(ChatController part) {
		if (part.charCount == 4) {
			// 0: a line of the user's own; 1 sent, 2 on the server, 3 delivered, 4 failed (MessageLine.setState)
			return part.layoutMode == 0 ? UiHelper.getCachedImage("message")
					: part.layoutMode <= 4 ? UiHelper.getCachedImage("delivery" + part.layoutMode) : null;
		}
		for (int i = 0; part.formAction != null && i < names.length; i++) {
			if (names[i].equals(part.formAction)) {
				return UiHelper.getCachedImage("emoticon" + i);
			}
		}
		return null;
	}

	/** Icon of the mark of a chat line: 0 (the message icon) for a line of the user's own, 1000 (none) otherwise. */
	public static int getSeparator(int mark) {
		return mark == 1 ? 0 : 1000;
	}

	/** Width of the emoticon images; 0 when there are none. */
	public static int getIconWidth() {
		Image icon = UiHelper.getCachedImage("emoticon0");
		return icon != null ? icon.getWidth() : 0;
	}

	/** Height of the emoticon images (a chat line is at least as high); 0 when there are none. */
	public static int getScrollStep() {
		Image icon = UiHelper.getCachedImage("emoticon0");
		return icon != null ? icon.getHeight() : 0;
	}

	public static Image getIconFor(String name) {
		return UiHelper.getCachedImage(name);
	}

	// ---- ads ---------------------------------------------------------------------------------
	public static void cacheAdImage(Image image) {
		adImages.addElement(image);
		customSplash = image; // the splash screen shows the splash ad's picture
		if (adImages.size() > 3) {
			adImages.removeElementAt(0);
		}
	}

	public static void showAd() {
		adVisible = adText != null || adImages.size() > 0;
	}

	public static void hideAd() {
		adVisible = false;
		adText = null;
	}

	// ---- screens -----------------------------------------------------------------------------
	/** Settings, Display pictures (ConfigScreen mode 8 sets it through setCompact): roster rows show contacts' pictures. */
	public static boolean isLargeScreen() {
		return getSettings().compact;
	}

	public static boolean isAvatarEnabled() {
		return isLargeScreen();
	}

	public static boolean isInputModeEnabled() {
		return !getSettings().compact;
	}

	public static boolean getDefaultInputMode() {
		return isInputModeEnabled();
	}

	public static void exit() {
		AppController.getInstance().goBack();
	}

	/** Same as addHistory: the entry goes to a stored list with its text. */
	public static void showAlert(int type, AppController item, String text) {
		addHistory(type, item, text);
	}

	/** A stored entry was opened: it is read now. */
	public static void playNotify(int type, int id, boolean read) {
		updateState(type, id, read);
	}

	public static void init() {
		getSettings();
	}

	public static void initState() {
		getSettings();
		if (account == null) {
			refreshAccount();
		}
	}

	/** Frees what can be made again (caches) when memory runs low. */
	public static void freeMemory() {
		refreshCaches();
		adImages.removeAllElements();
		System.gc();
	}

	/** Stops background work: the timer and the pending requests. */
	public static void stopServices() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		cancelPending();
	}

	// ---- requests ----------------------------------------------------------------------------
	private static Hashtable gatewayAccounts;
	private static long chatStateTime;

	/** The server connection as the screens see it: requests, listeners, its mode (TCP or HTTP). */
	public static AppConnection getConnection() {
		Object connection = getServerConnection();
		return connection instanceof AppConnection ? (AppConnection) connection : null;
	}

	private static RosterManager rosterManager;

	/** The roster side of the connection (one instance). */
	public static RosterManager getRosterManager() {
		if (rosterManager == null) {
			rosterManager = new RosterManager();
		}
		return rosterManager;
	}

	private static HttpQueue httpQueue;

	public static HttpQueue getHttpQueue() {
		if (httpQueue == null) {
			httpQueue = new HttpQueue();
		}
		return httpQueue;
	}

	/** The session: presence mode (phase) of the user. */
	public static AppState getRuntimeInfo() {
		return getSession();
	}

	public static AppState getRoster() {
		return getSession();
	}

	/** The contacts a stored file can be forwarded to (those of the home network that take files), to pick from. */
	public final RosterEntry[] getSelected() {
		Vector all = getAccountList(false), capable = new Vector();
		for (int i = 0; i < all.size(); i++) {
			if (((RosterEntry) all.elementAt(i)).isFileCapable()) {
				capable.addElement(all.elementAt(i));
			}
		}
		RosterEntry[] selected = new RosterEntry[capable.size()];
		capable.copyInto(selected);
		return selected;
	}

	/** Gateway accounts the user is signed in to (network key -> its name): each gateway's presence adds its own. */
	public static Hashtable getAccounts() {
		if (gatewayAccounts == null) {
			gatewayAccounts = new Hashtable();
		}
		return gatewayAccounts;
	}

	public static Hashtable getServices() {
		return getAccounts();
	}

	public static void saveAccount(String networkKey) {
		getAccounts().put(networkKey, networkKey);
	}

	/** Chat state events go out at most every few seconds. */
	public static void notifyChatState() {
		chatStateTime = System.currentTimeMillis();
	}

	public static void prepareSend() {
		markActivity();
	}

	public static void prepareProfileUpdate() {
		profileInfo = null;
		getEventBus().setListener(AppController.getInstance());
	}

	/** A profile is asked for: the controller takes the reply (AppController.handleIqType). */
	public static void prepareProfileRequest() {
		lastProfileCheck = System.currentTimeMillis();
		getEventBus().setListener(AppController.getInstance());
	}

	/** The phone book suggestions went out: the list shown from them is made anew. */
	public static void prepareSuggestions() {
		savedItems = null;
	}

	public static void beginRequest() {
		busy = true;
		markActivity();
	}

	public static void setCurrentRoom(Contact room) {
		currentRoom = room;
	}

	/** An entry with its text goes to a stored list (6 received files, 7 subscription requests). */
	public static void showForm(int type, AppController item, String text) {
		addHistory(type, item, text);
	}

	/** An incoming message kept in a stored list (1 inbox). */
	public static void enqueueMessage(int type, AppController item, String text) {
		addHistory(type, item, text);
	}

	public static void clearPendingRequests() {
		clearPending();
	}

	/**
	 * Runs a queued transaction of the TransactionManager: 3 contacts found by the phone book
	 * ({found, new}), 4 a message to show, 5 the end of a sync. False when the type has nothing to run.
	 */
	public static boolean dispatchTransaction(Object data, int type) {
		AppController app = AppController.getInstance();
		switch (type) {
		case 3:
			if (data instanceof Object[]) {
				Vector fresh = (Vector) ((Object[]) data)[1];
				savedItems = fresh;
				app.onSyncComplete(null, fresh); // the found friends not in the roster: invitations (the roster stays)
				return true;
			}
			return false;
		case 4:
			app.queueCommand((short) 4, getString(637), (String) data);
			return true;
		case 5:
			app.finishSync();
			return true;
		default:
			return false;
		}
	}
}
