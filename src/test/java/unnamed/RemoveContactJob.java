package unnamed;

import static org.junit.Assert.assertFalse;
import static unnamed.Phone.*;

import org.junit.Test;

/** Remove a contact from their menu, after confirming; the server ends the subscriptions. */
public class RemoveContactJob {
	@Test
	public void removedContactIsUnsubscribed() throws Exception {
		if (screen() instanceof RosterScreen) key(SOFT_RIGHT); // leave the chat
		until("the contact list", () -> screen() instanceof ContactListScreen);
		openContact(bob.jid());
		pick(16, 19); // more, remove
		key(SOFT_LEFT); // confirm
		until("bob is gone from the list", () -> AppState.findContact(bob.jid()) == null);
		bob.send("<iq type='get' id='r1'><query xmlns='jabber:iq:roster'/></iq>");
		String roster = bob.waitFor("id=['\"]r1['\"]");
		roster = roster.substring(0, roster.indexOf("</iq>") + 5);
		assertFalse("bob's roster still has a subscription with alice: " + roster,
				roster.matches("(?s).*<item(?=[^>]*jid=['\"]" + me + "@chat.example['\"])[^>]*subscription=['\"](both|to|from).*"));
	}
}
