package unnamed;

import static unnamed.Phone.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** File and profile jobs on a phone of their own: alice signs in with bob online; each job starts from the contact list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileJobs {
	/** The phone's folder (JSR-75 root c/) under the test JVM's home, as MicroEmulator serves it. */
	static final File C = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/t4" + RUN);

	/** A file picked from the phone's folders, with a description, reaches bob as a file notice. */
	@Test
	public void a_fileFromFoldersReachesContact() throws Exception {
		C.mkdirs();
		Files.write(new File(C, "holiday.png").toPath(), png());
		start();
		bob();
		signIn(me);
		bob.waitFor("<presence[^>]*from=['\"]" + me + "@chat.example/");
		openContact(bob.jid());
		pick(76); // send file
		choose("c/");
		choose(C.getName());
		choose("holiday.png");
		until("the description form", () -> screen().getSelectedItem() instanceof TextField || items().length > 0);
		fillForm("our holiday");
		key(SOFT_LEFT);
		until("\"File sent.\"", () -> screen() instanceof InfoScreen && shown().contains("File sent."), 30000);
		bob.waitFor("<file(?=[^>]*name='holiday.png')(?=[^>]*size='" + new File(C, "holiday.png").length() + "')[^>]*><desc>our holiday</desc>");
		key(SOFT_LEFT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
	}

	/** A file bob sends shows the file notification; the right soft key opens it. */
	@Test
	public void b_incomingFileNotifiesAndOpens() throws Exception {
		push(bob, "beach.png", png());
		until("the file notification", () -> AppController.currentSlot == 6);
		key(SOFT_RIGHT);
		until("the file's detail", () -> shown().contains("From " + bob.user) && shown().contains("File: beach.png")
				&& shown().contains("Description: from bob"));
		key(SOFT_RIGHT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
	}

	/** The buddy sends a file to the phone's user as the program does: SI offer to saf., IBB open, data, close. */
	static void push(Buddy b, String name, byte[] data) throws Exception {
		push(b, name, data, "");
	}

	static void push(Buddy b, String name, byte[] data, String x) throws Exception {
		String to = " to='saf.chat.example'><", sid = "t4" + System.nanoTime();
		b.send("<iq type='set' id='f1'" + to + "si xmlns='http://jabber.org/protocol/si' id='" + sid + "' profile='http://jabber.org/protocol/si/profile/file-transfer'>"
				+ "<addresses xmlns='http://jabber.org/protocol/address'><address type='to' jid='" + me + "@chat.example'/></addresses>"
				+ "<file xmlns='http://jabber.org/protocol/si/profile/file-transfer' name='" + name + "' size='" + data.length + "'><desc>from bob</desc>" + x + "</file>"
				+ "<feature xmlns='http://jabber.org/protocol/feature-neg'><x xmlns='jabber:x:data' type='form'><field var='stream-method' type='list-multi'>"
				+ "<option><value>http://jabber.org/protocol/ibb</value></option></field></x></feature></si></iq>");
		b.waitFor("id=.f1.");
		b.send("<iq type='set' id='f2'" + to + "open xmlns='http://jabber.org/protocol/ibb' block-size='4096' sid='" + sid + "'/></iq>");
		b.waitFor("id=.f2.");
		b.send("<iq type='set' id='f3'" + to + "data xmlns='http://jabber.org/protocol/ibb' sid='" + sid + "' seq='0'>" + java.util.Base64.getEncoder().encodeToString(data) + "</data></iq>");
		b.waitFor("id=.f3.");
		b.send("<iq type='set' id='f4'" + to + "close xmlns='http://jabber.org/protocol/ibb' sid='" + sid + "'/></iq>");
		b.waitFor("id=.f4.");
	}

	/** My files lists the received file with its detail; forward with no one ticked is refused; delete removes it. */
	@Test
	public void c_myFilesDetailForwardDelete() throws Exception {
		menu(100, 108); // messages, my files
		chooseLabel("Pictures");
		until("the received file in the list", () -> labels().contains("From: " + bob.user) && labels().contains("from bob"));
		key(FIRE);
		until("the file's detail", () -> shown().contains("File: beach.png"));
		choose("Forward");
		until("the contacts to forward to", () -> shown().contains("Forward file"));
		key(SOFT_LEFT); // next, no one ticked
		until("the refusal", () -> screen() instanceof InfoScreen && shown().contains("Please select at least one contact."));
		key(SOFT_LEFT);
		until("the contacts to forward to", () -> shown().contains("Forward file"));
		key(SOFT_RIGHT);
		until("the file's detail", () -> shown().contains("File: beach.png"));
		choose("Delete");
		until("the question", () -> screen() instanceof InfoScreen && shown().contains("delete the file beach.png"));
		key(SOFT_LEFT); // yes
		until("\"The file was deleted.\"", () -> screen() instanceof InfoScreen && shown().contains("The file was deleted."));
		key(SOFT_LEFT);
		for (int i = 0; i < 5 && !(screen() instanceof ContactListScreen); i++) { Thread.sleep(1000); key(SOFT_RIGHT); }
		until("the contact list", () -> screen() instanceof ContactListScreen);
	}

	/** Bob's profile, viewed from his menu: none kept is "not available"; then it shows the nickname he keeps. */
	@Test
	public void d_contactProfileShowsNickname() throws Exception {
		openContact(bob.jid());
		pick(15); // view profile
		until("\"This profile is not available.\"", () -> screen() instanceof InfoScreen && shown().contains("This profile is not available."), 20000);
		key(SOFT_LEFT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
		bob.send("<iq type='set' id='v1' to='uprofile.chat.example'><profile xmlns='http://jabber.org/protocol/profile'><x xmlns='jabber:x:data' type='submit'>"
				+ "<field var='nickname'><value>Bobby" + RUN + "</value></field></x></profile></iq>");
		bob.waitFor("id=.v1.");
		openContact(bob.jid());
		pick(15); // view profile
		until("bob's profile with his nickname", () -> screen() instanceof ProfileScreen && shown().contains("Bobby" + RUN), 20000);
		key(SOFT_RIGHT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
	}

	/** Editing my profile: day 45 of a month is refused; a valid date is saved on the server. */
	@Test
	public void e_ownProfileEdited() throws Exception {
		openMe();
		for (int i = 0; !"My profile".equals(selected().text); i++) if (i < 10) key(DOWN); else throw new AssertionError("no \"My profile\"");
		key(FIRE);
		until("my profile", () -> screen() instanceof ProfileScreen, 20000);
		until("the form", () -> items().length > 5);
		fillForm("busy", "Ally", "45", "6", "1990");
		key(SOFT_LEFT);
		until("the refusal", () -> screen() instanceof InfoScreen && shown().contains("Please enter a valid date of birth"));
		key(SOFT_LEFT);
		until("my profile", () -> screen() instanceof ProfileScreen);
		fillForm("busy", "Ally", "15", "6", "1990");
		key(SOFT_LEFT);
		until("the contact list", () -> screen() instanceof ContactListScreen, 20000);
		bob.send("<iq type='get' id='p1' to='" + me + "@chat.example'><profile xmlns='http://jabber.org/protocol/profile'/></iq>");
		bob.waitFor("id=.p1.((?!</iq>).)*<field var='birth_dayofmonth'><value>15</value>((?!</iq>).)*<field var='nickname'><value>Ally</value>");
	}

	/** A picture from the phone's folders becomes my display picture on the server. */
	@Test
	public void f_ownAvatarUploaded() throws Exception {
		openMe();
		pick(55); // display picture
		until("the picture's sources", () -> selected() != null && "Choose a picture".equals(selected().text));
		key(FIRE);
		choose("c/");
		choose(C.getName());
		choose("holiday.png");
		until("the picture to send", () -> shown().contains("Display picture") && shown().contains("File: holiday.png"));
		key(SOFT_LEFT); // send
		until("the contact list", () -> screen() instanceof ContactListScreen, 20000);
		String md5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5")
				.digest(Files.readAllBytes(new File(C, "holiday.png").toPath()))));
		for (int i = 0; ; i++) { // the upload ends a little after the list is back
			bob.send("<iq type='get' id='a" + i + "' to='avatar.chat.example'><avatar xmlns='nimbuzz:avatar' jid='" + me + "@chat.example'/></iq>");
			if (bob.waitFor("id=.a" + i + ".").matches("(?s)[^>]*><avatar [^>]*md5='" + md5 + "'.*")) break;
			if (i == 20) throw new AssertionError("the server has not the picture: " + md5);
			Thread.sleep(500);
		}
	}

	/** Too big: a file over 5 MB is refused before it is sent. */
	@Test
	public void g_fileOverFiveMegabytesRefused() throws Exception {
		Files.write(new File(C, "big.bin").toPath(), new byte[6 << 20]);
		openContact(bob.jid());
		pick(76); // send file
		choose("c/");
		choose(C.getName());
		choose("big.bin");
		until("\"The file is too big…\"", () -> screen() instanceof InfoScreen && shown().contains("The file is too big"), 20000);
		key(SOFT_LEFT);
		for (int i = 0; i < 6 && !(screen() instanceof ContactListScreen); i++) { Thread.sleep(1000); key(SOFT_RIGHT); }
		until("the contact list", () -> screen() instanceof ContactListScreen);
	}

	/** A photo taken with the phone's camera in the size chosen, 320 x 240 JPEG, reaches bob as a file notice. */
	@Test
	public void h_photoTakenReachesContact() throws Exception {
		openContact(bob.jid());
		pick(87); // send a photo
		until("the camera settings (first use)", () -> screen() instanceof ConfigScreen && shown().contains("Camera settings"));
		choose("320 x 240");
		key(SOFT_LEFT); // OK
		until("the camera", () -> shown().contains("Take a picture"));
		key(SOFT_LEFT); // take photo
		until("the picture to send", () -> shown().contains("Choose Next to send the file."));
		javax.imageio.ImageReader jpeg = javax.imageio.ImageIO.getImageReadersByFormatName("jpeg").next();
		jpeg.setInput(javax.imageio.ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(media())));
		org.junit.Assert.assertEquals("320 x 240", jpeg.getWidth(0) + " x " + jpeg.getHeight(0));
		key(SOFT_LEFT); // next
		until("\"File sent.\"", () -> screen() instanceof InfoScreen && shown().contains("File sent."), 30000);
		bob.waitFor("<message[^>]*>\\s*<file(?=[^>]*name='NIM[0-9]+\\.[a-z]+')(?=[^>]*size='[1-9][0-9]*')");
		key(SOFT_LEFT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
	}

	/** A voice message is recorded, plays before sending as long as it was recorded, is recorded again and sent. */
	@Test
	public void i_voiceMessagePlayedRecordedAgainSent() throws Exception {
		openContact(bob.jid());
		pick(92); // send a voice message
		until("the dialog to record", () -> screen() instanceof InfoScreen && shown().contains("Record"));
		key(SOFT_LEFT);
		record();
		choose("Play");
		long start = System.currentTimeMillis();
		until("the playback", () -> screen() instanceof InfoScreen);
		until("the end of the playback", () -> screen() instanceof FileManagerScreen, 10000);
		if (System.currentTimeMillis() - start < 1500) throw new AssertionError("played for less than recorded");
		choose("Record again");
		record();
		key(SOFT_LEFT); // next
		until("\"Voice message sent.\"", () -> screen() instanceof InfoScreen && shown().contains("Voice message sent."), 30000);
		bob.waitFor("<file(?=[^>]*name='VM[0-9]+J\\.amr')[^>]*>.*voicemessage");
		key(SOFT_LEFT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
	}

	/** The data (picture, recording, download) the file screen holds. */
	static byte[] media() throws Exception {
		java.lang.reflect.Field f = FileManagerScreen.class.getDeclaredField("mediaData");
		f.setAccessible(true);
		return (byte[]) f.get(screen());
	}

	/** Records for two seconds, then hides the recording: the screen that sends it follows. */
	static void record() throws Exception {
		until("the recording", () -> screen() instanceof InfoScreen && shown().contains("Hide"));
		Thread.sleep(2000);
		key(SOFT_RIGHT); // hide: it ends and is kept
		until("the voice message to send", () -> screen() instanceof FileManagerScreen && shown().contains("Record again"));
	}

	/** A voice message from bob is downloaded byte for byte and plays to its end. */
	@Test
	public void j_voiceMessageReceivedAndPlayed() throws Exception {
		byte[] amr = new byte[6 + 50 * 32]; // 1 s of AMR 12.2 frames, bytes of all values
		System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
		for (int i = 6; i < amr.length; i++) amr[i] = (byte) ((i - 6) % 32 == 0 ? 0x3C : i * 7);
		push(bob, "VM1J.amr", amr, "<x xmlns='jabber:x:data' type='submit'><field var='tags'><value>voicemessage</value></field></x>");
		until("the voice message notification", () -> AppController.currentSlot == 7);
		key(SOFT_RIGHT);
		choose("Download");
		until("the download", () -> shown().contains("Play"), 20000);
		org.junit.Assert.assertArrayEquals(amr, media());
		choose("Play");
		until("the playback", () -> screen() instanceof InfoScreen);
		until("the end of the playback", () -> screen() instanceof FileManagerScreen, 10000);
		key(SOFT_RIGHT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
	}

	@AfterClass
	public static void removeFolder() {
		for (File f : C.listFiles()) f.delete();
		C.delete();
	}

	/** A small picture, some colours on it. */
	static byte[] png() throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, x * 4 << 16 | y * 5 << 8 | 128);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The labels of the screen's selection list, the focused index first. */
	static String labels() {
		for (Object o : items()) if (o instanceof SelectList) return ((SelectList) o).focusIndex + " " + java.util.Arrays.toString(((SelectList) o).getNumberedLabels());
		return "";
	}

	/** Moves down the screen's list to the label and chooses it. */
	static void chooseLabel(String name) throws Exception {
		until("the list with " + name, () -> items().length > 0 && items()[0] instanceof SelectList && labels().contains(name));
		SelectList l = (SelectList) items()[0];
		for (int i = 0; !l.getNumberedLabels()[Math.max(0, l.focusIndex)].contains(name); i++) {
			if (i > 40) throw new AssertionError("no entry " + name + " in " + labels());
			key(DOWN);
		}
		key(FIRE);
	}

	/** Moves down the list to the entry showing the name and chooses it. */
	static void choose(String name) throws Exception {
		until("the entry " + name, () -> screen().getSelectedItem() != null);
		for (int i = 0; !text(screen().getSelectedItem()).contains(name); i++) {
			if (i > 40) throw new AssertionError("no entry " + name + " in " + shown());
			key(DOWN);
		}
		key(FIRE);
	}
}
