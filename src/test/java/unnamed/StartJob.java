package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The MIDlet starts on its splash; on the first run it lists the server's languages, loads the chosen one, then welcomes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJob {
	@Test
	public void a_startShowsSplashThenLanguageList() throws Exception {
		start();
		assertTrue("the splash is the first screen, drawn", splash);
		until("the language list", () -> screen() instanceof ListChoiceScreen && current() == AppController.getCanvas());
		assertTrue("the language list is drawn", colours() > 3);
	}

	@Test
	public void b_chosenLanguageLoadsThenWelcome() throws Exception {
		key(SOFT_LEFT);
		until("the welcome screen", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 8
				&& current() == AppController.getCanvas());
		assertTrue("texts come from the loaded language", AppState.isLanguageLoaded());
	}
}
