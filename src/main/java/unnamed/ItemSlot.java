package unnamed;

import java.util.Vector;

/**
 * A link of a chat history that the cursor can select: its address, its first
 * painted bounds, the number of line parts it spans and the areas painted.
 */
public final class ItemSlot {
	public String text;
	public int x;
	public int y;
	public int width;
	public int height;
	public int count;
	public Vector hitAreas;
	/** Set once the slot's line has left the history. */
	public boolean reported;

	public ItemSlot(String text) {
		this.text = text;
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public String toString() {
		return text;
	}
}
