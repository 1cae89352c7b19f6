package unnamed;

import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The phone the tests drive: the stand-in server, and the MIDlet started once per JVM in MicroEmulator (headless,
 * system class loader, so the tests see the program's static state), with keys and text entry as a user gives them.
 */
final class Phone {
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	/** Tells this run's users apart from earlier runs' on the same server. */
	static final String RUN = Long.toString(System.currentTimeMillis() / 1000 % 1000000, 36);
	static final String PASSWORD = "secret1";
	private static boolean started;
	/** Whether the first thing the MIDlet showed was the splash (InitialScreen on the canvas), and drawn. */
	static boolean splash;
	/** The phone's user this run, and a contact of theirs online as a test client. */
	static String me;
	static Buddy bob;

	/** Starts the server if it is not running, then the MIDlet, once. */
	static synchronized void start() throws Exception {
		if (started) return;
		started = true;
		if (!serverUp()) sh("stubs/start-server.sh");
		Thread t = new Thread(() -> org.microemu.app.Headless.main(new String[] { "--usesystemclassloader",
				"--propertiesjad", "src/main/jad/nimbuzz.jad", "com.nimbuzz.Nimbuzz" }), "headless");
		t.setDaemon(true);
		t.start();
		long end = System.currentTimeMillis() + 20000;
		while (!splash && System.currentTimeMillis() < end && screen() == null) {
			splash = MIDletBridge.getMIDletAccess() != null && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
					&& current() != null && initial() && colours() > 1;
		}
	}

	/** Creates me and bob, contacts of each other, bob online. */
	static Buddy bob() throws Exception {
		if (bob == null) {
			me = user("alice", PASSWORD);
			String b = user("bob", PASSWORD);
			try (Buddy a = new Buddy(me, PASSWORD)) {
				bob = new Buddy(b, PASSWORD);
				a.befriend(bob);
			}
		}
		return bob;
	}

	private static boolean serverUp() {
		try (Socket s = new Socket("127.0.0.1", 5222)) { return true; } catch (Exception e) { return false; }
	}

	private static void sh(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "bash";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", args));
	}

	/** A new account on the server, its name unique to this run. */
	static String user(String name, String password) throws Exception {
		String u = name + RUN;
		sh("stubs/start-server.sh", "adduser", u, password);
		return u;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** The splash and progress screen, when it is the one on the canvas. */
	static boolean initial(int... states) {
		if (AppController.getInitialScreen() == null || screen() != null || current() != AppController.getCanvas()) return false;
		for (int st : states) if (InitialScreen.getState() == st) return true;
		return states.length == 0;
	}

	/** The program's screen on its canvas. */
	static BaseScreen screen() {
		return AppController.getDisplayedScreen();
	}

	/** From a first start: English from the language list, then the welcome screen's sign-in, up to the contact list. */
	static void signIn(String user) throws Exception {
		fillLogin(user);
		key(SOFT_LEFT);
		until("the contact list", () -> screen() instanceof ContactListScreen, 30000);
	}

	/** From a first start: English from the language list, then the welcome screen's sign-in form, filled in. */
	static void fillLogin(String user) throws Exception {
		until("the language list", () -> screen() instanceof ListChoiceScreen);
		key(SOFT_LEFT);
		until("the welcome screen", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 8);
		key(SOFT_LEFT);
		until("the login form", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 3);
		fillForm(user, PASSWORD);
	}

	static void key(int code) throws InterruptedException {
		display().keyPressed(code);
		display().keyReleased(code);
		Thread.sleep(150);
	}

	static void keys(int code, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) key(code);
	}

	static void until(String what, BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting until " + what);
			Thread.sleep(100);
		}
	}

	static void until(String what, BooleanSupplier condition) throws InterruptedException {
		until(what, condition, 15000);
	}

	/** Types into the text box the program opened and chooses its OK command (as the phone's soft key does). */
	static void type(String text) throws Exception {
		until("a text box opens", () -> current() instanceof TextBox);
		TextBox box = (TextBox) current();
		box.setString(text);
		command(box, Command.OK);
	}

	/** Chooses the displayable's first command of the given type. */
	static void command(Displayable d, int type) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getCommandType() == type) {
				display().commandAction(c, d);
				Thread.sleep(150);
				return;
			}
		}
		throw new AssertionError("no command of type " + type + " on " + d);
	}

	/** FIRE on the focused field, then types the text. */
	static void fill(String text) throws Exception {
		key(FIRE);
		type(text);
		until("the canvas is back", () -> !(current() instanceof TextBox));
	}

	/** Fills the form's text fields in order, moving down from one to the next. */
	static void fillForm(String... values) throws Exception {
		for (int i = 0, at = screen().selectedIndex; i < 20 && at > 0; i++, at = screen().selectedIndex) {
			key(UP); // to the top of the form (UP on the first item wraps to the last)
			if (screen().selectedIndex > at) key(DOWN);
		}
		ContactListView last = null;
		for (String v : values) {
			for (int i = 0; !(screen().getSelectedItem() instanceof TextField) || screen().getSelectedItem() == last; i++) {
				if (i > 20) throw new AssertionError("no text field for " + v);
				key(DOWN);
			}
			last = screen().getSelectedItem();
			fill(v);
		}
	}

	/** Opens the menu with the left soft key and follows the path of item ids. */
	static void menu(int... ids) throws Exception {
		key(SOFT_LEFT);
		pick(ids);
	}

	/** In the open menu or popup list, moves down to each item id in turn and chooses it. */
	static void pick(int... ids) throws Exception {
		for (int id : ids) {
			for (int i = 0; selected() == null || selected().textX != id; i++) {
				if (i > 30) throw new AssertionError("no menu item " + id);
				key(DOWN);
			}
			key(FIRE);
		}
	}

	/** Moves down the contact list to the contact and opens its menu with FIRE. */
	static void openContact(String jid) throws Exception {
		RosterList list = ContactListScreen.rosterList;
		for (int i = 0; !(list.getItem(list.getSelectedIndex()) instanceof RosterEntry)
				|| !((RosterEntry) list.getItem(list.getSelectedIndex())).jid.equals(jid); i++) {
			if (i > 30) throw new AssertionError(jid + " is not in the contact list");
			key(DOWN);
		}
		key(FIRE);
	}

	/** Moves up to the contact list's header (the user's own entry) and opens its menu with FIRE. */
	static void openMe() throws Exception {
		while (ContactListScreen.rosterList.getSelectedIndex() > 0) key(UP);
		key(FIRE);
	}

	/** The lines of the chat shown on the chat screen. */
	static String chatText() throws Exception {
		java.lang.reflect.Field f = ChatMessageList.class.getDeclaredField("messageLists");
		f.setAccessible(true);
		StringBuilder b = new StringBuilder();
		for (Object lines : ((Vector) f.get(RosterScreen.rosterTree)).toArray()) // copies: the phone adds lines meanwhile
			for (Object line : ((Vector) lines).toArray()) b.append(((MessageLine) line).text).append('\n');
		return b.toString();
	}

	/** The texts an object holds: its String fields. */
	static String text(Object item) {
		StringBuilder b = new StringBuilder();
		for (Class<?> c = item == null ? Object.class : item.getClass(); c != Object.class; c = c.getSuperclass())
			for (java.lang.reflect.Field f : c.getDeclaredFields())
				if (f.getType() == String.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) try {
					f.setAccessible(true);
					if (f.get(item) != null) b.append(f.get(item)).append('\n');
				} catch (Exception e) { throw new RuntimeException(e); }
		return b.toString();
	}

	/** The items of the screen. */
	static Object[] items() {
		try {
			java.lang.reflect.Field f = BaseScreen.class.getDeclaredField("items");
			f.setAccessible(true);
			Object[] items = (Object[]) f.get(screen());
			return items == null ? new Object[0] : items;
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	/** The texts of the screen and its items. */
	static String shown() {
		StringBuilder b = new StringBuilder(text(screen()));
		for (Object o : items()) b.append(text(o));
		return b.toString();
	}

	/** The selected item of the innermost open menu or popup list. */
	static T9InputItem selected() {
		BaseScreen s = screen();
		T9InputItem list = s.popupStack != null && !s.popupStack.empty() ? (T9InputItem) s.popupStack.peek()
				: s.listStack != null && !s.listStack.empty() ? (T9InputItem) s.listStack.peek()
				: s.listOpen ? s.getMainList() : null;
		if (list == null || list.items == null || list.selectedIndex < 0 || list.selectedIndex >= list.items.length) return null;
		return list.items[list.selectedIndex];
	}

	/** Reads the code in the registration form's captcha, as the user does: digits drawn by the stand-in server in a 3x9 font. */
	static String captcha() throws Exception {
		java.lang.reflect.Field f = AccountScreen.class.getDeclaredField("logo");
		f.setAccessible(true);
		Image img = (Image) f.get(null);
		String[] font = { "777555557", "262222227", "771177447", "771171177", "555771111", "774471177", "774475577",
				"771111111", "775775577", "775571177" };
		int w = img.getWidth(), h = img.getHeight(), n = 5, s = Math.max(1, Math.min(h / 11, w / (n * 4 + 1)));
		int[] px = new int[1];
		StringBuilder code = new StringBuilder();
		for (int k = 0; k < n; k++) {
			StringBuilder rows = new StringBuilder();
			for (int r = 0; r < 9; r++) {
				int bits = 0;
				for (int c = 0; c < 3; c++) {
					img.getRGB(px, 0, 1, (1 + 4 * k + c) * s + s / 2, (1 + r) * s + s / 2, 1, 1);
					bits = bits * 2 + ((px[0] & 0xFFFFFF) == 0 ? 1 : 0);
				}
				rows.append(bits);
			}
			code.append(java.util.Arrays.asList(font).indexOf(rows.toString()));
		}
		return code.toString();
	}

	/** The current displayable painted into an image: how many distinct colours it shows. */
	static int colours() {
		Displayable d = current();
		Image img = Image.createImage(d.getWidth(), d.getHeight());
		display().paint(img.getGraphics());
		int[] px = new int[d.getWidth() * d.getHeight()];
		img.getRGB(px, 0, d.getWidth(), 0, 0, d.getWidth(), d.getHeight());
		java.util.Set<Integer> set = new java.util.HashSet<>();
		for (int p : px) set.add(p);
		return set.size();
	}
}
