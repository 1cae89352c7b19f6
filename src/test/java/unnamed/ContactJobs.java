package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Contact jobs (10, 12, 14, 16, 17, 18, 24, 37, 45, 59) on a phone of their own: alice signs in with bob online ("lunch") and
 * Charlie (carol) asked but not yet answering; each job then starts from the contact list.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactJobs {
	static String carol;

	/** The list from the roster, with live presence: the group's online/all count, bob's status text. */
	@Test
	public void a_contactListShowsRosterAndPresence() throws Exception {
		start();
		bob().send("<presence><status>lunch</status></presence>");
		carol = user("carol", PASSWORD) + "@chat.example";
		try (Buddy a = new Buddy(me, PASSWORD)) {
			a.send("<iq type='set' id='n1'><query xmlns='jabber:iq:roster'><item jid='" + carol + "' name='Charlie'/></query></iq>");
			a.waitFor("id=.n1.");
			a.send("<presence to='" + carol + "' type='subscribe'/>");
		}
		signIn(me);
		until("the group counts bob online of two", () -> groupText().endsWith("(1/2)"));
		until("bob's status text", () -> {
			RosterEntry b = AppState.findContact(bob.jid());
			return b != null && b.rosterItem != null && b.rosterItem.getChatRequest() != null
					&& "lunch".equals(b.rosterItem.getChatRequest().statusLine);
		});
		bob.send("<presence type='unavailable'/>");
		until("the group counts no one online", () -> groupText().endsWith("(0/2)"));
		bob.send("<presence><status>back</status></presence>");
		until("the group counts bob again", () -> groupText().endsWith("(1/2)"));
	}

	/** Multi-tap "c" on the list moves to Charlie. */
	@Test
	public void b_typeAheadSelectsContact() throws Exception {
		while (ContactListScreen.rosterList.getSelectedIndex() > 0) key(UP);
		keys('2', 3);
		until("Charlie is selected", () -> selectedContact() != null && selectedContact().jid.equals(carol));
	}

	/** Status message and nickname in "My profile" from the "me" menu; the contact receives both. */
	@Test
	public void c_statusMessageAndNicknameReachContact() throws Exception {
		Thread.sleep(1500); // the multi-tap letter is taken
		openMe();
		pick(48); // status message
		until("my profile", () -> screen() instanceof ProfileScreen, 20000);
		fillForm("at the beach", "Ally");
		key(SOFT_LEFT);
		bob.waitFor("<presence[^>]*from=['\"]" + me + "@chat.example/((?!</presence>).)*(<status>at the beach</status>"
				+ "((?!</presence>).)*<nick[^>]*>Ally</nick>|<nick[^>]*>Ally</nick>((?!</presence>).)*<status>at the beach</status>)");
		until("the contact list", () -> screen() instanceof ContactListScreen);
	}

	/** The nickname form from the list's header, cancelled: the contact list again. */
	@Test
	public void d_nicknameCancelledBackToList() throws Exception {
		openMe();
		pick(49); // nickname
		until("the nickname form", () -> screen() instanceof ProfileScreen, 20000);
		key(SOFT_RIGHT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
	}

	/** Adding a contact with the address left empty is refused; Back leaves the form for the network list. */
	@Test
	public void z_addContactWithoutAddressRefused() throws Exception {
		until("the contact list", () -> screen() instanceof ContactListScreen);
		menu(52); // add contact
		until("the network list", () -> screen() instanceof AccountWizardScreen);
		key(FIRE); // Nimbuzz
		until("the address field", () -> screen().getSelectedItem() instanceof TextField);
		key(SOFT_LEFT);
		until("the refusal", () -> info().contains(AppState.getString((short) 185)));
		key(SOFT_LEFT);
		until("the form again", () -> screen() instanceof AccountWizardScreen);
		key(SOFT_RIGHT);
		until("the network list", () -> screen() instanceof AccountWizardScreen && ((AccountWizardScreen) screen()).getMode() == 2);
	}

	/** The contact's details, renamed there; the server's roster has the new name. */
	@Test
	public void e_renameReachesServerRoster() throws Exception {
		openContact(carol);
		pick(16, 18); // more, view contact
		until("the contact's details", () -> screen() instanceof AccountWizardScreen);
		fillForm("Chuck");
		key(SOFT_LEFT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
		assertTrue(roster(), roster().matches("(?s).*<item(?=[^>]*jid=['\"]" + carol + "['\"])(?=[^>]*name=['\"]Chuck['\"]).*"));
	}

	/** Recommending Charlie to bob sends bob a roster exchange with Charlie in it. */
	@Test
	public void f_recommendationReachesFriend() throws Exception {
		openContact(bob.jid());
		pick(16, 20); // more, recommend
		until("the contacts to recommend", () -> screen() instanceof AccountWizardScreen);
		key(FIRE); // tick the first (the only other Nimbuzz contact)
		key(SOFT_LEFT);
		bob.waitFor("<message[^>]*>((?!</message>).)*http://jabber.org/protocol/rosterx((?!</message>).)*jid=['\"]" + carol);
		until("the \"sent\" notice", () -> screen() instanceof InfoScreen);
		key(SOFT_LEFT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
	}

	/** A recommendation received opens the accept screen; OK adds the contact and asks them. */
	@Test
	public void g_acceptedRecommendationSubscribes() throws Exception {
		try (Buddy dave = new Buddy(user("dave", PASSWORD), PASSWORD)) {
			bob.send("<message to='" + me + "@chat.example' id='x1'><x xmlns='http://jabber.org/protocol/rosterx'>"
					+ "<item action='add' jid='" + dave.jid() + "' name='Dave'/></x></message>");
			until("the accept screen", () -> screen() instanceof AccountWizardScreen);
			key(SOFT_LEFT);
			dave.waitFor("<presence[^>]*type=['\"]subscribe['\"]");
			assertTrue(roster(), roster().contains(dave.jid()));
		}
	}

	/** A new group from the Groups list (FIRE on the list's group header), bob and Charlie ticked as its members. */
	@Test
	public void h_newGroupWithMemberReachesRoster() throws Exception {
		openGroups();
		until("the groups", () -> screen() instanceof RosterGroupForm);
		menu(2); // new group
		type("Friends");
		until("the members to tick", () -> screen() instanceof RosterGroupForm && field("list") != null);
		SelectList list = (SelectList) field("list");
		for (String jid : new String[] { bob.jid(), carol }) {
			int at = ((java.util.Vector) field("accounts")).indexOf(AppState.findContact(jid));
			for (int i = 0; list.focusIndex != at; i++) {
				if (i > 20) throw new AssertionError(jid + " is not among the members to tick");
				key(DOWN);
			}
			key(FIRE);
		}
		key(SOFT_LEFT);
		until("bob and Charlie in Friends on the server", () -> groups(bob.jid()).equals("<group>Friends</group>") && groups(carol).equals("<group>Friends</group>"));
		until("the notice", () -> info().equals(AppState.getString((short) 615)));
		key(SOFT_LEFT);
	}

	/** "Chat with group" on Friends, bob and Charlie online: the phone opens a group chat and invites both. */
	@Test
	public void i2_groupChatInvitesMembers() throws Exception {
		try (Buddy c = new Buddy(carol.substring(0, carol.indexOf('@')), PASSWORD)) {
			c.send("<presence to='" + me + "@chat.example' type='subscribed'/>");
			for (Buddy b : new Buddy[] { bob, c }) b.send("<presence><c xmlns='http://jabber.org/protocol/caps' ext='groupchat-v1'/></presence>");
			until("both can chat in groups", () -> RosterList.filterOnline(AppState.getAllContactsGroup().getMembers(), true, new String[] { "groupchat-v1" }, true).size() == 2);
			groupMenu("Friends");
			pick(4, 7); // chat with group
			for (Buddy b : new Buddy[] { bob, c }) b.waitFor("<message[^>]*from=['\"]_groupchat_" + me + "_((?!</message>).)*<invite");
		}
		until("the group chat", () -> screen() instanceof RosterScreen);
		key(SOFT_RIGHT);
		openGroups();
	}

	/** Renaming the group moves its members to the new name on the server. */
	@Test
	public void i_renamedGroupReachesRoster() throws Exception {
		groupMenu("Friends");
		pick(5, 13); // edit, rename
		type("Pals");
		until("bob and Charlie in Pals on the server", () -> groups(bob.jid()).equals("<group>Pals</group>") && groups(carol).equals("<group>Pals</group>"));
		until("the notice", () -> info().equals(AppState.getString((short) 613)));
		key(SOFT_LEFT);
	}

	/** Deleting the group, after confirming, takes it off its members on the server. */
	@Test
	public void j_deletedGroupLeavesRoster() throws Exception {
		groupMenu("Pals");
		pick(5, 14); // edit, delete
		until("the confirmation", () -> info().equals(AppState.getString((short) 258, "Pals")));
		key(SOFT_LEFT);
		until("bob in no group on the server", () -> groups(bob.jid()).equals(""));
		until("the notice", () -> info().equals(AppState.getString((short) 612)));
		key(SOFT_LEFT);
		until("the groups", () -> screen() instanceof RosterGroupForm);
		key(SOFT_RIGHT);
	}

	/** Bob's location on a map: bob answers the request, the map loads from the services host; zoom in loads anew. */
	@Test
	public void k_contactLocationOnMap() throws Exception {
		until("the contact list", () -> screen() instanceof ContactListScreen);
		openContact(bob.jid());
		pick(97); // location
		String req = bob.waitFor("<iq[^>]*id=['\"]NRLoc['\"]");
		String from = req.replaceFirst("(?s)^<iq[^>]*from=['\"]([^'\"]+)['\"].*", "$1");
		bob.send("<iq type='result' id='NRLoc' to='" + from + "'><geoloc xmlns='http://jabber.org/protocol/geoloc'>"
				+ "<lat>52.37</lat><lon>4.89</lon><accuracy>100</accuracy></geoloc></iq>");
		until("the map", () -> screen() instanceof MapImageScreen && map("mapImage") != null, 20000);
		assertTrue(String.valueOf(map("url")), String.valueOf(map("url")).startsWith("http://services.chat.example/map/"));
		Object first = map("mapImage");
		key(UP); // zoom in
		until("a new map image", () -> map("mapImage") != null && map("mapImage") != first && !Boolean.TRUE.equals(map("loading")), 20000);
		assertEquals(11, map("zoom"));
		key(SOFT_RIGHT);
		until("the contact list", () -> screen() instanceof ContactListScreen);
	}

	/** Invisible, after the notice: bob sees alice leave, and her privacy list "invisible" keeps her
	 * presence from him while his message still reaches her; online again, he sees her. */
	@Test
	public void l_invisibleHidesPresenceNotMessages() throws Exception {
		openMe();
		pick(8); // status
		while (selected().layoutType != 3) key(DOWN); // invisible
		key(FIRE);
		until("the notice", () -> screen() instanceof InfoScreen);
		key(SOFT_LEFT);
		bob.waitFor(AccountJobs.unavailable(me));
		bob.send("<message to='" + me + "@chat.example' type='chat' id='h1'><body>are you hiding</body></message>");
		until("the chat notification", () -> AppController.currentSlot == 5);
		bob.send("<iq type='get' id='p1'><ping xmlns='urn:xmpp:ping'/></iq>"); // no presence of alice before its answer
		String got = bob.waitFor(available(me) + "|<iq[^>]*id=['\"]p1");
		assertTrue(got, got.startsWith("<iq"));
		key(FIRE);
		pick(8);
		while (selected().layoutType != 0) key(UP); // online
		key(FIRE);
		bob.waitFor(available(me));
	}

	static String available(String user) {
		return "<presence(?![^>]*type=)[^>]*from=['\"]" + user + "@chat.example/";
	}

	// ---- helpers

	/** The first roster group's text as the list shows it. */
	static String groupText() {
		RosterList list = ContactListScreen.rosterList;
		for (int i = 0; list != null && i < list.getItemCount(); i++)
			if (list.getItem(i) instanceof RosterGroup) return String.valueOf(((RosterGroup) list.getItem(i)).view.text);
		return "";
	}

	static RosterEntry selectedContact() {
		Object o = ContactListScreen.rosterList.getItem(ContactListScreen.rosterList.getSelectedIndex());
		return o instanceof RosterEntry ? (RosterEntry) o : null;
	}

	/** The text of the info screen shown, or "". */
	static String info() {
		if (!(screen() instanceof InfoScreen)) return "";
		try {
			java.lang.reflect.Field f = InfoScreen.class.getDeclaredField("title2");
			f.setAccessible(true);
			return String.valueOf(f.get(screen()));
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	/** From the contact list, FIRE on the list's group header: the Groups list. */
	static void openGroups() throws Exception {
		until("the contact list", () -> screen() instanceof ContactListScreen);
		for (int i = 0; ContactListScreen.rosterList.getItem(ContactListScreen.rosterList.getSelectedIndex()) != AppState.getMeGroup(); i++) {
			if (i > 30) throw new AssertionError("no \"Contacts\" header");
			key(UP);
		}
		key(FIRE);
	}

	/** In the Groups list, moves to the group and opens its menu with FIRE. */
	static void groupMenu(String name) throws Exception {
		until("the groups", () -> screen() instanceof RosterGroupForm && field("entries") != null);
		java.util.Vector entries = (java.util.Vector) field("entries");
		for (int i = 0; screen().selectedIndex < 0 || !name.equals(((AbstractGroup) entries.elementAt(screen().selectedIndex)).name); i++) {
			if (i > 20) throw new AssertionError("no group " + name);
			key(DOWN);
		}
		key(FIRE);
	}

	static Object field(String name) {
		try {
			java.lang.reflect.Field f = RosterGroupForm.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(screen());
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	/** The groups of the contact's item in alice's roster on the server. */
	static String groups(String jid) {
		try {
			Thread.sleep(400);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("<item[^>]*jid=['\"]" + jid + "['\"][^>]*?(/>|>(.*?)</item>)").matcher(roster());
			return m.find() && m.group(2) != null ? m.group(2).replaceAll("\\s", "") : "";
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	static Object map(String name) {
		try {
			java.lang.reflect.Field f = MapImageScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			return screen() instanceof MapImageScreen ? f.get(screen()) : null;
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Alice's roster as the server keeps it. */
	static String roster() throws Exception {
		try (Buddy a = new Buddy(me, PASSWORD)) {
			a.send("<iq type='get' id='r1'><query xmlns='jabber:iq:roster'/></iq>");
			String r = a.waitFor("id=['\"]r1['\"]");
			return r.substring(0, r.indexOf("</iq>") + 5);
		}
	}
}
