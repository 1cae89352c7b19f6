package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.CommunityJobs.setting;
import static unnamed.CommunityJobs.state;
import static unnamed.Phone.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** On a phone of their own: the own mobile number verified by SMS, friends from the phone book, Push SMS. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoneJobs {
	static final String DIGITS = String.valueOf(1000000 + System.currentTimeMillis() / 1000 % 9000000);

	/** Settings → Account → Mobile number, Germany from the country list; the SMS code verifies it, a wrong code is refused. */
	@Test
	public void a_ownNumberVerifiedByCode() throws Exception {
		start();
		bob();
		signIn(me);
		setting(2);
		pick(1); // mobile number
		until("the number form", () -> state() == 2, 20000);
		key(FIRE); // on the country: the choices
		CommunityJobs.toItem(AppState.getString(43)); // other countries
		key(FIRE);
		until("the country list", () -> state() == 6, 20000);
		key(DOWN); // Germany
		key(SOFT_LEFT);
		until("the form with Germany", () -> state() == 2 && shown().contains("Germany"));
		for (int i = 0; screen().selectedIndex == 0 && i < 10; i++) key(DOWN); // past the country to the number
		fill("0151" + DIGITS);
		key(SOFT_LEFT);
		until("saved", () -> ContactJobs.info().equals(AppState.getString(427)), 20000);
		key(SOFT_LEFT);
		until("the settings", () -> state() == 7);
		String number = "49151" + DIGITS;
		assertEquals(number, AppState.getConfig().title);
		setting(12); // Push SMS: the number is verified first
		until("Push SMS", () -> mode() == 10, 20000);
		key(SOFT_LEFT);
		until("the number to verify", () -> mode() == 11);
		key(SOFT_LEFT);
		until("the code form", () -> mode() == 12, 20000);
		String code = AccountJobs.sms().replaceAll("(?s).*\\+" + number + " Your verification code is (\\d+).*", "$1");
		toCode();
		fill(code.equals("1000") ? "1001" : "1000");
		key(SOFT_LEFT);
		until("the wrong code refused", () -> mode() == 13 && shown().contains(AppState.getString(716, "2")), 20000);
		assertTrue(validate().matches("(?s).*<p(?=[^>]*state='unverified')(?=[^>]*cc='de')[^>]*>" + number + "</p>.*"));
		toCode();
		fill(code);
		key(SOFT_RIGHT); // OK
		until("Push SMS on", () -> screen() instanceof InfoScreen && ((Integer) field("state2")) == 87, 20000);
		assertTrue(validate().matches("(?s).*<p(?=[^>]*state='verified')(?=[^>]*cc='de')[^>]*>" + number + "</p>.*"));
		key(SOFT_RIGHT);
		until("the settings", () -> state() == 7);
	}

	/** Main menu, find friends: carol, whose number is in the phone book, is listed; Save sends her a subscribe. */
	@Test
	public void b_friendsFromPhoneBook() throws Exception {
		String number = "+49152" + DIGITS;
		try (Buddy carol = new Buddy(user("carol", PASSWORD), PASSWORD)) {
			verify(carol, number);
			File book = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/contacts.vcf");
			book.getParentFile().mkdirs();
			Files.write(book.toPath(), ("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Carol;Test\r\nTEL;X-KIND=1:" + number + "\r\nEND:VCARD\r\n").getBytes());
			key(SOFT_RIGHT);
			until("the contact list", () -> screen() instanceof ContactListScreen, 20000);
			menu(53);
			until("one friend found", () -> overlay().equals(AppState.getString(636, "1").replaceAll("\\s", "")), 30000);
			key(SOFT_LEFT);
			until("the friends to invite", () -> screen() instanceof AccountWizardScreen, 20000);
			assertEquals(1, ContactListView.getItems().size());
			assertEquals(carol.jid(), ((com.nimbuzz.controller.datatypes.RosterItem) ContactListView.getItems().elementAt(0)).getJid());
			key(SOFT_RIGHT); // save
			until("the notice", () -> overlay().equals(AppState.getString(640, "1").replaceAll("\\s", "")), 20000);
			carol.waitFor("<presence(?=[^>]*type=['\"]subscribe)(?=[^>]*from=['\"]" + me + "@)");
			book.delete();
			key(SOFT_RIGHT);
			until("the notice is closed", () -> AppController.getInstance().getOverlay() == null);
			menu(4); // back
			until("the contact list", () -> screen() instanceof ContactListScreen);
		}
	}

	/** Settings → Push SMS (on since the number was verified): off, then on again, each stored on the server. */
	@Test
	public void c_pushSmsOffAndOn() throws Exception {
		assertTrue(pns().contains("\"sms\""));
		for (String expected : new String[] { "", "\"sms\"" }) {
			setting(12);
			until("Push SMS", () -> mode() == 15, 20000);
			key(FIRE); // the check box
			key(SOFT_LEFT);
			until("the settings", () -> state() == 7, 20000);
			until("stored on the server", () -> expected.isEmpty() ? pns().isEmpty() : pns().contains(expected));
		}
	}

	/** Moves to the code field. */
	static void toCode() throws Exception {
		for (int i = 0; !(screen().getSelectedItem() instanceof TextField); i++) {
			if (i > 10) throw new AssertionError("no code field");
			key(DOWN);
		}
	}

	/** The mode of the ConfigScreen shown, or -1. */
	static int mode() {
		return screen() instanceof ConfigScreen ? (Integer) field("mode") : -1;
	}

	static Object field(String name) {
		try { return AccountJobs.field(screen(), name); } catch (Exception e) { throw new RuntimeException(e); }
	}

	/** The message of the message box over the screen, without white space, or "". */
	static String overlay() {
		T9InputItem o = AppController.getInstance().getOverlay();
		return o == null || o.lines == null ? "" : String.join("", o.lines).replaceAll("\\s", "");
	}

	/** The own number as the server keeps it: its validate answer. */
	static String validate() throws Exception {
		try (Buddy a = new Buddy(me, PASSWORD)) {
			a.send("<iq type='get' id='v1' to='validate.chat.example'><validate xmlns='http://nimbuzz.com/protocol/validate'/></iq>");
			String r = a.waitFor("id=['\"]v1['\"]");
			return r.substring(0, r.indexOf("</iq>"));
		}
	}

	/** The user's Push SMS setting in the stand-in's store, or "" when off. */
	static String pns() {
		try {
			File f = new File(AccountJobs.dataDir(), "chat%2eexample/nimbuzz_pns/" + me + ".dat");
			return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Gives the buddy the number, verified by the code the server sends by SMS. */
	static void verify(Buddy b, String number) throws Exception {
		b.send("<iq type='set' id='v1' to='validate.chat.example'><validate xmlns='http://nimbuzz.com/protocol/validate'><p>" + number + "</p></validate></iq>");
		b.waitFor("id=.v1.");
		b.send("<iq type='set' id='v2' to='validate.chat.example'><query xmlns='nimbuzz:verify'/></iq>");
		b.waitFor("id=.v2.");
		String code = AccountJobs.sms().replaceAll("(?s).*\\" + number + " Your verification code is (\\d+).*", "$1");
		b.send("<iq type='set' id='v3' to='validate.chat.example'><query xmlns='nimbuzz:verify'><code>" + code + "</code></query></iq>");
		b.waitFor("id=.v3.[^>]*>.*verified");
	}
}
