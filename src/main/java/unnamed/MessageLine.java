package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * One line of a chat history: plain text (a header, a system line or a wrapped
 * text line) or a run of parts (ChatController parts: 1 text, 2 icon, 3 link
 * with its slot, 4 delivery mark). Type 2 marks a message that holds links.
 * A sent message's header line also carries its delivery state
 * (1 waiting for the receipt, 4 timed out).
 */
public final class MessageLine {
	public String text;
	public Vector parts;
	public boolean highlighted;
	public int type = 1;
	private byte state;

	/** A header line; highlighted when it heads the user's own message. */
	public MessageLine(String text, boolean highlighted) {
		this(text, highlighted, false);
	}

	public MessageLine(String text, boolean highlighted, boolean linked) {
		this.text = text;
		this.highlighted = highlighted;
		this.type = linked ? 2 : 1;
	}

	/** A line made of parts. */
	public MessageLine(Vector parts) {
		this.parts = parts;
		this.type = 2;
	}

	/**
	 * Splits a message text into text and link parts; each link gets a slot in
	 * the history of chat number index, so the cursor can select it.
	 */
	public static MessageLine parseMessage(String text, int index) {
		Vector links = ChatMessageList.findLinks(text);
		MessageLine line = new MessageLine(text, false, links != null);
		if (links == null) {
			return line;
		}
		ChatMessageList tree = RosterScreen.getTree();
		Vector slots = tree.getMessagesFor(tree.getItems2().elementAt(index));
		int pos = 0;
		while (true) {
			LinkRange next = null;
			for (int i = 0; i < links.size(); i++) {
				LinkRange r = (LinkRange) links.elementAt(i);
				if (r.start >= pos && (next == null || r.start < next.start)) {
					next = r;
				}
			}
			if (next == null) {
				break;
			}
			if (next.start > pos) {
				line.addPart(new ChatController(1, text.substring(pos, next.start), -1, -1));
			}
			slots.addElement(new ItemSlot(text.substring(next.start, next.end)));
			line.addPart(new ChatController(3, text.substring(next.start, next.end), -1, -1, slots.size() - 1));
			pos = next.end;
		}
		if (pos < text.length()) {
			line.addPart(new ChatController(1, text.substring(pos), -1, -1));
		}
		return line;
	}

	public void addPart(Object part) {
		if (parts == null) {
			parts = new Vector(4);
		}
		parts.addElement(part);
	}

	public String getPart(int i) {
		String s = ((ChatController) parts.elementAt(i)).formAction;
		return s == null ? "" : s;
	}

	/** Flows the parts into lines of at most width pixels; text breaks at spaces, links anywhere. */
	public MessageLine[] layoutLines(Font font, Font linkFont, int width) {
		Vector lines = new Vector();
		Vector current = new Vector();
		int x = 0;
		for (int i = 0; parts != null && i < parts.size(); i++) {
			ChatController part = (ChatController) parts.elementAt(i);
			if (part.charCount != 1 && part.charCount != 3) {
				int w = AppState.getIconWidth();
				if (x + w > width && !current.isEmpty()) {
					lines.addElement(new MessageLine(current));
					current = new Vector();
					x = 0;
				}
				current.addElement(part);
				x += w;
				continue;
			}
			boolean link = part.charCount == 3;
			Font f = link ? linkFont : font;
			String rest = part.formAction == null ? "" : part.formAction;
			while (rest.length() > 0) {
				int fit = rest.length();
				while (fit > 0 && x + f.substringWidth(rest, 0, fit) > width) {
					int space = link ? -1 : rest.lastIndexOf(' ', fit - 1);
					fit = space > 0 ? space : fit - 1;
				}
				if (fit == 0 && current.isEmpty()) {
					fit = 1;
				}
				if (fit > 0) {
					String piece = rest.substring(0, fit);
					current.addElement(link ? new ChatController(3, piece, -1, -1, part.xmlDepth)
							: new ChatController(1, piece, -1, -1));
					x += f.stringWidth(piece);
					rest = rest.substring(fit);
				}
				if (rest.length() > 0) {
					lines.addElement(new MessageLine(current));
					current = new Vector();
					x = 0;
					if (!link && rest.charAt(0) == ' ') {
						rest = rest.substring(1);
					}
				}
			}
		}
		if (!current.isEmpty() || lines.isEmpty()) {
			lines.addElement(new MessageLine(current));
		}
		MessageLine[] result = new MessageLine[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public byte getState() {
		return state;
	}

	/** Sets the delivery state; the delivery mark of the line (its first part) shows it as its icon. */
	public void setState(byte state) {
		this.state = state;
		if (parts != null && ((ChatController) parts.elementAt(0)).charCount == 4) {
			((ChatController) parts.elementAt(0)).layoutMode = state;
		}
	}
}
