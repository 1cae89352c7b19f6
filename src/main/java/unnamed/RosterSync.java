package unnamed;

/** Phone-book sync state: how many "ff" replies still come before the matched list is stored. */
final class RosterSync {
	static int pendingSkips;
}
