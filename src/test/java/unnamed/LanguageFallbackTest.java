package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Field;
import java.util.jar.Manifest;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The language list's fallback, on a phone of its own: at the first start the language list can't be had (the JAD's
 * DownloadBaseUrl points at a path the server answers with 404); the phone offers the default language, and Ok
 * leads to the welcome screen in it.
 */
public class LanguageFallbackTest {
	@Test
	public void missingListOffersDefaultLanguage() throws Exception {
		Thread jad = new Thread(() -> { // as a JAD with another DownloadBaseUrl: set once MicroEmulator has read it
			try {
				for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(1)) {
					Object emulator = MIDletBridge.getMicroEmulator();
					if (emulator == null) continue;
					Field f = emulator.getClass().getDeclaredField("jad");
					f.setAccessible(true);
					Manifest m = (Manifest) f.get(emulator);
					if (m != null && m.getMainAttributes().getValue("DownloadBaseUrl") != null) {
						m.getMainAttributes().putValue("DownloadBaseUrl", "http://download.chat.example/missing/");
						return;
					}
				}
			} catch (Exception e) { throw new RuntimeException(e); }
		});
		jad.start();
		start();
		jad.join();
		until("the question: use the default language?", () -> initial(17), 20000);
		String message = String.valueOf(field(AppController.getInitialScreen(), "message"));
		assertTrue(message, message.contains("default language (English)"));
		key(SOFT_LEFT);
		until("the welcome screen", () -> screen() instanceof AccountScreen && AccountScreen.getScreenMode() == 8);
		assertEquals("texts in the default language", "Forgot your password?", AppState.getString((short) 105));
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
