package unnamed;

import static unnamed.Phone.*;

import org.junit.Test;

/** "add contact" from the main menu: a Nimbuzz user by name; they get the subscription request. */
public class AddContactJob {
	@Test
	public void addedUserGetsSubscriptionRequest() throws Exception {
		try (Buddy carol = new Buddy(user("carol", PASSWORD), PASSWORD)) {
			until("the contact list", () -> screen() instanceof ContactListScreen);
			menu(52); // add contact
			until("the network list", () -> screen() instanceof AccountWizardScreen);
			key(FIRE); // Nimbuzz, the first
			fillForm(carol.user);
			key(SOFT_LEFT);
			carol.waitFor("<presence[^>]*from=['\"]" + me + "@chat.example['\"][^>]*type=['\"]subscribe['\"]"
					+ "|<presence[^>]*type=['\"]subscribe['\"][^>]*from=['\"]" + me + "@chat.example['\"]");
			until("the \"request sent\" notice", () -> screen() instanceof InfoScreen);
			key(SOFT_LEFT);
			until("the new contact in the list", () -> AppState.findContact(carol.jid()) != null && screen() instanceof ContactListScreen);
		}
	}
}
