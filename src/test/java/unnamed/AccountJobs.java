package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.microemu.MIDletBridge;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * On a phone of their own, in the order a user meets them: the
 * welcome screen's password link, the password by SMS, the connection type from the sign-in screen, sign-in over
 * HTTP, the traffic counter, the language list, sign-out, another user, pause and a dropped connection, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobs {
	static String number = "+3161" + (System.currentTimeMillis() / 1000 % 10000000);

	/** The welcome screen's link reads "Forgot your password?" and opens the password screen. */
	@Test
	public void a_welcomeLinkOpensPasswordScreen() throws Exception {
		start();
		bob();
		until("the language list", () -> screen() instanceof ListChoiceScreen);
		key(SOFT_LEFT);
		until("the welcome screen", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 8);
		keys(DOWN, 2);
		assertEquals("Forgot your password?", text(screen().getSelectedItem()));
		key(SOFT_LEFT);
		until("the password screen", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() >= 4
				&& AccountScreen.getScreenMode() <= 7);
	}

	/** "+" is refused, an unknown number gets the server's error, a verified one gets the password by SMS. */
	@Test
	public void b_passwordBySms() throws Exception {
		sendNumber("+");
		alert(AppState.getString((short) 113));
		sendNumber("+31699" + number.substring(5));
		alert(AppState.getString((short) 96));
		PhoneJobs.verify(bob, number); // bob's phone
		sendNumber(number);
		alert(AppState.getString((short) 94));
		assertTrue(sms().contains(number + " password " + PASSWORD + "\n"));
	}

	static void sendNumber(String n) throws Exception {
		until("the password screen", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() >= 4
				&& AccountScreen.getScreenMode() <= 7);
		if (screen().getSelectedItem() instanceof TextField) fill(n); else fillForm(n);
		key(SOFT_LEFT);
	}

	/** The sign-in screen's settings link: HTTP is chosen and stored. */
	@Test
	public void c_connectionTypeFromSignIn() throws Exception {
		key(SOFT_RIGHT); // back to the welcome screen
		until("the welcome screen", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 8);
		while (screen().selectedIndex > 0) key(UP);
		key(SOFT_LEFT); // sign in
		until("the login form", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 3);
		moveTo(AppState.getString((short) 559));
		key(FIRE);
		until("the connection settings", () -> AccountScreen.getScreenMode() == 9);
		moveTo(AppState.getString((short) 455)); // HTTP
		key(FIRE);
		key(SOFT_LEFT);
		until("the login form", () -> AccountScreen.getScreenMode() == 3);
		assertEquals(2, AppState.getConfig().threadCount);
	}

	/** Over BOSH: with HTTP chosen, signing in reaches the contact list through the server's http-bind; the
	 * presence's status (unqualified in the BOSH body) reaches bob as jabber:client. */
	@Test
	public void d_loginOverBosh() throws Exception {
		fillForm(me, PASSWORD);
		key(SOFT_LEFT);
		until("the contact list", () -> screen() instanceof ContactListScreen, 30000);
		bob.waitFor("<presence[^>]*" + phone(me) + "((?!</presence>).)*<status/>");
		assertEquals("a BOSH session signed in", 1, logins(me, "bosh"));
	}

	/** The traffic counter shows what the sign-in over BOSH received and sent; reset sets both to 0.0 kB. */
	@Test
	public void e_trafficCounterResets() throws Exception {
		setting(4);
		pick(6);
		until("the traffic counter", () -> screen() instanceof ConfigScreen && shown().contains(AppState.getString((short) 436, "")));
		String received = AppState.getString((short) 436, "0.0") + " kB", sent = AppState.getString((short) 435, "0.0") + " kB";
		assertTrue(shown(), !shown().contains(received) && !shown().contains(sent));
		key(SOFT_LEFT); // reset
		until("the question", () -> screen() instanceof InfoScreen);
		key(SOFT_LEFT); // yes
		until("the counter at zero", () -> screen() instanceof ConfigScreen && shown().contains(received) && shown().contains(sent));
		key(SOFT_RIGHT);
	}

	/** Settings, Language: the list (fetched in state 16 unless had at the start) with the current language checked. */
	@Test
	public void f_languageListShowsCurrent() throws Exception {
		setting(11);
		until("the language list", () -> screen() instanceof ListChoiceScreen, 20000);
		SelectList list = (SelectList) field(screen(), "menu");
		int checked = 0;
		while (!list.selected3[checked]) checked++;
		assertEquals("en", ((String[]) UiHelper.localeTable.elementAt(checked))[1]);
		key(SOFT_RIGHT);
		until("the settings", () -> screen() instanceof AccountSetupScreen);
		key(SOFT_RIGHT);
	}

	/** Me, Status, Sign out, Yes: the sign-in screen; the contact sees the user go offline. */
	@Test
	public void h_signOut() throws Exception {
		until("the contact list", () -> screen() instanceof ContactListScreen);
		openMe();
		until("the me menu", () -> selected() != null);
		pick(8, 109);
		until("the question", () -> screen() instanceof InfoScreen);
		key(SOFT_LEFT);
		until("the sign-in screen", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 3, 20000);
		bob.waitFor(unavailable(me));
	}

	static String carol;
	static Buddy dave;

	/** Another user signs in: the contact list has their contacts, none of the old user's. */
	@Test
	public void i_switchUser() throws Exception {
		carol = user("carol", PASSWORD);
		try (Buddy c = new Buddy(carol, PASSWORD)) {
			dave = new Buddy(user("dave", PASSWORD), PASSWORD);
			c.befriend(dave);
		}
		until("the login form", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 3);
		moveTo(AppState.getString((short) 559)); // back to TCP, for pause and resume
		key(FIRE);
		until("the connection settings", () -> AccountScreen.getScreenMode() == 9);
		moveTo(AppState.getString((short) 476));
		key(FIRE);
		key(SOFT_LEFT);
		until("the login form", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 3);
		fillForm(carol, PASSWORD);
		moveTo(AppState.getString((short) 114)); // "remember me", off since the sign-out
		if (!((ToggleItem) screen().getSelectedItem()).checked2) key(FIRE);
		key(SOFT_LEFT);
		until("the contact list", () -> screen() instanceof ContactListScreen, 30000);
		until("dave in the list", () -> AppState.findContact(dave.jid()) != null);
		assertTrue("bob is gone", AppState.findContact(bob.jid()) == null);
	}

	/** Pause and resume keep the session; when the connection drops, the phone signs in again. */
	@Test
	public void j_pauseResumeReconnect() throws Exception {
		int logins = logins(carol, "c2s"); // dave's friend request and the phone's
		MIDletBridge.getMIDletAccess().pauseApp();
		Thread.sleep(1000);
		MIDletBridge.getMIDletAccess().startApp();
		Thread.sleep(3000);
		assertTrue("the contact list, not " + screen() + " " + shown(), screen() instanceof ContactListScreen);
		assertEquals("the same session", logins, logins(carol, "c2s"));
		Object scc = AppState.getServerConnection();
		Object conn = field(field(field(field(scc, "socketConnection"), "xmppConnection"), "socketHolder"), "socketConnection");
		((java.net.Socket) field(conn, "socket")).close(); // the connection drops
		dave.waitFor(unavailable(carol)); // the server saw the drop
		until("signed in again", () -> logins(carol, "c2s") == logins + 1 && screen() instanceof ContactListScreen, 60000);
		dave.waitFor("<presence(?=[^>]*" + phone(carol) + ")(?![^>]*type=)");
	}

	/** Options, Exit, Yes: the MIDlet is destroyed and signs out: the contact sees the user go offline. */
	@Test
	public void k_exit() throws Exception {
		menu(4);
		until("the question", () -> screen() instanceof InfoScreen);
		key(SOFT_LEFT);
		until("the MIDlet is destroyed", () -> {
			try { return (Boolean) field(com.nimbuzz.Nimbuzz.getInstance(), "destroyed"); } catch (Exception e) { throw new RuntimeException(e); }
		});
		dave.waitFor(unavailable(carol));
	}

	/** The phone's presence (not the test clients', whose resource is "test"). */
	static String phone(String user) {
		return "from=['\"]" + user + "@chat.example/(?!test['\"])";
	}

	static String unavailable(String user) {
		return "<presence(?=[^>]*" + phone(user) + ")(?=[^>]*type=['\"]unavailable)";
	}

	/** How many times the user signed in over the kind of session ("c2s" or "bosh"). */
	static int logins(String user, String kind) {
		try {
			Matcher m = Pattern.compile("\\s" + kind + "\\S*\\s+info\\s+Authenticated as " + user + "@").matcher(serverLog());
			int n = 0;
			while (m.find()) n++;
			return n;
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Opens the settings (main menu) if needed, then the item with the setting key. */
	static void setting(int id) throws Exception {
		if (!(screen() instanceof AccountSetupScreen)) {
			until("the contact list", () -> screen() instanceof ContactListScreen);
			menu(3);
			until("the settings", () -> screen() instanceof AccountSetupScreen);
		}
		java.util.Vector keys = (java.util.Vector) field(screen(), "settingKeys");
		for (int i = 0; screen().selectedIndex < 0 || !keys.elementAt(screen().selectedIndex).equals(String.valueOf(id)); i++) {
			if (i > 20) throw new AssertionError("no setting " + id);
			key(DOWN);
		}
		key(FIRE);
	}

	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) { /* in the superclass */ }
		throw new NoSuchFieldException(name);
	}

	/** The texts of the screen and its items. */
	static String shown() {
		try {
			StringBuilder b = new StringBuilder(text(screen())).append('\n');
			Object[] items = (Object[]) field(screen(), "items");
			if (items != null) for (Object o : items) b.append(text(o)).append('\n');
			return b.toString();
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	static String serverLog() throws Exception {
		return new String(Files.readAllBytes(Paths.get(dataDir(), "debug.log")));
	}

	static String dataDir() throws Exception {
		return new String(Files.readAllBytes(Paths.get("/tmp/nimbuzz-server/data"))).trim();
	}

	/** Moves down to the item whose text contains the label. */
	static void moveTo(String label) throws Exception {
		for (int i = 0; !text(screen().getSelectedItem()).contains(label); i++) {
			if (i > 20) throw new AssertionError("no item " + label);
			key(DOWN);
		}
	}

	/** Waits for the alert with the text and closes it. */
	static void alert(String text) throws Exception {
		until("the alert: " + text, () -> screen() instanceof InfoScreen && text(screen()).contains(text), 20000);
		key(SOFT_LEFT);
		until("the alert is closed", () -> !(screen() instanceof InfoScreen));
	}

	static String sms() throws Exception {
		return new String(Files.readAllBytes(Paths.get(dataDir(), "sms.log")));
	}

	static String text(Object item) {
		StringBuilder b = new StringBuilder();
		for (Class<?> c = item == null ? Object.class : item.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getType() == String.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) try {
					f.setAccessible(true);
					if (f.get(item) != null) b.append(f.get(item));
				} catch (Exception e) { throw new RuntimeException(e); }
		return b.toString();
	}
}
