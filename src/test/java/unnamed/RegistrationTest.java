package unnamed;

import static unnamed.Phone.*;

import org.junit.Test;

/**
 * Job 5, on a phone of its own (a JVM of its own: Surefire does not reuse forks): a new account from the welcome
 * screen, with the server's captcha; a taken name is refused with a new captcha, a free one signs the user in.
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
		String taken = user("taken", PASSWORD);
		fillForm(taken, PASSWORD, PASSWORD, "", captcha());
		key(UP); // out of the captcha field, whose inline editor takes the soft keys
		ContactListView old = screen().getSelectedItem();
		key(SOFT_LEFT);
		until("the name is refused, with the form again", () -> screen() instanceof AccountScreen
				&& AccountScreen.getScreenMode() == 2 && screen().getSelectedItem() instanceof TextField
				&& screen().getSelectedItem() != old, 20000);
		String name = "new" + RUN;
		fillForm(name, PASSWORD, PASSWORD, "", captcha());
		key(UP);
		key(SOFT_LEFT);
		until("the contact list of the new user", () -> screen() instanceof ContactListScreen2, 30000);
		new Buddy(name, PASSWORD).close();
	}
}
