package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Vector;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** From the settings, on a phone of their own: alice signed in, bob a contact online. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommunityJobs {
	/** A Yahoo! account from Settings → Communities: an empty username is refused, a filled form registers it. */
	@Test
	public void a_communityAccountAdded() throws Exception {
		start();
		bob();
		signIn(me);
		setting(1);
		String yahoo = UiHelper.getNetworkName("yahoo");
		until("the networks", () -> label().length() > 0);
		toItem(yahoo);
		key(FIRE);
		until("the login form", () -> screen() instanceof AccountSetupScreen && screen().getSelectedItem() instanceof TextField);
		key(SOFT_LEFT);
		until("the refusal", () -> ContactJobs.info().equals(AppState.getString((short) 107, AppState.getString((short) 115))));
		key(SOFT_LEFT);
		until("the form again", () -> screen() instanceof AccountSetupScreen);
		fillForm("ally", "yahoopw");
		key(SOFT_LEFT);
		until("signed in to Yahoo!", () -> ContactJobs.info().equals(AppState.getString((short) 469, new String[] { yahoo, yahoo })), 20000);
		key(SOFT_LEFT); // OK: the networks
		until("Yahoo! added in the list", () -> screen() instanceof AccountSetupScreen && shows(yahoo + " (" + AppState.getString((short) 466) + ")"), 20000);
		String icq = UiHelper.getNetworkName("icq");
		toItem(icq);
		key(FIRE);
		until("the ICQ form", () -> screen().getSelectedItem() instanceof TextField);
		fillForm("ally", "icqpw");
		key(SOFT_LEFT);
		until("signed in to ICQ", () -> ContactJobs.info().equals(AppState.getString((short) 469, new String[] { icq, icq })), 20000);
		key(SOFT_LEFT);
	}

	/** Yahoo! kept with No, ICQ removed with Yes: gone on the server and from the list; Back leaves the list. */
	@Test
	public void ab_communityAccountRemoved() throws Exception {
		String added = " (" + AppState.getString((short) 466) + ")", yahoo = UiHelper.getNetworkName("yahoo") + added, icq = UiHelper.getNetworkName("icq");
		until("ICQ added in the list", () -> screen() instanceof AccountSetupScreen && shows(icq + added), 20000);
		for (int i = 0; i < 2; i++) {
			toItem(i == 0 ? yahoo : icq);
			key(FIRE);
			until("the question", () -> ContactJobs.info().endsWith(AppState.getString((short) 478)), 20000);
			key(i == 0 ? SOFT_RIGHT : SOFT_LEFT); // No, then Yes
		}
		until("the notice", () -> ContactJobs.info().equals(AppState.getString((short) 458, icq)), 20000);
		key(SOFT_LEFT);
		until("the list without ICQ", () -> screen() instanceof AccountSetupScreen && shows(yahoo) && !shows(icq + added), 20000);
		try (Buddy a = new Buddy(me, PASSWORD)) {
			for (String n : new String[] { "yahoo", "icq" }) {
				a.send("<iq type='get' to='" + n + ".chat.example' id='" + n + "'><query xmlns='jabber:iq:register'/></iq>");
				String r = a.waitFor("id=['\"]" + n + "['\"]");
				assertTrue(n, r.substring(0, r.indexOf("</iq>")).contains("<registered") == n.equals("yahoo"));
			}
		}
		key(SOFT_RIGHT);
		until("the settings", () -> state() == 7);
	}

	/** Settings → Account → e-mail: a bad address is refused, a good one is saved on the server. */
	@Test
	public void b_emailChangeSaved() throws Exception {
		setting(2);
		pick(2); // e-mail
		until("the e-mail form", () -> screen() instanceof AccountSetupScreen && screen().getSelectedItem() instanceof TextField, 20000);
		fillForm("not-an-address");
		key(SOFT_LEFT);
		until("the refusal", () -> ContactJobs.info().equals(AppState.getString((short) 100)));
		key(SOFT_LEFT);
		until("the form again", () -> screen() instanceof AccountSetupScreen);
		fillForm("ally@example.com");
		key(SOFT_LEFT);
		until("the notice", () -> ContactJobs.info().equals(AppState.getString((short) 272)), 20000);
		key(SOFT_LEFT);
		try (Buddy a = new Buddy(me, PASSWORD)) {
			until("the server has the address", () -> {
				try {
					Thread.sleep(300);
					a.send("<iq type='get' id='e1'><query xmlns='jabber:iq:register'/></iq>");
					String r = a.waitFor("id=['\"]e1['\"]");
					return r.substring(0, r.indexOf("</iq>")).contains("<email>ally@example.com</email>");
				} catch (Exception e) { throw new RuntimeException(e); }
			});
		}
	}


	// ---- helpers

	/** Opens the settings from the main menu (unless shown), then the item with the setting key. */
	static void setting(int id) throws Exception {
		if (!(screen() instanceof AccountSetupScreen)) {
			until("the contact list", () -> screen() instanceof ContactListScreen);
			menu(3);
			until("the settings", () -> screen() instanceof AccountSetupScreen && label().length() > 0);
		}
		java.lang.reflect.Field f = AccountSetupScreen.class.getDeclaredField("settingKeys");
		f.setAccessible(true);
		Vector keys = (Vector) f.get(screen());
		for (int i = 0; screen().selectedIndex < 0 || !keys.elementAt(screen().selectedIndex).equals(String.valueOf(id)); i++) {
			if (i > 20) throw new AssertionError("no setting " + id);
			key(DOWN);
		}
		key(FIRE);
	}

	/** The settings screen's state (7: the settings list), or -1. */
	static int state() {
		try {
			java.lang.reflect.Field f = AccountSetupScreen.class.getDeclaredField("state5");
			f.setAccessible(true);
			return screen() instanceof AccountSetupScreen ? ((Number) f.get(screen())).intValue() : -1;
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Moves down to the list item whose label starts with the text. */
	static void toItem(String text) throws Exception {
		for (int i = 0; !label().startsWith(text); i++) {
			if (i > 20) throw new AssertionError("no item " + text);
			key(DOWN);
		}
	}

	/** The label of the selected list item, or "". */
	static String label() {
		BaseScreen s = screen();
		Object item = s == null ? null : s.getSelectedItem();
		return item instanceof ToggleItem && ((ToggleItem) item).text != null ? ((ToggleItem) item).text : "";
	}

	/** Whether the screen has a list item with the label. */
	static boolean shows(String text) {
		try {
			java.lang.reflect.Field f = BaseScreen.class.getDeclaredField("items");
			f.setAccessible(true);
			Object[] items = (Object[]) f.get(screen());
			for (int i = 0; items != null && i < items.length; i++)
				if (items[i] instanceof ToggleItem && text.equals(((ToggleItem) items[i]).text)) return true;
			return false;
		} catch (Exception e) { throw new RuntimeException(e); }
	}
}
