package unnamed;

import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Sign in over TCP from the welcome screen. A wrong password fails and leads back to the form; the right one
 * shows the contact list, and the contact sees us online.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginJob {
	static void signIn(String user, String password) throws Exception {
		until("the login form", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 3);
		fillForm(user, password);
		key(SOFT_LEFT);
	}

	@Test
	public void a_wrongPasswordFailsBackToForm() throws Exception {
		bob();
		key(SOFT_LEFT); // welcome screen: "sign in"
		signIn(me, "wrong-password");
		until("the login fails", () -> initial(7, 8, 9), 20000);
		key(SOFT_RIGHT); // back to the form
		until("the login form", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 3);
	}

	@Test
	public void b_loginShowsContactList() throws Exception {
		signIn(me, PASSWORD);
		until("the contact list", () -> screen() instanceof ContactListScreen, 30000);
		bob.waitFor("<presence[^>]*from=['\"]" + me + "@chat.example/");
	}
}
