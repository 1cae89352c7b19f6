package unnamed;

/** Told when a group chat's members change. */
public interface RosterListener {
	void onMemberAdded(RosterGroup group, RosterEntry member);

	void onMemberRemoved(Object group, RosterEntry member);
}
