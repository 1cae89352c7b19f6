package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import com.nimbuzz.controller.datatypes.RosterItem;

import org.junit.Test;

/** The user sets their status in the "me" menu at the top of the contact list; the contact sees it. */
public class PresenceJob {
	@Test
	public void awayStatusReachesContact() throws Exception {
		if (screen() instanceof RosterScreen) key(SOFT_RIGHT); // leave the chat
		until("the contact list", () -> screen() instanceof ContactListScreen);
		openMe();
		pick(8); // status
		while (selected().layoutType != 1) key(DOWN); // "away", the second status
		key(FIRE);
		bob.waitFor("<presence[^>]*from=['\"]" + me + "@chat.example/[^>]*>((?!</presence>).)*<show>away</show>");
	}

	/** Bob signs in a second time and leaves that session: bob's first session keeps him online. */
	@Test
	public void contactStaysOnlineWhileAnotherSessionIs() throws Exception {
		RosterItem item = AppState.findRosterItem(bob.jid());
		try (Buddy second = new Buddy(bob.user, PASSWORD, "second")) {
			until("bob's second session", () -> item.getResources().size() == 2);
		}
		until("bob's second session gone", () -> item.getResources().size() == 1);
		assertTrue("bob is online", item.available);
	}
}
