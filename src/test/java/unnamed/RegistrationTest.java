package unnamed;

import static org.junit.Assert.assertNotEquals;
import static unnamed.Phone.*;

import org.junit.Test;

/**
 * On a phone of its own (a JVM of its own: Surefire does not reuse forks): a new account from the welcome
 * screen, with the server's captcha: a wrong code brings a new picture, a taken name is refused, a free one signs in.
 */
public class RegistrationTest {
	@Test
	public void newAccountSignsIn() throws Exception {
		start();
		until("the language list", () -> screen() instanceof ListChoiceScreen);
		key(SOFT_LEFT);
		until("the welcome screen", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 8);
		key(DOWN); // "create account"
		key(SOFT_LEFT);
		until("the form with its captcha", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 2
				&& screen().getSelectedItem() instanceof TextField);
		String picture = captcha(), taken = user("taken", PASSWORD);
		submit(taken, "00000");
		assertNotEquals("a wrong code brings a new picture", picture, captcha());
		submit(taken, captcha());
		String name = "new" + RUN;
		fillForm(name, PASSWORD, PASSWORD, "", captcha());
		key(UP);
		key(SOFT_LEFT);
		until("the contact list of the new user", () -> screen() instanceof ContactListScreen, 30000);
		new Buddy(name, PASSWORD).close();
	}

	/** Sends the form; the server refuses it and the form comes back. */
	private static void submit(String name, String code) throws Exception {
		fillForm(name, PASSWORD, PASSWORD, "", code);
		key(UP); // out of the captcha field, whose inline editor takes the soft keys
		ContactListView old = screen().getSelectedItem();
		key(SOFT_LEFT);
		until("the form again", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 2
				&& screen().getSelectedItem() instanceof TextField && screen().getSelectedItem() != old, 20000);
	}
}
