package unnamed;

/** How a group's row of the contact list shows: its label and the count in it. */
public final class GroupView {
	public String text;
	public int count;

	public GroupView(AbstractGroup group) {
		this.text = group.name;
	}
}
