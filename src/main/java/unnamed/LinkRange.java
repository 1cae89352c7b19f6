package unnamed;

/** Where a link sits in a message text: [start, end) and its kind. */
public final class LinkRange {
	public int start;
	public int end;
	public byte type;

	public LinkRange(int start, int end, byte type) {
		this.start = start;
		this.end = end;
		this.type = type;
	}
}
