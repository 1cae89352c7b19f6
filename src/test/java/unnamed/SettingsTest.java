package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * On a phone of their own: the splash's text ad while signing in, then the settings from the
 * main menu (each checked as the record store keeps it), about, the update check, alerts and the web portal.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
	/** The splash ad's text, fetched at start, is on the splash while the user signs in. */
	@Test
	public void a_splashShowsTextAd() throws Exception {
		start();
		String me = user("sam", PASSWORD);
		fillLogin(me);
		display().keyPressed(SOFT_LEFT); // sign in: the splash shows while the phone connects
		display().keyReleased(SOFT_LEFT);
		boolean ad = false;
		for (long end = System.currentTimeMillis() + 30000; !(screen() instanceof ContactListScreen); Thread.sleep(5)) {
			ad |= initial() && "Chat with your friends".equals(AppState.adText);
			if (System.currentTimeMillis() > end) throw new AssertionError("no contact list");
		}
		assertTrue("the splash showed the ad's text", ad);
	}

	/** Over TCP: the traffic counter's Sent figure shows what the sign-in sent. */
	@Test
	public void ab_sentCounterOverTcp() throws Exception {
		setting(4);
		pick(6);
		until("the traffic counter", () -> screen() instanceof ConfigScreen && shown().contains(AppState.getString((short) 435, "")));
		assertTrue(shown(), !shown().contains(AppState.getString((short) 435, "0.0") + " kB"));
		key(SOFT_RIGHT);
	}

	/** The settings from the main menu; the connection chosen there is in the record store. */
	@Test
	public void b_connectionSettingIsStored() throws Exception {
		setting(4);
		pick(5); // "server": the connection form
		choose(AppState.getString((short) 455)); // HTTP
		key(SOFT_LEFT);
		until("the settings again", () -> screen() instanceof AccountSetupScreen);
		assertEquals(2, stored().threadCount);
	}

	/** Sound and vibration for new chats: the sliders' values are stored. */
	@Test
	public void c_soundSettingsAreStored() throws Exception {
		setting(8);
		pick(7); // new chat
		until("the sound form", () -> screen() instanceof ConfigScreen);
		int volume = AppState.getSettings().marginTop;
		choose(AppState.getString((short) 475));
		key(volume == 0 ? RIGHT : LEFT);
		key(SOFT_LEFT);
		until("the settings again", () -> screen() instanceof AccountSetupScreen);
		assertTrue("the new volume is stored", stored().marginTop != volume);
	}

	/** A large font, taken at once and stored. */
	@Test
	public void d_fontSizeIsStored() throws Exception {
		setting(3);
		until("the font form", () -> screen() instanceof ConfigScreen);
		key(UP); // from the first choice round to the last: the large text size
		key(FIRE);
		key(SOFT_LEFT);
		until("the settings again", () -> screen() instanceof AccountSetupScreen, 20000);
		Thread.sleep(1000); // the screens are laid out again for the new size
		assertEquals(3, UiHelper.getUiScale());
		assertEquals(3, stored().timeout);
	}

	/** The camera's picture size, from the phone's snapshot encodings, is stored. */
	@Test
	public void e_cameraSizeIsStored() throws Exception {
		setting(5);
		until("the camera form", () -> screen() instanceof ConfigScreen);
		choose("320 x 240");
		key(SOFT_LEFT);
		until("the settings again", () -> screen() instanceof AccountSetupScreen);
		assertEquals("encoding=jpeg&width=320&height=240", stored().statusText);
	}

	/** About shows the version and the JAD's copyright. */
	@Test
	public void f_aboutShowsVersionAndCopyright() throws Exception {
		setting(9);
		until("the about screen", () -> screen() instanceof ConfigScreen);
		String text = shown();
		assertTrue(text, text.contains("1.9.4") && text.contains("(c) Nimbuzz"));
		key(SOFT_RIGHT);
		until("the settings again", () -> screen() instanceof AccountSetupScreen);
	}

	/** The update check asks the server, which has no newer version. */
	@Test
	public void g_updateCheckFindsLatest() throws Exception {
		setting(10);
		until("the answer: the latest version", () -> screen() != null && shown().contains(AppState.getString((short) 369)), 20000);
		key(SOFT_LEFT);
	}

	/** Alerts switched off and on from the main menu's sound item, which offers the state they are in. */
	@Test
	public void h_alertsOffAndOn() throws Exception {
		if (screen() instanceof AccountSetupScreen) key(SOFT_RIGHT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
		menu(121, 113);
		pickText("Alerts off");
		assertTrue("muted", AppState.isMuted() && !stored().sound);
		menu(121, 113);
		pickText("Alerts on");
		assertTrue("alerts on", !AppState.isMuted() && stored().sound);
	}

	/** The web portal from the main menu, in the built-in browser; its Games link loads the games page. */
	@Test
	public void i_webPortalFollowsLink() throws Exception {
		if (screen() instanceof AccountSetupScreen) key(SOFT_RIGHT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
		menu(123);
		until("the portal page", () -> screen() instanceof BrowserScreen && String.valueOf(url()).endsWith("/portal/"), 20000);
		key(DOWN); // to the link
		key(FIRE);
		until("the games page", () -> String.valueOf(url()).endsWith("/portal/games.html"), 20000);
	}

	static String url() {
		try { return (String) field(BrowserScreen.class, "lastUrl").get(screen()); } catch (Exception e) { return null; }
	}

	// ---- helpers

	/** In the open menu, moves down to the selectable item that reads the text and chooses it. */
	static void pickText(String text) throws Exception {
		for (int i = 0; selected() == null || !selected().selectable || !text.equals(selected().text); i++) {
			if (i > 30) throw new AssertionError("no selectable item " + text);
			key(DOWN);
		}
		key(FIRE);
	}

	/** Opens the settings (main menu), then the item with the setting key. */
	static void setting(int id) throws Exception {
		if (!(screen() instanceof AccountSetupScreen)) {
			until("the contact list", () -> screen() instanceof ContactListScreen);
			menu(3);
			until("the settings", () -> screen() instanceof AccountSetupScreen);
		}
		Field keys = field(AccountSetupScreen.class, "settingKeys");
		for (int i = 0; screen().selectedIndex < 0 || !((Vector) keys.get(screen())).elementAt(screen().selectedIndex).equals(String.valueOf(id)); i++) {
			if (i > 20) throw new AssertionError("no setting " + id);
			key(DOWN);
		}
		key(FIRE);
	}

	/** Moves down to the choice with the label and takes it with FIRE. */
	static void choose(String label) throws Exception {
		until("a form", () -> screen() instanceof ConfigScreen);
		for (int i = 0; !(label.equals(text(screen().getSelectedItem()))); i++) {
			if (i > 20) throw new AssertionError("no choice " + label + " in " + shown());
			key(DOWN);
		}
		if (screen().getSelectedItem() instanceof ToggleItem) key(FIRE);
	}

	/** The settings as the record store has them (as AppState.load() reads them at the next start). */
	static AppConfig stored() throws Exception {
		field(AppState.class, "settings").set(null, null);
		return AppState.getSettings();
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static String text(Object item) {
		StringBuilder b = new StringBuilder();
		for (Class<?> c = item == null ? Object.class : item.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getType() == String.class) try {
					f.setAccessible(true);
					if (f.get(item) != null) b.append(f.get(item));
				} catch (Exception e) { throw new RuntimeException(e); }
		return b.toString();
	}

	/** The texts of the screen and its items. */
	static String shown() {
		try {
			StringBuilder b = new StringBuilder(text(screen())).append('\n');
			Object[] items = (Object[]) field(BaseScreen.class, "items").get(screen());
			if (items != null) for (Object o : items) b.append(text(o)).append('\n');
			return b.toString();
		} catch (Exception e) { throw new RuntimeException(e); }
	}
}
