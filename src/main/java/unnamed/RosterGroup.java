/*
 * Keeps a group's roster entries twice: members in insertion order, and sortedMembers ordered by
 * compareEntries, optionally without offline entries. setSortMode, or reading an empty
 * sortedMembers, triggers a full heap-sort rebuild, while insertSorted places a single entry by
 * binary search; both lock on members. Groups themselves are ordered by compareTo. Each instance
 * gets a key from the current user's name and a static counter, and group chat keys also yield
 * ownerId. Query helpers count or test members by presence, network and approval state.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

public final class RosterGroup extends AbstractGroup {
	/**
	 * Shared by all instances and post-incremented in the constructor; as a byte it wraps from 127
	 * to -128.
	 */
	private static byte instanceCounter = 1;
	public String key;
	/**
	 * Every added entry in insertion order; counts, presence checks and rebuilds read from here.
	 */
	private Vector members;
	/**
	 * Ordered view of members. With hideOffline it leaves out entries whose item is missing or
	 * neither status 2 nor available.
	 */
	private Vector sortedMembers;
	private boolean hideOffline;
	private boolean sortByAccount;
	private boolean isGroupChat;
	public String label;
	/** Jid of the user who opened the group chat, read from its key "_groupchat_<jid>_<n>_". */
	public String ownerId;

	/**
	 * Heap indexes are 1-based, so node i lives in heap[i - 1] and its children are 2i and 2i+1.
	 * With end 5, root 2 has children 4 and 5, while root 3 is above end/2 and has none.
	 */
	private void siftDown(Object[] heap, int root, int end) {
		Object value = heap[root - 1];
		int left;

		while (true) {
			left = root; // 1-based index of the node being sifted

			if (left > end / 2) { // the node has no children
				break;
			}

			root = left + left; // left child of the node

			if (root < end && this.compareEntries((RosterEntry) heap[root - 1],
					(RosterEntry) heap[root]) <= 0) { // take the right child
														// when it is not
														// smaller than the
														// left one
				++root;
			}

			if (this.compareEntries((RosterEntry) value,
					(RosterEntry) heap[root - 1]) >= 0) { // the saved value
															// is not smaller
															// than the larger
															// child, stop
				break;
			}

			heap[left - 1] = heap[root - 1]; // move the larger child up
		}

		heap[left - 1] = value; // place the saved value in its final slot
	}



	/**
	 * Orders groups: the ungrouped group first, group chat groups last,
	 * the rest by network name.
	 * 
	 * @param other
	 * @return
	 */
	public final int compareTo(RosterGroup other) {
		if (this.isUngrouped()) {
			return -1;
		} else if (this.isGroupChat || !other.isGroupChat) {
			if (this.isGroupChat && !other.isGroupChat) {
				return 1;
			} else {
				// Both are group chats or both are regular: compare the lowercased names from
				// UiHelper.getNetworkName.
				String thisName = UiHelper.getNetworkName(name).toLowerCase();
				String otherName = UiHelper
						.getNetworkName(other.name).toLowerCase();
				return thisName.compareTo(otherName);
			}
		} else {
			// This is a regular group and other is a group chat.
			return -1;
		}
	}

	public final void setSortMode(boolean hideOffline, boolean sortByAccount) {
		this.hideOffline = hideOffline;
		this.sortByAccount = sortByAccount;
		this.rebuildSorted();
	}

	public final void setKey(String key) {
		this.key = key;
		// Takes the text between the 11-character "_groupchat_" prefix and the last underscore
		// before the final character. "_groupchat_bob@x_7_" gives "bob@x". The > 11 test means an
		// empty owner, as in "_groupchat__7_", leaves ownerId unchanged.
		if (key != null && key.startsWith("_groupchat_") && key.lastIndexOf('_', key.length() - 2) > 11) {
			this.ownerId = key.substring(11, key.lastIndexOf('_', key.length() - 2));
		}
	}

	/** A group chat can be written to while someone is in it. */
	public final boolean isWritable() {
		return this.hasMembers();
	}

	public final int getOnlineCount() {
		int count = 0;
		for (int i = 0; i < this.getMemberCount(); i++) {
			int presence = ((RosterEntry) this.members.elementAt(i)).getPresence();
			// Presence 1 through 4 counts as online; 0 and values above 4 do not.
			if (presence >= 1 && presence <= 4) {
				++count;
			}
		}
		return count;
	}

	/** Whether the name is a network's, shown in the user's language. */
	public final boolean hasLocalizedName() {
		return this.name != null && !UiHelper.getNetworkName(this.name).equals(this.name);
	}

	public final void addMember(Object member) {
		this.members.addElement(member);
	}

	public final void removeMember(Object member) {
		this.members.removeElement(member);
		// Removes from both lists, whereas addMember touches only members; insertSorted is what
		// places an entry in sortedMembers.
		this.sortedMembers.removeElement(member);
	}

	public final Vector getSortedMembers() {
		if (this.sortedMembers.isEmpty()) {
			this.rebuildSorted();
		}

		return this.sortedMembers;
	}

	public final Vector getMembers() {
		return this.members;
	}

	public final boolean isGroupChatFlag() {
		return this.isGroupChat;
	}

	public final int getMemberCount() {
		return this.members != null ? this.members.size() : 0;
	}

	public final boolean hasMembers() {
		return this.members != null && this.members.size() > 0;
	}

	public final boolean hasGroupChat() {
		if (this.getMemberCount() > 0) {
			// True when RosterList.filterOnline returns at least one member for the "groupchat-v1"
			// string.
			Vector menu = RosterList.filterOnline(this.members, true,
					new String[] { "groupchat-v1" }, true);
			if (menu.size() > 0) {
				return true;
			}
		}

		return false;
	}

	public final boolean isUngrouped() {
		// Exact, case-sensitive match against the application string with id 257.
		return this.name != null
				&& this.name.equals(AppState.getString((short) 257));
	}

	public final String getTitle() {
		return AppState.getString((short) 260) + ": " + this.name;
	}

	public RosterGroup(String name, boolean isGroupChat) {
		this(name, 50, isGroupChat);
	}

	public RosterGroup(String name) {
		this(name, 50, false);
	}

	/**
	 * The key is the current user's lowercased name followed by the counter: "user" and 3 give
	 * "user3", until setKey replaces it. Both vectors start at the given capacity, 50 from the
	 * shorter constructors.
	 */
	public RosterGroup(String name, int capacity, boolean isGroupChat) {
		super(name);
		this.key = AppState.getCurrentUser().name.toLowerCase()
				+ instanceCounter++;
		this.members = new Vector(capacity);
		this.sortedMembers = new Vector(capacity);
		this.isGroupChat = isGroupChat;
	}

	public final RosterEntry[] getAvailableMembers() {
		// Prefers sorted order, falling back to insertion order when sortedMembers is empty. Keeps
		// only entries whose needsApproval is true, and returns an empty array when none match.
		Vector src = this.sortedMembers;
		if (this.sortedMembers.isEmpty()) {
			src = this.members;
		}

		int vsize = src.size();
		Vector result = new Vector();

		for (int i = 0; i < vsize; ++i) {
			RosterEntry entry = (RosterEntry) src.elementAt(i);
			if (entry.needsApproval()) {
				result.addElement(entry);
			}
		}

		RosterEntry[] array = new RosterEntry[result.size()];
		result.copyInto(array);
		return array;
	}

	public final boolean hasAvailable() {
		// Same source choice as getAvailableMembers, stopping at the first entry that needs
		// approval.
		Vector src = this.sortedMembers;
		if (src.isEmpty()) {
			src = this.members;
		}

		int size = src.size();

		for (int idx = 0; idx < size; ++idx) {
			if (((RosterEntry) src.elementAt(idx)).needsApproval()) {
				return true;
			}
		}

		return false;
	}

	public final boolean hasActiveMember() {
		int count = this.getMemberCount();
		if (count > 0) {
			for (int i = 0; i < count; ++i) {
				RosterEntry entry = (RosterEntry) this.members.elementAt(i);
				// Needs a non-null entry for which isNimbuzzNetwork holds and whose presence is
				// not 0.
				if (entry != null && entry.isNimbuzzNetwork()
						&& entry.getPresence() != 0) {
					return true;
				}
			}
		}

		return false;
	}

	public final boolean hasReachableMember() {
		int count = this.getMemberCount();
		if (count > 0) {
			for (int i = 0; i < count; ++i) {
				RosterEntry entry = (RosterEntry) this.members.elementAt(i);
				// Same test as hasActiveMember, but bots do not count.
				if (entry != null && entry.isNimbuzzNetwork()
						&& entry.getPresence() != 0 && !entry.isBot()) {
					return true;
				}
			}
		}

		return false;
	}

	public final void disconnectMembers() {
		if (this.members != null) {
			for (int i = 0; i < this.members.size(); ++i) {
				// Calls refresh on each member's roster item; entries without one are skipped.
				RosterItem item = ((RosterEntry) this.members.elementAt(i)).rosterItem;
				if (item != null) {
					item.refresh();
				}
			}
		}

	}

	public final int countSpecial() {
		if (this.members != null) {
			int result = 0;
			int size = this.members.size();

			for (int i = 0; i < size; ++i) {
				RosterEntry entry = (RosterEntry) this.members.elementAt(i);
				RosterItem item = entry.rosterItem;
				if (item != null) {
					// && binds tighter than ||, so status 2 always counts, while status 3 counts
					// only when available.
					if (item.status == 2 || item.status == 3 && item.isAvailable()) {
						++result;
					}
				}
			}

			return result;
		} else {
			return 0;
		}
	}

	/**
	 * Negative means left sorts first. Entries whose item is status 2 or available (score 0)
	 * precede the rest (score 1). Within one score, names compare case-insensitively. With
	 * sortByAccount, differing networks put the "nimbuzz" literal's network first and order the
	 * others by lowercased network. When either item is missing, a missing item scores 1, and the
	 * entries' own name and network fields are used.
	 */
	private int compareEntries(RosterEntry left, RosterEntry right) {
		RosterItem leftItem = left.rosterItem;
		RosterItem rightItem = right.rosterItem;
		short leftScore;
		if (leftItem != null && rightItem != null) {
			leftScore = (short) (leftItem.status != 2 && !leftItem.isAvailable() ? 1 : 0);
			short rightScore = (short) (rightItem.status != 2 && !rightItem.isAvailable() ? 1
					: 0);

			if (leftScore != rightScore) {
				if (leftScore < rightScore) {
					return -1;
				}
			} else if (!this.sortByAccount
					|| leftItem.getNetwork().compareTo(rightItem.getNetwork()) == 0) {
				return leftItem.getName().toLowerCase()
						.compareTo(rightItem.getName().toLowerCase());
			} else if (leftItem.getNetwork().compareTo("nimbuzz") == 0) {
				return -1;
			} else {
				if (rightItem.getNetwork().compareTo("nimbuzz") == 0) {
					return 1;
				}

				return leftItem.getNetwork().toLowerCase()
						.compareTo(rightItem.getNetwork().toLowerCase());
			}
		} else {
			boolean leftFlag = leftItem != null
					&& (leftItem.status == 2 || leftItem.isAvailable());
			boolean rightFlag = rightItem != null
					&& (rightItem.status == 2 || rightItem.isAvailable());
			leftScore = (short) (!leftFlag ? 1 : 0);
			short rightScore = (short) (!rightFlag ? 1 : 0);

			if (leftScore != rightScore) {
				if (leftScore < rightScore) {
					return -1;
				}
			} else if (!this.sortByAccount
					|| left.network.compareTo(right.network) == 0) {
				return left.name.toLowerCase().compareTo(
						right.name.toLowerCase());
			} else if (left.network.compareTo("nimbuzz") == 0) {
				return -1;
			} else {
				if (right.network.compareTo("nimbuzz") == 0) {
					return 1;
				}

				return left.network.toLowerCase().compareTo(
						right.network.toLowerCase());
			}
		}

		// Reached only when left has the higher score, putting it after right.
		return 1;
	}

	public final void insertSorted(RosterEntry entry) {
		// Entries not in members are ignored. Any earlier copy is removed from sortedMembers
		// first, so the entry is never listed twice.
		if (this.members.indexOf(entry) != -1) {
			this.sortedMembers.removeElement(entry);
			RosterItem contactItem = entry.rosterItem;
			synchronized (this.members) {
				boolean skip = contactItem == null
						|| contactItem.status != 2 && !contactItem.isAvailable();

				// Entries that hideOffline would filter out are not reinserted; their item, if
				// present, is only refreshed.
				if (this.hideOffline && skip) {
					if (contactItem != null) {
						contactItem.refresh();
					}
				} else if (this.sortedMembers.size() == 0) {
					this.sortedMembers.addElement(entry);
				} else {
					int min = 0;
					int max = this.sortedMembers.size() - 1;
					int pivot = 0;

					// Finds the leftmost slot whose element is not smaller than entry. For [a,c,d]
					// and b: pivot 1 (c) sets max 0, pivot 0 (a) sets min 1, so b goes in at 1.
					while (min <= max) {
						pivot = (min + max) / 2;
						if (this.compareEntries(entry, (RosterEntry) this.sortedMembers.elementAt(pivot)) <= 0) {
							max = pivot - 1;
						} else {
							min = pivot + 1;
						}
					}

					this.sortedMembers.insertElementAt(entry, min);
				}
			}
		}
	}

	/**
	 * Copies members, or with hideOffline only entries with a status-2 or available item, into an
	 * array, heap-sorts it ascending and installs the result. With no members, the old
	 * sortedMembers is kept.
	 */
	private void rebuildSorted() {
		synchronized (this.members) {
			if (this.members.size() > 0) {
				this.members.trimToSize();
				int mcount = this.members.size();
				Vector source = this.members;
				if (this.hideOffline) {
					source = new Vector(mcount);

					for (int i = 0; i < mcount; ++i) {
						RosterItem it = ((RosterEntry) this.members.elementAt(i)).rosterItem;
						if (it != null && (it.status == 2 || it.isAvailable())) {
							source.addElement(this.members.elementAt(i));
						}
					}

					mcount = source.size();
				}

				source.trimToSize();
				Object[] arr = new Object[mcount];
				source.copyInto(arr);
				// A new Vector replaces the old one, so callers holding an earlier
				// getSortedMembers result keep the stale list.
				this.sortedMembers = new Vector(arr.length);

				// heap sort of the entries by compareEntries
				try {
					int cnt = arr.length;

					// Builds the max-heap from the last parent, cnt/2, down to the root; 5 entries
					// sift roots 2 then 1.
					for (int siftstart = cnt / 2; siftstart > 0; --siftstart) {
						this.siftDown(arr, siftstart, cnt);
					}

					if (cnt > 0) {
						// Swaps the current largest to the end of the unsorted range and re-heaps
						// the rest, leaving the array ascending.
						do {
							Object temp = arr[0];
							arr[0] = arr[cnt - 1];
							arr[cnt - 1] = temp;
							--cnt;
							this.siftDown(arr, 1, cnt);
						} while (cnt > 1);
					}

					for (int i = 0; i < arr.length; ++i) {
						this.sortedMembers.addElement(arr[i]);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
	}
}
