package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** On a phone of its own: the phone list from the main menu; add, edit, delete, import from the phone book. */
public class PhoneListJobs {
	@Test
	public void phoneList() throws Exception {
		start();
		bob();
		signIn(me);
		menu(122);
		until("the empty list", () -> shown().contains(AppState.getString(397, AppState.getString(31))));
		menu(4); // add
		for (int field : new int[] { 392, 582 }) { // the name missing, then the number
			key(SOFT_LEFT);
			until("the missing field", () -> ContactJobs.info().contains(AppState.getString(field)));
			key(SOFT_LEFT);
			until("the form", () -> screen() instanceof PhoneListScreen);
			fillForm("Ann");
		}
		fillForm("Ann", "Lee", "0151");
		key(SOFT_LEFT);
		menu(4);
		fillForm("Bo", "Ma", "0152");
		key(SOFT_LEFT);
		until("two numbers", () -> list().equals("Ann Lee 0151|Bo Ma 0152|"));
		key(DOWN);
		key(FIRE);
		pick(10); // edit
		fillForm("Bob");
		key(SOFT_LEFT);
		until("edited", () -> list().equals("Ann Lee 0151|Bob Ma 0152|"));
		key(FIRE);
		pick(11); // delete
		key(SOFT_LEFT); // yes
		until("deleted", () -> list().equals("Bob Ma 0152|"));
		File book = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/contacts.vcf");
		book.getParentFile().mkdirs();
		Files.write(book.toPath(), "BEGIN:VCARD\r\nN:Day;Cy\r\nTEL;X-KIND=1:0153\r\nEND:VCARD\r\n".getBytes());
		menu(5); // import
		until("the phone book", () -> PhoneJobs.field("screenMode").equals(1), 20000);
		book.delete();
		key(SOFT_LEFT);
		until("added", () -> ContactJobs.info().equals(AppState.getString(396)), 20000);
		key(SOFT_LEFT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
		assertEquals("Bob Ma 0152|Cy Day 0153|", list());
		menu(122);
		until("the list", () -> screen() instanceof PhoneListScreen);
		key(SOFT_RIGHT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
		assertTrue(AppState.isLoggedIn());
	}

	static String list() {
		StringBuilder b = new StringBuilder();
		for (StatusMessage m : AppState.getPhoneList()) b.append(m).append('|');
		return b.toString();
	}
}
