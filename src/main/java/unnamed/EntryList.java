package unnamed;

import java.util.Vector;

/** A stored list of the model (visited rooms, chat history): its entries. */
public final class EntryList {
	public Vector entries = new Vector();

	/** The room (Contact) of a bare JID, or null. */
	public final Contact find(String jid) {
		for (int i = 0; i < entries.size(); i++) {
			Object o = entries.elementAt(i);
			if (o instanceof Contact && ((Contact) o).jid != null && ((Contact) o).jid.equalsIgnoreCase(jid)) {
				return (Contact) o;
			}
		}
		return null;
	}
}
