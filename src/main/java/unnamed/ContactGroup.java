/*
 * Group holding Contact objects in a Vector, with a case-insensitive lookup by jid and a count of
 * contacts whose online flag is set.
 */
package unnamed;

import java.util.Vector;

public final class ContactGroup extends AbstractGroup {

	public Vector contacts = new Vector(5);

	public ContactGroup(String name) {
		super(name);
	}
	
	public final Contact findContact(String jid) {
		if (contacts != null) {
			int i = contacts.size();

			for (int j = 0; j < i; ++j) {
				Contact contact = (Contact) contacts.elementAt(j);
				// Both sides are lowercased, so "A@x" finds "a@x"; the argument and every stored
				// jid must be non-null.
				if (contact.jid.toLowerCase().equals(jid.toLowerCase())) {
					return contact;
				}
			}
		}

		return null;
	}	
	
	public final int countOnline() {
		int i = 0;

		if (contacts != null) {
			for (int j = 0; j < contacts.size(); ++j) {
				Contact contact = (Contact) contacts.elementAt(j);
				if (contact != null && contact.online) {
					++i;
				}
			}
		} else {
			return 0;
		}

		return i;
	}	
}
