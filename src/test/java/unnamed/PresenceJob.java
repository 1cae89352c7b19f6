package unnamed;

import static unnamed.Phone.*;

import org.junit.Test;

/** Job 11: the user sets their status in the "me" menu at the top of the contact list; the contact sees it. */
public class PresenceJob {
	@Test
	public void awayStatusReachesContact() throws Exception {
		if (screen() instanceof RosterScreen) key(SOFT_RIGHT); // leave the chat
		until("the contact list", () -> screen() instanceof ContactListScreen2);
		openMe();
		pick(8); // status
		while (selected().layoutType != 1) key(DOWN); // "away", the second status
		key(FIRE);
		bob.waitFor("<presence[^>]*from=['\"]" + me + "@chat.example/[^>]*>((?!</presence>).)*<show>away</show>");
	}
}
