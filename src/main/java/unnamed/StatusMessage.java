package unnamed;

/**
 * Holds a first and a second text segment plus optional extra labels and
 * extra indexes; builds a combined label or a string with all parts.
 */
public final class StatusMessage {

	public int count;
	public String firstPart; // First part of the status message
	public String secondPart; // Second part of the status message
	public String[] extras; // Extra parts of the status message
	public int[] extraIndexes;

	public StatusMessage(String first, String second, String[] extras,
			int[] extraIndexes) {
		this.firstPart = first;
		this.secondPart = second;
		this.extras = extras;
		this.extraIndexes = extraIndexes;
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		// A null label is appended by StringBuffer as the text "null".
		sb.append(this.buildLabel());

		// Each extra follows after one space.
		if (this.extras != null && this.extras.length > 0) {
			for (int i = 0; i < this.extras.length; ++i) {
				sb.append(" ");
				sb.append(this.extras[i]);
			}
		}

		return sb.toString();
	}

	/**
	 * Joins both parts with one space, or returns whichever one is non-empty; "Busy" and "at work"
	 * give "Busy at work". When the second part is empty the first is returned as is, even if
	 * null.
	 */
	public final String buildLabel() {
		if (this.secondPart == null || this.secondPart.length() == 0) {
			return this.firstPart;
		} else {
			return this.firstPart == null || this.firstPart.length() == 0 ? this.secondPart
					: this.firstPart + " " + this.secondPart;
		}
	}
}
