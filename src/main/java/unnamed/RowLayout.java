package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import javax.microedition.lcdui.Image;

/**
 * The laid-out texts and positions of one list row: a contact row of the
 * roster list (names and status line cut to the row's widths) or an entry of
 * a box (its text wrapped into lines).
 */
public final class RowLayout {
	public Image icon;
	public String[] wrappedLines;
	public String fullName = "";
	public String displayName = "";
	public String statusLine = "";
	public String nameText = "";
	public String extraText = "";
	public int nameX;
	public int extraX;
	public int nameWidth;
	public int leftWidth;
	public int rightWidth;

	private RosterItem item;

	public RowLayout(RosterItem item) {
		this.item = item;
	}

	/** A box entry: its text wrapped into lines, with an icon. */
	public RowLayout(BoxItem owner, String text, String[] wrappedLines, Image icon) {
		this.wrappedLines = wrappedLines;
		this.icon = icon;
	}

	/** The name: the long form on a selected row, else the one cut to the left width. */
	public String getText(boolean selected) {
		return selected ? fullName : displayName;
	}

	/** The status: the whole text on a selected row (it scrolls there), else the line cut after the name. */
	public String getName(boolean selected) {
		if (!selected || item == null || item.isStatusHidden() || item.getGateway().isStatusDisabled()) {
			return statusLine;
		}
		return item.getPresence() == 0 ? AppState.getString((short) 756) : item.getStatusText().trim();
	}
}
