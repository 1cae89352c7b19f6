/*
 * Named group base with visible and expanded flags; createView builds a GroupView for this group.
 */
package unnamed;

public abstract class AbstractGroup {
	public String name;
	public GroupView view;
	public boolean visible;
	public boolean expanded;

	public final void createView() {
		view = new GroupView(this);
	}

	public AbstractGroup(String name) {
		this.name = name;
	}
}
