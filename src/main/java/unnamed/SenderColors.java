package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** The header colours of a chat's senders: each sender of a chat keeps the pair given at its first line. */
public final class SenderColors {
	private static final int[][] PAIRS = {{0x6699cc, 0x336699}, {0x66aa66, 0x337733}, {0xaa77cc, 0x774499},
			{0xcc9955, 0x996622}, {0x55aaaa, 0x227777}, {0xcc6677, 0x993344}};
	/** One table (sender -> pair index) per chat, by the chat's index. */
	private Vector chats = new Vector();

	public int getColor(int index, String sender, boolean light) {
		while (chats.size() <= index) {
			chats.addElement(new Hashtable());
		}
		Hashtable senders = (Hashtable) chats.elementAt(index);
		Integer pair = (Integer) senders.get(sender);
		if (pair == null) {
			pair = new Integer(senders.size() % PAIRS.length);
			senders.put(sender, pair);
		}
		return PAIRS[pair.intValue()][light ? 0 : 1];
	}

	public void onItemRemoved(int index) {
		if (index >= 0 && index < chats.size()) {
			chats.removeElementAt(index);
		}
	}

	public void resetState() {
		chats.removeAllElements();
	}
}
