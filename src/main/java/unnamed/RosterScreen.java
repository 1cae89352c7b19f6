/*
 * Runs one screen in three modes, kept in `state`: the roster tree (1), a room's member list (2)
 * and a room's role list (3). Menu commands in mode 1 send requests through AppController. The
 * replies reach handleIqType, which fills listItems and switches the mode; updateSelectEnabled and
 * restart then rebuild the content through onRefresh. The static rosterTree is shared by every
 * instance and by the static helpers, so most helpers expect onRefresh to have created it. Marking
 * members toggles a suffix on list entries and keeps markedJids in step, and leaving the list with
 * the left soft key saves the marks only when they differ from AppController.ignored.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * One instance receives menu, text box, roster, room, dialog and popup callbacks, so each handler
 * first checks `state` or the type of the current tree selection.
 */
public final class RosterScreen extends BaseScreen implements ActionListener, RosterListener, RoomListener, MenuListener, TextBoxListener, Popup, CustomHeaderScreen {
	
    /**
     * Label texts loaded once in the constructor; menu commands 19 and 25 pick a new name from
     * this array by an offset from the item's layoutType.
     */
    private static String[] labels;
	/**
	 * Appended to every cache key built by nextCacheKey and incremented after each use, so two
	 * keys for the same item never repeat within a run.
	 */
	private static int nameCounter;
    /**
     * Recreated on each onRefresh in mode 1; dispatchKey forwards keys to it while PopupMenu is
     * open, and paint draws it over the content.
     */
    private static PopupMenu menuHandler;
    
    /**
     * Created lazily by onRefresh in mode 1 and then kept across screen instances; most static
     * helpers call it directly and so need that first onRefresh.
     */
    public static ChatMessageList rosterTree;
    /* jids of the list entries that carry the mark suffix */
    public static Vector markedJids;

    /**
     * Sentinel for no letter row; dispatchKey treats noIndex + 1 (that is, 0) as the first row and
     * clamps back to this value when stepping below it.
     */
    public static int noIndex = -1;
	
    /**
     * Set by the first key-type change to type 1, so the first upward walk starts one past the
     * last row of the tree content.
     */
    public static boolean letterIndexInitialized;
    /**
     * Index into the vector from rosterTree.updateContentHeight(); hasLetterSelection accepts only
     * 0 to size - 1, and dialog 92 opens the row at this index as a link.
     */
    public static int letterIndex;
    
    /**
     * True while letterIndex points at a row reached by key stepping; setLetterIndex sets it when
     * the index is not noIndex.
     */
    public static boolean letterSelected;
    /**
     * Set when the next row exists but is not fully visible, so the following key press only
     * checks visibility instead of moving letterIndex again.
     */
    public boolean jumpPending;
    /**
     * Starts at 6 so the first type 6 key does not trigger the reset that a key-type change
     * performs in dispatchKey.
     */
    public int lastKeyType;
    /**
     * Whether the row after letterIndex is visible; checked on each type 6 step.
     */
    public boolean canMoveDown;
    /**
     * Whether the neighbouring row is fully visible; a visible but partly shown row sets
     * jumpPending.
     */
    public boolean letterFocused;
    /**
     * Whether the row before letterIndex is visible; checked on each type 1 step.
     */
    public boolean canMoveUp;
    /**
     * letterIndex before the last step, used to restore a matching position when the key type
     * changes.
     */
    public int previousLetterIndex;

    /* 1: roster tree, 2: room member list, 3: room role list */
    private int state;
    
    /**
     * Entries shown by memberList in modes 2 and 3; in mode 2 marked entries carry the mark
     * suffix, so code building a jid from an entry strips the suffix first.
     */
    private String[] listItems;
   
    /**
     * Marked names from the last marked-list reply; applied only when the member list arrives
     * afterwards.
     */
    private String[] markedItems;
    
    /**
     * Jid of the room Contact a member or role list was requested for; applyRoomAction and the
     * occupant jid of command 11 are built from it.
     */
    private String roomName;
    
    /**
     * Last selected menu command id; in modes 2 and 3 updateMenu uses it for the left label and
     * applyRoomAction uses it to choose which role to grant.
     */
    private int menuCommand;
    
    /**
     * Created anew by each onRefresh in modes 2 and 3; its focusIndex is -1 when no entry is
     * focused.
     */
    private SelectList memberList;
    /**
     * Typing watcher for the chat input; started before an input box opens and stopped when the
     * screen shows, resumes or pauses.
     */
    private HumanWriteChecker inputBox;

    /**
     * Registers the new screen with AppState and resets the static markedJids and letterIndex, so
     * a new instance discards marks and letter position left by an earlier one.
     */
    public RosterScreen() {
    	listItems = null;
    	markedItems = null;
        memberList = null;
        jumpPending = false;
        lastKeyType = 6;
        
        this.canMoveDown = true;
        this.letterFocused = true;
        this.canMoveUp = true;
        
        this.previousLetterIndex = 0;
        
        // Every new screen starts in roster mode; onRefresh adds the tree for this value.
        state = 1;
        
        // Registered before the labels are read so AppState already refers to this screen while it
        // is being set up.
        AppState.setRosterScreen(this);
        labels = AppState.getLabels(false);

        markedJids = new Vector();
        
        if (inputBox == null) {
			inputBox = new HumanWriteChecker();
		}   
        
        // No letter row is selected until the first key step or setLetterIndex.
        letterIndex = noIndex;
    }
    
    /**
     * Cancelling any dialog opened by this screen returns to the previous screen.
     */
    public final void onDialogCancel(int dialogId) {
    	display.goBack();
    }
    
	public final void onDialogClosed(int dialogId) {
		display.goBack();
	}
    
	/**
	 * Dialog 92 is the confirmation opened by menu command 9; confirming turns the row at
	 * letterIndex into a URL with ensureHttpPrefix and opens it, and any other dialog just goes
	 * back.
	 */
	public final void onDialogConfirm(int dialogId) {
		switch (dialogId) {
		case 92:
			/* open the link under the cursor */
			display.linkUrl = RosterList.ensureHttpPrefix(((ItemSlot) rosterTree.updateContentHeight()
					.elementAt(letterIndex)).toString());
			// The link was stored in display.linkUrl just above, which openUrl reads.
			display.openUrl(false);
			return;
		default:
			display.goBack();
			return;
		}
	}
	
	/**
	 * Type 3 stanzas are results, tested in a fixed order: member list, marked list, saved-marks
	 * acknowledgement, then the four role lists; type 4 stanzas are errors; other types are
	 * ignored.
	 */
	public final void handleIqType(IqStanza stanza, int msgType) {
		switch (msgType) {
		
		    case 3:
		    	
		        // Member list reply to command 5, which asks for the marked list first, so
		        // markedItems is usually already filled here.
		        if (AppController.isMemberListResult(stanza)) {
		    		
		    		listItems = AppController.getMemberList(stanza);
		    			    		
		    		/* append the mark suffix to every marked entry */
		    		if (listItems != null) {
		    			// With no marks the entries are shown as received; otherwise each marked
		    			// name gets the suffix before display.
		    			if (markedItems != null && markedItems.length != 0) {	
		    				// Copied into a Vector so matched entries can be removed and re-added
		    				// with the suffix.
		    				Vector list = new Vector(listItems.length);
				    		
				    		for (int i = 0; i < listItems.length; i++) {
				    			list.addElement(listItems[i]);
				    		}
				    									    			    			
				    		// For each marked name the first equal entry is removed and re-added
				    		// at the end with the suffix, and the break stops after that first
				    		// match. Example: entries [a, b, c] with marks [a] become [b, c, a +
				    		// suffix].
				    		for (int i = 0; i < markedItems.length; i++) {
				    			for (int j = 0; j < list.size(); j++) {
									if (markedItems[i].equals(list
											.elementAt(j))) {
										String str = new String(list
												.elementAt(j).toString());
										list
												.removeElement(list
														.elementAt(j));
													list
															.addElement(str
															+ AppState.getText((short) 622));
										break;
									}
								}
				    		}
				    		
				    		// The Vector is copied back so memberList and the index-based handlers
				    		// keep working on a plain array.
				    		listItems = new String[list.size()];
				    		list.copyInto(listItems);
			    			System.gc();
				    	}
		    			
			    		// Member mode is entered only when a list arrived; with a null list the
			    		// screen keeps its mode and only the progress screen closes.
			    		state = 2;

                        updateSelectEnabled();
                        restart();
			    	}
		    		
		    		// Closes the progress screen that command 5 opened before sending its
		    		// requests.
		    		this.display.closeInfoScreen();
		    		return;
		    	}
		        
		        // The marked list is only stored here; the progress screen stays open until the
		        // member list that command 5 requests next has arrived.
		        if (AppController.isMarkedListResult(stanza)) {
			    		markedItems = AppController.getMarkedList(stanza);
			    		return;
			    }
		        
		        // Acknowledges the save started by onSoftLeft: closes its progress screen,
		        // relayouts the current screen and returns this screen to roster mode.
		        if (AppController.isMarkedListSaved(stanza)) {
			    	
			    		this.display.closeInfoScreen();
			    		AppController.getCurrentScreen().relayout(false);
			    		
			    		state = 1;
			    		updateSelectEnabled();
				        restart();
			    		return;
			    }
		        
			    // The first matching kind wins, in the order moderator, admin, owner, outcast; a
			    // stanza matching none of them leaves the switch with no effect.
			    if (!AppController.isModeratorListResult(stanza)) {
			    	if (!AppController.isAdminListResult(stanza)) {
			    		if (!AppController.isOwnerListResult(stanza)) {
			    			if (!AppController.isOutcastListResult(stanza)) {
			    				break;
			    			}

			    			// Each role branch stores the received entries and passes showRoleList
			    			// the text it shows when the list is null.
			    			listItems = AppController.getOutcastList(stanza);
			    			showRoleList(AppState.getText((short) 146));
			    			return;
			    		}
			    		listItems = AppController.getOwnerList(stanza);
			    		showRoleList(AppState.getText((short) 145));
			    		return;
                    }
			    	listItems = AppController.getAdminList(stanza);
			    	showRoleList(AppState.getText(((short) 142)));
		    		return;
		    	}
		    	listItems = AppController.getModeratorList(stanza);
		    	showRoleList(AppState.getText((short) 140));
		    	break;
		    	
		    // Error reply: the stanza's own error text is shown, or text 226 when the stanza
		    // carries none.
		    case 4:
		     	String message4 = AppController.getErrorText(stanza);
						 
				if (message4 == null) {
					message4 = AppState
							.getText((short) 226);
				}
				
				// Replaces the current progress display with the error message.
				display.showWait(message4, true, false);
		     	
			    break;

		    default:
		    	break;
	    }
	}
    
	/**
	 * Called when an item of the member list menu is selected.
	 * @param index1 command id of the selected item.
	 * @param eventAvailable true if the user is a known contact.
	 * @param contact contact associated with the item
	 * @param user user name associated with the selected item
	 */
	private void handleGroupCommand(int index1,
			boolean eventAvailable, RosterItem contact, String user) {
		// Commands 10, 11, 12 and 13 come from the member popup built in onSoftRight, and 20 from
		// the roster menu; `user` is the jid built by onMenuItemSelected.
		switch (index1) {
			// For a user who is not a known contact, createSession is called with kind 5, the jid
			// and the account's server and resource, and the screen returns to roster mode; a
			// known contact instead gets dialog 3 with text formatted with the contact's name.
			case 10:
			case 20:
			    if (!eventAvailable) {
					AppController.createSession(5, user, null, 0, AppState.getAccount().server,
							AppState.getAccount().resource);
					this.state = 1;
					updateSelectEnabled();
					restart();
					return;
			    }
                display.showDialog(
                        3,
                        null,
                        AppState.formatText((short) 183, contact
                                .getName()), this);
                return;
			// `user` is an occupant jid of the room. A RosterItem with no further data is created
			// and added to AppState when none exists, so selectItem has something to select in the
			// tree.
			case 11: {
			    RosterItem contactItem = AppState.findRosterItem(user);
			    if (contactItem == null) {
			    	contactItem = new RosterItem(user, null, null, null, 0,
			    			null, false);
			    	AppState.addRosterItem(contactItem);
			    }
			    selectItem(contactItem);
			    this.state = 1;
			    // The scroll is updated before the rebuild so the newly selected item is taken
			    // into account.
			    rosterTree.updateScroll();
			    updateSelectEnabled();
			    restart();
			    break;
			}
			// An unknown user gets a new RosterItem built from the jid so the profile can be
			// opened from its id; this screen is set as the pending screen to come back to.
			case 12:
                    if (!eventAvailable) {
                          contact = new RosterItem(
                                user, null,
                                null, null, 0, null);
                    }
                    
                    display.setPendingScreen(this);
                    display.openProfile(contact.getId(), 4);
                    return;
			// Toggles the mark of the focused entry; nothing happens when no entry is focused.
			case 13: {
                    int selectedIndex2 = memberList.focusIndex;
                    if (selectedIndex2 != -1) {
                        // An entry already carrying the suffix is unmarked: it is cut at the
                        // suffix, the list is redrawn, and the jid rebuilt from the cut name is
                        // dropped from markedJids.
                        if (listItems[selectedIndex2]
                            .indexOf(AppState
                                .getText((short) 622)) >= 0) {
                            String s1 = listItems[selectedIndex2];
                            int ind1 = s1
                                .indexOf(AppState
                                    .getText((short) 622),
                                    s1
                                        .indexOf(s1
                                            .length()
                                            - AppState
                                                .getText((short) 622)
                                                .length()
                                            - 1));
                            listItems[selectedIndex2] = s1
                                .substring(0, ind1);
                            memberList.setItems(listItems);
                            String conferencejid = new String(
                                listItems[selectedIndex2]
                                    .toLowerCase())
                                + "@" + AppState.getDomain();
                            markedJids
                                .removeElement(conferencejid);
                            return;
                        }
                        // An unmarked entry gets the suffix; removing `user` before adding it
                        // keeps markedJids free of duplicates for that jid.
                        listItems[selectedIndex2] = listItems[selectedIndex2]
                            + AppState.getText((short) 622);
                        memberList.setItems(listItems);
                        markedJids.removeElement(user);
                        markedJids.addElement(user);
                        return;
                    }
					break;
			}
			default:
				break;
		}
	}

	/**
	 * Mode 1 opens the chat input for the selection, mode 2 opens the popup for the focused
	 * member, and mode 3 applies the chosen role to the focused entry.
	 */
	public final void onSoftRight() {
		switch (this.state) {
		case 1:
			openInputBox();
			break;
		case 2:
            // No popup is offered for an unfocused list or for the user's own login name.
            int selectedIndex = memberList.focusIndex;
            if (selectedIndex != -1 && !listItems[selectedIndex]
                .equals(AppState.getAccount().loginName)) {
                // Four entries with command ids 10 to 13; the fourth entry's label depends on
                // whether the member is already marked.
                T9InputItem[] Rost = new T9InputItem[4];
                Rost[0] = new T9InputItem(10,
                    AppState.getText((short) 3), null, true,
                    false);

                  Rost[1] = new T9InputItem(11,
                    AppState.getText((short) 168), null, true,
                    false);

                  Rost[2] = new T9InputItem(12,
                    AppState.getText((short) 371), null, true,
                    false);
                  if (!listItems[selectedIndex]
                      .equals(AppState.getAccount().loginName)) {

                      // The suffix is cut off before building the jid, so a marked and an unmarked
                      // entry for the same name map to the same markedJids element. Example: "Bob"
                      // plus the suffix gives the jid "bob@" followed by the domain.
                      String newConference = listItems[selectedIndex];
                      int ind1 = newConference.indexOf(AppState.getText((short) 622));
                      String conferencejid;
                      if (ind1 >= 0) {
                          int ind2 = newConference
                              .indexOf(AppState
                                  .getText((short) 622),
                                  newConference
                                      .indexOf(newConference
                                          .length()
                                          - AppState
                                              .getText((short) 622)
                                              .length()
                                          - 1));
                          newConference = newConference
                              .substring(0, ind2);
                      }
                    	
                        	conferencejid = new String(
                        			newConference.toLowerCase())
                        			+ "@" + AppState.getDomain();
                      
                      // The label tells whether the entry will be marked or unmarked when chosen;
                      // command 13 does the toggle in handleGroupCommand.
                      if (!markedJids
                          .contains(conferencejid)) {
                          Rost[3] = new T9InputItem(
                              13,
                              AppState.getText((short) 624), null, true,
                              false);
                      } else {
                          Rost[3] = new T9InputItem(
                              13,
                              AppState.getText((short) 625), null, true,
                              false);
                      }
                  }
                  // The focused entry's text is passed with the items, and both listener arguments
                  // are this screen, so the choice comes back through onMenuItemSelected.
                  pushPopup(T9InputItem.createMenu(
                      Rost, this,
                      this,
                      listItems[selectedIndex]));
                  return;
            }
			break;
		case 3:
			applyRoomAction();
			return;
	
		default:
			break;
		}
	}

	/**
	 * Method called when a menu item is selected.
	 * @param menuItem object of selected item.
	 */
	public final void onMenuItemSelected(T9InputItem menuItem) {
		// The command id is kept in textX; it is saved in menuCommand so updateMenu and
		// applyRoomAction can read it after the mode changes.
		int menuCommandID1 = menuItem.textX;
		this.menuCommand = menuCommandID1;
		switch (menuCommandID1) {
		// Both commands prepare the input watcher for the selected RosterItem and send roster
		// action 12 for it; command 1 then shows screen 2 with this screen as its popup, and 6
		// opens the popup menu with AppState's items.
		case 1:
		case 6: {
			if (menuCommandID1 == 1) {
				boolean inputMode = AppState.isInputModeEnabled();
			}
			if (rosterTree.getSelected() instanceof RosterItem) {
				RosterItem rsItem = (RosterItem) rosterTree
						.getSelected();
				if (this.inputBox != null) {
					this.inputBox.setRosterItem(rsItem);
					this.inputBox.setTextBox((TextBox) null);
					this.inputBox.markCaretMoved(true);
					this.inputBox.start2();
				}
				AppController.sendRosterAction(rsItem, null,
						12,
						false);
			}
			if (menuCommandID1 == 1) {
				display.showScreen(2, (Popup) this);
				return;
			}
			PopupMenu.show(menuHandler,
					AppState.getPopupItems(), this);
			return;
		}
		
		// Passes false, so removeSelected keeps the group entry and also calls
		// AppController.removeItem for a room or group.
		case 2: 
			removeSelected(false);
			return;
			
		// Sends roster action 14 for every RosterItem in the tree, skipping groups and rooms, then
		// shows the roster.
		case 3: {
		    Vector contacts = rosterTree.getItems2();
		    int length = contacts.size();
		    
		    for (int i = 0; i < length; i++) {
		        if (contacts.elementAt(i) instanceof RosterItem) {
                    AppController.sendRosterAction((RosterItem) contacts
                        .elementAt(i), null,
                        14,
                        false);
		    	}
            }
		    
		    display.showRoster();
		    return;
		}
		
		// Offers contacts to add to the selected group: online contacts from filterOnline, minus
		// those on another network, those already members and the group's owner.
		case 4: {
				Object selectedItem = rosterTree.getSelected();

				if (selectedItem instanceof RosterGroup) {
					RosterGroup gp = (RosterGroup) selectedItem;
					Vector exclude = gp.getMembers();
					
					Vector groupVector = RosterList
							.filterOnline(AppState.getContacts(false),
									true, null, true);

					int which = groupVector.size();
			
					if (which > 0) {
						// Walking backwards keeps the remaining indexes valid while elements are
						// removed.
						for (int i = which - 1; i >= 0; i--) {
							RosterEntry grp = (RosterEntry) groupVector.elementAt(i);
							if ((!grp.network
									.equals("nimbuzz"))
									|| ((exclude != null) && (exclude
											.indexOf(grp) != -1))
									|| (grp.jid
										.equals(gp.ownerId))) {
								groupVector.removeElement(grp);
							}
						}
				
						// The form list opens only when at least one candidate is left; otherwise
						// the command has no effect.
						which = groupVector.size();
						if (which > 0) {
							RosterEntry[] items1 = new RosterEntry[which];
							groupVector.copyInto(items1);
							display.showContactFormList(
									11, null,
									items1);
							return;
						}
					}
				}
				break;
			}

			// For a room, a progress screen is shown, the screen listens for replies, and the
			// marked list is requested before the member list; for a group, its members are shown
			// in form list 10.
			case 5: {
				Object selectedItem = rosterTree.getSelected();
				
				if (!(selectedItem instanceof RosterGroup)) {
					if (selectedItem instanceof Contact) {
						this.roomName = ((Contact) selectedItem).jid;
						
						display.showProgress(
								1, null, null, AppState.getText((short) 147),
								this);
						
						AppState.getListeners().add(this);
						AppController.requestMarkedList(roomName);
						// Blocks the calling thread for half a second between the two requests.
						try {
							/* give the first request time before asking for the list */
							Thread.sleep(500);
						} catch (Exception thrdexcep) {
						}
						AppController.requestMemberList(roomName);
						return;
					}
					break;
				}
				
				Vector groupUsersList = ((RosterGroup) selectedItem).getMembers();
				RosterEntry[] users = null;
				if (groupUsersList != null
						&& groupUsersList.size() > 0) {
					// Left null when the group has no members, so form list 10 receives null
					// instead of an empty array.
					users = new RosterEntry[groupUsersList.size()];
					groupUsersList.copyInto(users);
				}
				
				display.showContactFormList(
						10, null, users);
				return;
			}

			// Shows the details of the selected contact, with this screen as the one to return to.
			case 7: {
				Object selectedItem = rosterTree.getSelected();
					if (selectedItem instanceof RosterItem) {
						RosterItem rsItem = (RosterItem) selectedItem;
					
		                if (rsItem != null) {
		                    display.setSelectedContacts(new RosterEntry[] {rsItem.getEntry()});
		                    display.setPendingScreen(this);
		                    display.showContactDetails();
		                    return;
		                }
		            }
			}
		    break;

		// Opens list 32 for the selected contact's entry, with this screen as the one to return
		// to.
		case 8: {
			
			Object selectedItem = rosterTree.getSelected();

					if (selectedItem instanceof RosterItem) {
						RosterItem rsItem = (RosterItem) selectedItem;
					
		                if (rsItem != null) {
		                    display.setPendingScreen(this);
		                    display.showList(
		                        32,
		                        null, false, new RosterEntry[] {rsItem
		                                .getEntry()}, null, 0L);
		                    return;
		                }
		            }
			    break;
				}

		// Asks for confirmation only when letterIndex points at a row of the tree content; the
		// confirmed dialog is handled in onDialogConfirm.
		case 9:
			if (getLetterIndex() >= 0
					&& getLetterIndex() < rosterTree.updateContentHeight().size()) {
				display.showDialog(92,
						null, AppState.getText((short) 774), this);
				return;
			}
			break;

		// The jid is the focused entry lowercased plus "@" and the domain; the first contact whose
		// jid matches decides eventAvailable.
		case 10:
		case 12:
		case 13: {
			int selectedIndex = memberList.focusIndex;
			if (selectedIndex != -1) {
				String user = listItems[selectedIndex].toLowerCase()
						+ "@" + AppState.getDomain();
				boolean eventAvailable = false;
				RosterItem rsItem = null;
				RosterEntry found = null;
				RosterEntry[] contacts = AppState.getContacts();
				for (int i = 0; i < contacts.length; i++) {
					if (contacts[i].matchesJid(user)) {
						found = contacts[i];
						eventAvailable = true;
						break;
					}
				}
				if (found != null) {
					rsItem = found.rosterItem;
				}
				// A matched contact without a RosterItem gets one, stored back in found.rosterItem
				// so later lookups reuse the same object.
				if (found != null && rsItem == null) {
					rsItem = new RosterItem(found);
					found.rosterItem = rsItem;
				}
				handleGroupCommand(menuCommandID1, eventAvailable, rsItem, user);
				return;
			}
			break;
		}

		// Builds the occupant jid as roomName, "@conference.", the domain, "/" and the lowercased
		// entry, and passes eventAvailable false so handleGroupCommand adds the item when missing.
		case 11: {
			int selectedIndex1 = memberList.focusIndex;
		    if (selectedIndex1 != -1) {
		    	handleGroupCommand(menuCommandID1, false, null,
		    		roomName
					+ "@conference." + AppState.getDomain()
					+ "/" + listItems[selectedIndex1].toLowerCase());
		        }
		    break;
		}

		// Commands 14 to 17 request one role list for the selected room; the selection must be a
		// Contact, and the reply is handled in handleIqType.
		case 14:
		case 15:
		case 16:
		case 17: {
			this.roomName = ((Contact) rosterTree.getSelected()).jid;
			display
					.showProgress(
							1,
							null,
							null,
							AppState.getText((short) 148), this);

			/* register for roster items property change notification. */
			AppState.getListeners().add(this);
			
			// The command id picks the request; menuCommand keeps the same id for the role action
			// applied later.
			switch (menuCommandID1) {
			case 14:
				AppController.requestModeratorList(roomName);
				return;
			case 15:
				AppController.requestAdminList(roomName);
				return;
			case 16:
				AppController.requestOutcastList(roomName);
				return;
			case 17:
				AppController.requestOwnerList(roomName);
				return;
			default:
				return;
			}
		}

		// Submenu with three entries, or four for an owner; the moderator entry is enabled by the
		// room role and the admin and outcast entries by an admin or owner affiliation.
		case 18: {
		    int subMenuCount = 3;
		    
		    if (isOwner()) {
		    	subMenuCount = subMenuCount + 1;
		    }
		    
		    T9InputItem[] offlineMoreitems = new T9InputItem[subMenuCount];
		    
		    offlineMoreitems[0] = new T9InputItem(
		        14, AppState
							.getText((short) 134), null,
		        isModerator(), false);
	
                  offlineMoreitems[1] = new T9InputItem(15, AppState
					.getText((short) 117), null,
                      isAdminOrOwner(), false);
		                                
                  offlineMoreitems[2] = new T9InputItem(16, AppState
					.getText((short) 158), null,
                      isAdminOrOwner(), false);
	
		    if (isOwner()) {
                  offlineMoreitems[3] = new T9InputItem(
                          17, AppState
									.getText((short) 130), null,
                          true, false);
		    }
		    pushSubList(offlineMoreitems,
		        menuItem);
		    return;
		}

		// layoutType is one-based here. Example: layoutType 1 applies labels[0] as the new name.
		case 19: {
		    int mnuIndex = menuItem.layoutType - 1;
		    applyName(labels[mnuIndex]);
		    return;
		}

		case 20: {
			boolean eventAvailable = false;
			RosterItem rsItem = (RosterItem) rosterTree.getSelected();
			String user = rsItem.getUserName().toLowerCase()
					+ "@" + AppState.getDomain();
			RosterEntry[] contacts = AppState.getContacts();
			for (int i = 0; i < contacts.length; i++) {
				if (contacts[i].matchesJid(user)) {
					eventAvailable = true;
					break;
				}
			}
			handleGroupCommand(menuCommandID1, eventAvailable, rsItem, user);
			return;
		}

		// The entries built by command 26 map onto labels from index 12. Example: layoutType 0
		// applies labels[12].
		case 25: {
		    int mnuIndex = menuItem.layoutType + 12;
		    applyName(labels[mnuIndex]);
		    return;
		}

		// Fills 13 slots from label entries 12 to 24; position advances even when an entry is
		// null, so slot i always corresponds to entry 12 + i and missing entries stay null.
		// Example: entry 15 lands in Rost[3].
		case 26: {
			int entry = 12;
			int position = 0;
		    T9InputItem[] Rost = new T9InputItem[13];
		    while (entry < 25) {
		        String[] labelEntry = AppState.getLabelEntry(entry);
		        if (labelEntry != null) {
		            Rost[position] = new T9InputItem(25,
		                labelEntry[0], UiHelper
		                    .getCachedImage(labelEntry[1]),
			                true, false);
		        }
		        entry++;
		        position++;
		    }

		    AppState.getText((short) 516);
		    // Shows the entries as a sub-list of the chosen menu item.
		    setItems(Rost, menuItem, null);
		    return;
		}

		default:
			break;
		}
	}
	
	/**
	 * In mode 1 the menu is built from the type of the tree selection; in modes 2 and 3 only the
	 * labels change.
	 */
	public final void updateMenu() {
		switch (state) {
		case 1: { 
		    Object selectedItem = rosterTree.getSelected();
		    if (selectedItem != null) {
			if (selectedItem instanceof RosterItem) {
			    RosterItem rsItem = (RosterItem) selectedItem;
			    // An offline item that cannot be reached gets the two-entry default menu.
			    if (rsItem.getPresence() == 5 && !rsItem.isReachable()) {
			    	showDefaultMenu();
				    return;
			    }
			    // index counts array slots: 1 for the remove entry, 2 once the item can be
			    // invited, +2 for the two chat entries, +1 for each conference entry, and +1 for a
			    // separator when it passes 2; the array gets one more slot for the link entry.
			    short size = 0;
			    short index = 1;
			    boolean hasConferenceItem = false;
			    boolean isSeparationCalc = false;
			    boolean isAddEnabled = false;

			    if (rsItem.isInvitable()) {
			    	isAddEnabled = true;
			    	index = 2;
			    }
			    
			    boolean enable = rsItem.isChatEnabled();
			    
			    if (enable) {
					index += 2;
			    }
			    boolean isConferenceCreationEnabled = rsItem
                        .getEntry().supportsConference();
			    
			    boolean isChatRoomsEnabled = this.display.snapshotSupported;
			    if (isChatRoomsEnabled && isConferenceCreationEnabled) {
			    	index++;
			    }
   	
			    if (isConferenceCreationEnabled) {
			    	hasConferenceItem = true;
			    	index++;
			    }

			    if (index > 2) {
			    	index++;
			    	isSeparationCalc = true;
			    }
			    
			    // Example: chat enabled, conference supported and snapshots supported give index 1
			    // + 2 + 1 + 1 = 5, then 6 with the separator, and an array of 7 for entries 6, 1,
			    // 7, 8, 9, the separator and 2.
			    T9InputItem[] item = new T9InputItem[(short) (index + 1)];
			    
			    // size is the next free slot and advances after each entry, following the same
			    // conditions that sized the array.
			    if (enable) {
					item[0] = new T9InputItem(6, AppState
						.getText((short) 52), null, enable, false);
					
					size = 2;
					item[1] = new T9InputItem(1, AppState
						.getText((short) 53), null, enable, false);
			    }
			    
			    if (isAddEnabled) {
			    	item[size] = new T9InputItem(20, AppState
					.getText((short) 3), null, true, false);
					
			    	size++;
			    }
			    if (hasConferenceItem) {
			    item[size] = new T9InputItem(7,
				    AppState.getText((short) 532), null, isConferenceCreationEnabled, false);
				size++;
			    }
    
			    if (isChatRoomsEnabled && isConferenceCreationEnabled) {
					item[size] = new T9InputItem(8, AppState
					    .getText((short) 359), null, true, false);
					size++;
			    }
	
                  // The link entry is present in every case but enabled only when a letter row is
                  // selected.
                  item[size] = new T9InputItem(9, AppState
				.getText((short) 773), null, hasLetterSelection(), false);
			    size++;
			    if (isSeparationCalc) {
			    	item[size] = new T9InputItem(false);
		        	size++;
	            }
			    item[size] = new T9InputItem(2, AppState
				    .getText((short) 12));
				 
			    setItems(item);
			    setRightLabel(AppState.getText((short) 6));
                  return;
			}

            // A group gets a fixed seven-entry menu; chatting, opening and the entry with command
            // 5 are enabled only for a writable group.
            if (selectedItem instanceof RosterGroup) {
				boolean isConferenceCreationEnabled = ((RosterGroup) rosterTree
				    .getSelected()).isWritable();
			    T9InputItem[] item = new T9InputItem[] {
			    		new T9InputItem(6, AppState
					    .getText((short) 52), null, isConferenceCreationEnabled, false),
			    		new T9InputItem(1, AppState
					    .getText((short) 53), null, isConferenceCreationEnabled, false),
			    		new T9InputItem(4, AppState
					    .getText((short) 33)),
			    		new T9InputItem(5, AppState
					    .getText((short) 56), null, isConferenceCreationEnabled, false),
                        new T9InputItem(9, AppState
                            .getText((short) 773), null, hasLetterSelection(), false),
		    		new T9InputItem(false),
		    		new T9InputItem(2, AppState
					    .getText((short) 35)) };
			    setItems(item);
			    setRightLabel(AppState.getText((short) 6));
			    return;
			}
            
            // A room gets six entries, or eight with a separator and the command 18 submenu when
            // the user is moderator, admin or owner. Example: with the submenu, size 7 gives an
            // array of 8 and position moves from 4 to 6 for the final separator and remove entry.
            if (selectedItem instanceof Contact) {

                int size = 5;
                if (isModerator() || isAdminOrOwner()) {
                    size = size + 2;
                }
                
                T9InputItem[] o = new T9InputItem[size + 1];
                o[0] = new T9InputItem(6, AppState
                    .getText((short) 52), null, true, false);
                o[1] = new T9InputItem(1, AppState
                    .getText((short) 53));
                o[2] = new T9InputItem(5, AppState
                    .getText((short) 55));
                o[3] = new T9InputItem(9, AppState
                    .getText((short) 773), null, hasLetterSelection(), false);
                int position = 4;

                if (isModerator() || isAdminOrOwner()) {
                      o[4] = new T9InputItem(false);
                      o[5] = new T9InputItem(18, AppState
                          .getText((short) 37), null, true, true);
                      position = position + 2;
                }
				
              o[position] = new T9InputItem(false);
              o[position + 1] = new T9InputItem(2, AppState
                    .getText((short) 34));
              setItems(o);
              setRightLabel(AppState.getText((short) 6));
              return;
            }
            break;
		    }
            // Reached with no selection or a selection of another type.
            showDefaultMenu();
		    return;
		}
			
		// The left label names the role action chosen by commands 14 to 17; for any other command
		// it is set to null.
		case 2:
		case 3: {
		    String s = null;
            switch (menuCommand) {
            case 14:
	        		s = AppState.getText((short) 339);
				break;
            case 15:
	        		s = AppState.getText((short) 314);
				break;
            case 16:
	        		s = AppState.getText((short) 368);
                  break;
            case 17:
	        		s = AppState.getText((short) 338);
                  break;
                                    
                default:
                	break;
		    }
		    setLeftLabel(s);
		    setRightLabel(AppState.getText((short) 6));
		    break;
		}
        default:
            break;
        }
    }

	/**
	 * A RosterItem allows 560 characters, a writable group or a room 200; a read-only group, or an
	 * item that cannot chat, opens no input box.
	 */
	private void openInputBox() {
		Object selectedItem = rosterTree.getSelected();

		String contactIdOrName = null;
		
		boolean needsInputBox = true;
		int maxSize = 560;

		if (selectedItem != null) {
			if (selectedItem instanceof RosterItem) {
				RosterItem rsItem = (RosterItem) rosterTree.getSelected();
				if (this.inputBox != null) {
                    this.inputBox.setRosterItem(rsItem);
                }

				// Chat input opens only when chat is enabled and the contact is online or still
				// reachable; roster action 12 is sent only in that case.
				needsInputBox = rsItem != null && rsItem.isChatEnabled() && (rsItem.getPresence() != 5 || rsItem.isReachable());
	
				if (needsInputBox) {
                    AppController.sendRosterAction(rsItem, null,
                        12,
                        false);
				}
				contactIdOrName = rsItem.getDisplayName();
			} else if (selectedItem instanceof RosterGroup) {
				if (((RosterGroup) selectedItem).isWritable()) {
				    maxSize = 200;					
					contactIdOrName = ((RosterGroup) rosterTree
							.getSelected()).name;
				} else {					
					needsInputBox = false;
				}
			} else if (selectedItem instanceof Contact) {
				contactIdOrName = ((Contact) rosterTree.getSelected()).jid;
				maxSize = 200;					
			}
		}
		
		if (needsInputBox) {
			boolean inputMode = AppState.isInputModeEnabled();
			if (this.inputBox != null) {
				this.inputBox.start2();
			}

			// The title is text 422 formatted with the item's display name, the group name or the
			// room jid; with nothing selected that value stays null.
			this.display.showTextBox(null, this, AppState.formatText((short) 422, contactIdOrName), null,
						maxSize, 0, true, null, null, AppState.getDefaultInputMode());
		}
	}
	
	/**
	 * In mode 1 the stored item and pending actions are cleared, the selection's chat session is
	 * closed, and its "OTHER" lines are removed; in modes 2 and 3 changed marks are saved.
	 */
	public final void onSoftLeft() {
		switch (state) {
		case 1: {
			AppController.clearStoredItem();
			AppController.clearPendingActions();
			
			ChatSessions.close(rosterTree.getSelected());
			
			this.display.showRoster();
			
			rosterTree.removeMatching(rosterTree.getSelected(),
					    "OTHER");			
		    return;
		}
		
		case 2:
		case 3: {
            // b ends true when markedJids and AppController.ignored differ as sets: equal sizes
            // plus containment in both directions count as equal. Example: [a, b] against [b, a]
            // is equal; [a] against [b] differs.
            boolean b = false;

            Vector groups = markedJids;
            Vector groupsRefs = AppController.ignored;

            if (groups != null && groupsRefs != null) {
			if (groups.size() == groupsRefs.size()) {
			    for (int i = 0; i < groups.size(); i++) {
				if (!groupsRefs.contains(groups.elementAt(i))) {
				    b = true;
				    break;
				}
			    }
			    if (!b) {
				for (int i = 0; i < groupsRefs.size(); i++) {
				    if (!groups.contains(groupsRefs
					    .elementAt(i).toString())) {
					b = true;
					break;
				    }
				}
			    }
			} else {
			    b = true;
			}
            } else if ((groups != null && !groups.isEmpty())
                || (groupsRefs != null && !groupsRefs.isEmpty())) {
			b = true;
            }

            // A save keeps the current mode until the acknowledgement in handleIqType sets mode 1;
            // with no change the screen goes back to the roster at once.
            if (b) {
                    this.display.showProgress(1, null, null,
                            AppState.getText((short) 623), this);
					AppController.saveMarkedList(roomName);
            } else {
                this.state = 1;
            }
    		// restart rebuilds the content for whichever mode was set above.
    		updateSelectEnabled();
    		restart();
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Sets up the content of the current state.
	 */
	public final void onRefresh() {
		// Resets the progress value before the content is rebuilt.
		progress = -1;
		
		updateSelectEnabled();
		switch (state) {
		case 1: 
			setTitle(RosterList.buildTitle(this.titlePrefix, BaseScreen.screenWidth,
					AppState.getText((short) 9)));

			// Created only once; later refreshes in mode 1 add the same tree again so its
			// selection and scroll are kept.
			if (rosterTree == null) {
				rosterTree = new ChatMessageList(BaseScreen.screenWidth, contentHeight,
						this);
			}

			addItem(rosterTree);
			
            // A new popup menu is created on every refresh in this mode.
            menuHandler = new PopupMenu( this );
			break;
			
		case 2:
			setTitle(RosterList.buildTitle(this.titlePrefix, BaseScreen.screenWidth,
					AppState.getText((short) 515)));

			// A new list is built on each refresh from listItems; only the member list gets a
			// header with the room name.
			memberList = new SelectList(BaseScreen.screenWidth, contentHeight, 4, this,
					3, mainFont);

			addItem(memberList);

			memberList.setHeader(AppState.formatText((short) 162, roomName), mainFont);
			
			memberList.setItems(listItems);
			
			break;
		case 3: {
			setTitle(RosterList.buildTitle(this.titlePrefix, BaseScreen.screenWidth,
			AppState.getText((short) 160)));
	
			memberList = new SelectList(BaseScreen.screenWidth, contentHeight, 4, this,
				3, mainFont);
	
			addItem(memberList);
	
			memberList.setItems(listItems);
	
			break;
		}
		default:
			break;
		}
		// Runs last so the menu matches the content just added.
		updateMenu();
	}

	
	/**
	 * Rebuilds the roster content.
	 */
	public final void rebuild() {
		// Reattaches the shared tree to this screen and resizes it, clears the menu, labels and
		// selection, then adds the tree back as the only item.
		ChatMessageList list = rosterTree;
		list.setScreen(this);
		list.isItemVisible(contentHeight);
		list.updateScroll();
		clearItems();
		setItems((T9InputItem[]) null);
		setLeftLabel((String) null);
		setRightLabel((String) null);
		resetSelection();
		setTitle(RosterList.buildTitle(this.titlePrefix, BaseScreen.screenWidth,
				AppState.getText((short) 9)));

		addItem(list);
		updateSelection();
		updateMenu();
	}
	
	/**
	 * With a RosterItem selected, the header is at least one pixel taller than its status icon and
	 * the icon is drawn at x 2 with anchor 6 (VCENTER | LEFT). Example: top 20 and a 24-pixel icon
	 * give y 25 and an icon centre at 13.
	 */
	public final void paintTitleBar(MirroredGraphics graphics) {

        Object obj = rosterTree.getSelected();
        if (obj instanceof RosterItem) {
        	Image icon = UiHelper.loadIcon(((RosterItem) obj).getStatusIcon());
        	int y = Math.max(top, icon.getHeight() + 1);
        	String text = RosterList.buildTitle(this.titlePrefix, BaseScreen.screenWidth,
        			AppState.getText((short) 9));
        	setTitle(text);
            int y1 = BaseScreen.screenWidth;
            int y2 = BaseScreen.screenHeight;

        	RosterList.drawHeader(graphics, y1, y, leftTextX, text,
				BaseScreen.titleFont, null, connectionIcon, UiHelper
        			.getCachedImage("connection"));

            graphics.drawImage(icon, 2,
				(y + 1) / 2, 6);
            return;
        }
        int y1 = BaseScreen.screenWidth;
        int y2 = BaseScreen.screenHeight;

        RosterList.drawHeader(graphics, y1, top, leftTextX, this.title,
				BaseScreen.titleFont, null, connectionIcon, UiHelper
                    .getCachedImage("connection"));
    }
	
	public final void paintForeground(MirroredGraphics graphics) {
		// With no list open and a read-only group selected, the content area is filled and the
		// background painted again over it.
		if (!listOpen) {
            Object selectedItem = rosterTree.getSelected();
            if (selectedItem != null && selectedItem instanceof RosterGroup
            		&& !((RosterGroup) selectedItem).isWritable()) {
    			graphics.fillRect(0, top, BaseScreen.screenWidth,
    					BaseScreen.screenHeight - top - bottomBarHeight);
    			
                paintBackground(graphics);
            }
        }
		
		// Every mode paints the bottom bar when a main list exists, whether or not a popup is
		// open.
		switch (state) {
		case 1:
			if (AppController.activePopup == null
					&& !listOpen && !PopupMenu.isOpen()) {
				if (getMainList() != null) {
					paintBottomBar(graphics);
					return;
				}
				break;
			}
			if (getMainList() != null) {
				paintBottomBar(graphics);
				return;
			}
			break;
		case 2:
		case 3:
			if (getMainList() != null) {
				paintBottomBar(graphics);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called when a string is typed in a key input box.
	 * @param str string typed
	 */
	public final void onTextEntered(String str) {
		// Editing ends first; a non-empty text is cached under a fresh key and sent as the
		// selection's new name, and in every case the screen returns here and pending actions are
		// committed.
		AppController.setEditing(false);

			boolean ta = AppState.isInputModeEnabled();
			if (str != null && str.length() > 0) {
						// The key is null unless a RosterItem is selected, and cacheName accepts a
						// null key.
						String ref = nextCacheKey();
				
						/* update the cache with the new name */
						if (ref == null) {
							cacheName(str, (String) null);
							} else {
								cacheName(str, ref);
							}

				/* check selected item is an rosterItem. */
				if (!(rosterTree.getSelected() instanceof RosterItem)) {
					String id = null;
					
		if (!(rosterTree.getSelected() instanceof RosterGroup)) {
						if (rosterTree.getSelected() instanceof Contact) {
							id = ((Contact) rosterTree.getSelected()).jid;
						}
						} else {
							id = ((RosterGroup) rosterTree.getSelected()).key;
						}
						
					if (id != null) {
				AppController.renameItem(id, str);
					}
				} else {
					RosterItem rsItem = (RosterItem) rosterTree.getSelected();
					
					// A participant marked as left by onParticipantLeft gets no roster update.
					if (!rsItem.left) {
						AppController.sendRosterUpdate(rsItem, str,
	                        11,
							false, ref);
					}
				}
			}
		
			this.display.setCurrentScreen((BaseScreen) this);
            AppController.commitPendingActions();
	}

	/**
	 * Removes the selected item.
	 * @param delete true to delete, false to move to unknown.
	 */	
    public final void removeSelected(boolean delete) {
	// Rooms and groups are removed through AppState.removeGroup, and AppController.removeItem also
	// runs when delete is false; a RosterItem is sent roster action 15 and removed locally when it
	// has a subscription.
	if (!(rosterTree.getSelected() instanceof RosterItem)) {
	    if (rosterTree.getSelected() instanceof Contact
		|| rosterTree.getSelected() instanceof RosterGroup) {
		String result = null;
		if (!(rosterTree.getSelected() instanceof RosterGroup)) {
		    if (rosterTree.getSelected() instanceof Contact) {
			Contact contact = (Contact) rosterTree
			    .getSelected();
			// The room is marked offline before AppState.removeRoom removes it.
			contact.online = false;
			result = contact.jid;
			AppState.removeRoom(contact);
		    }
		} else {
		    result = ((RosterGroup) rosterTree.getSelected()).key;
		}
		AppState.removeGroup(result,
		    !delete,
			    true);

		if ((result != null) && (!delete)) {
		    AppController.removeItem(result);
		}
	    }
	} else {
	    RosterItem contact = (RosterItem) rosterTree.getSelected();

		AppController.sendRosterAction(contact, null,
			15, false);
	    /* remove and block item locally. */
	    if (contact.getSubscription() != null) {
		AppState.removeRosterItem(contact);
	    }
	}

	// When the tree ends up empty, the popup closes and the roster is shown instead of refreshing
	// this menu.
	rosterTree.refreshStatus();

	if (rosterTree.getItems2().size() <= 0) {
		PopupMenu.close();
		AppController.clearStoredItem();
	    display.showRoster();
	    return;
	}
	updateMenu();
	updateSelectEnabled();
    }
	
	/**
	 * Key handler method for keys that are scrollable.
	 * @param code
	 *            key code sent
	 * @param type
	 *            type of operation
	 * @return true if handled, false otherwise
     */
	public final boolean handleKey(int code, int type) {
		// With the popup menu closed, a type 2 key other than code 52, or a type 5 key other than
		// code 54, on a tree of two or more items repaints, refreshes the menu and is consumed;
		// with the popup open every key is consumed.
		if (!PopupMenu.isOpen()) {
			
			if (!listOpen && rosterTree != null
					&& rosterTree.getItems2() != null
					&& rosterTree.getItems2().size() > 1
					&& ((type == 2
							&& code != 52 
						) || (type == 5
							&& code != 54 
						))) {
				requestRepaint();
				updateMenu();
				updateSelectEnabled();
				return true;
			}
			if ((state == 1)
					&& type != 1
					&& type != 6
					&& type == 2 && code != 52
					&& type == 5 && code != 54) {

				openInputBox();
			} 
			return false;
		}
        return true;
	}
	
	/**
	 * A key while a popup exists cancels the typing watcher; with the popup menu open the key goes
	 * to menuHandler, otherwise letter stepping runs and the key reaches the base screen.
	 */
	public final void dispatchKey(int code, int type) {
		if (popup != null && inputBox != null) {
			inputBox.cancel(true);
		}
		if (!PopupMenu.isOpen()) {
		// A change of key type repositions letterIndex so that the first step in the new direction
		// returns to previousLetterIndex. Example: 5 rows, previousLetterIndex 2, switching to
		// type 1 gives letterIndex 3, and the next up step gives 2 again.
		if (lastKeyType != type) {
			
			lastKeyType = type;
			if (!letterSelected) {
				if (type == 6) {
					letterIndex = previousLetterIndex != noIndex ? previousLetterIndex - 1
							: noIndex;
                } else if (type == 1) {
                	int size;
					if (letterIndexInitialized) {
						size = rosterTree.updateContentHeight()
								.size();
						if (previousLetterIndex != size) {
							size = previousLetterIndex + 1;
						}
					} else {
						// The first upward walk starts one past the last row, so the first step
						// lands on the last row.
						letterIndexInitialized = true;
						size = rosterTree.updateContentHeight()
								.size();
					}
					letterIndex = size;
				}
			}
		    jumpPending = false;
		}

		if (!listOpen) {
			// Type 6, except code 56, raises letterIndex. Example: 3 rows, letterIndex 2 and row 3
			// not visible give canMoveDown false; the index still becomes 3 because it was on the
			// last row, stays within the size, and letterSelected turns false.
			if (type == 6 && code != 56) {
				letterSelected = false;
				int size = rosterTree.updateContentHeight().size();
				if (size > 0) {
					letterSelected = true;
					if (!jumpPending) {
						previousLetterIndex = letterIndex;
						canMoveDown = rosterTree.isVisible(letterIndex + 1);
						letterFocused = rosterTree.isSlotVisible(
								letterIndex + 1, true);
						// A next row that is visible but not fully shown makes the next press a
						// scroll check instead of a step.
						jumpPending = canMoveDown
								&& !letterFocused;
						if (canMoveDown
								|| !canMoveDown
								&& letterIndex == size - 1) {
							letterIndex++;
						}
			
						// Past the end, or with no visible next row, the index is clamped to the
						// row count and no row counts as selected.
						if (letterIndex > size || !canMoveDown){
							if (letterIndex > size) {
								letterIndex = size;
							}
							letterSelected = false;
					        }
						updateMenu();
					} else {
						// Second press after a partial row: stepping resumes once the current row
						// is fully visible, otherwise only the menu is refreshed.
						canMoveDown = false;
						if (letterSelected
								&& rosterTree.isSlotVisible(letterIndex, true)) {
							jumpPending = false;
						} else {
							updateMenu();
						}
					}
				} else {
					updateMenu();
				}
			} else if (type == 1 && code != 50) {
				letterSelected = false;
                if (rosterTree.updateContentHeight().size() > 0) {
					letterSelected = true;
					if (!jumpPending) {
						previousLetterIndex = letterIndex;
						canMoveUp = rosterTree.isVisible(letterIndex - 1);
						letterFocused = rosterTree.isSlotVisible(
								letterIndex - 1, true);
						jumpPending = canMoveUp
								&& !letterFocused;
						if (canMoveUp
								|| 
								!canMoveUp
								&& letterIndex == noIndex + 1) {
							letterIndex--;
						}
						
						if (letterIndex < noIndex + 1 || !canMoveUp) {
							if (letterIndex < noIndex + 1) {
								letterIndex = noIndex;
							}
							letterSelected = false;
						}
					    updateMenu();
					} else {
						canMoveUp = false;
						if (letterSelected
								&& rosterTree.isSlotVisible(letterIndex, true)) {
							jumpPending = false;
						} else {
							updateMenu();
						}
					}
				} else {
				    updateMenu();
				}
			} else {
				updateMenu();
			}
		}

		// Reached only with the popup menu closed, so the base screen still handles scrolling and
		// selection after the letter step.
		super.dispatchKey(code, type);
		return;
		}
		menuHandler.onKey(code, type);
	}

	/**
	 * Returns the group or room with the given name.
	 * @param id name of the item
	 * @return the matching node
	*/
	public static Object findByName(String id) {
		
		// Linear search returning the first match or null; rooms match by jid ignoring case, and
		// groups match by exact name or exact key; id must not be null.
		Vector contacts = rosterTree.getItems2();
		if (contacts != null) {
			int lolo = contacts.size();
			if (lolo > 0) {
				for (int i = 0; i < lolo; i++) {
					Object item = contacts
							.elementAt(i);
		
					if (!(item instanceof RosterGroup)) {
						if (item instanceof Contact) {
							Contact user = (Contact) item;
		
							if (user.jid.toLowerCase()
									.equals(id.toLowerCase())) {
								return user;
								}
							}
					} else {
						AbstractGroup gp = (RosterGroup) item;
						if (gp.name.equals(id) || id.equals(((RosterGroup) item).key)) { // a group chat one started is named after its contact group, its room is the key
							return gp;
						}
					}
				}
			}

		}
		return null;
	}
	
	/**
	 * Returns the first group or room with the given id.
	 * @param id string id of item
	 * @return the matching node
	*/
	public static Object findById(String id) {
		
		// Groups match by key and rooms by jid, both ignoring case; the first match is returned,
		// or null.
		Vector contacts = rosterTree.getItems2();
		if (contacts != null) {
			int lolo = contacts.size();
			if (lolo > 0) {
				for (int i = 0; i < lolo; i++) {
					Object item = contacts
							.elementAt(i);
		
							if (item instanceof RosterGroup) {
								RosterGroup gp = (RosterGroup) item;
								if (gp.key.toLowerCase()
										.equals(id
												.toLowerCase())) {
									return gp;
								}
							} else if (item instanceof Contact) {
								Contact user = (Contact) item;
			
								if (user.jid.toLowerCase()
										.equals(id.toLowerCase())) {
									return user;
								}
							}
				}
			}

		}
		return null;
	}


	/**
	 * Sends the new name of the selected item.
	 * 
	 * @param rid new name
	 * @param newname cache key of the name
	 */
	private static void renameSelected(String rid, String newname) {
		// A RosterItem is renamed by a roster update of kind 11 carrying the cache key; a group is
		// renamed by its key and a room by its jid; any other selection is left unchanged.
		Object item = rosterTree.getSelected();
		
		if (!(item instanceof RosterItem)) {
			if (!(item instanceof RosterGroup)) {
		        if (item instanceof Contact) {
					AppController.renameItem(((Contact) item).jid, rid);
					return;
				}
			} else {
				AppController.renameItem(((RosterGroup) item).key, rid);
			}
			return;
		}
		AppController.sendRosterUpdate((RosterItem) item, rid, 11,
		    false, newname);
	}

	/**
	 * Applies the given name to the selected item.
	 * 
	 * @param rid new name
	 */
	public final void applyName(String rid) {
		// The selection is recorded as the edited item, the name cached under a fresh key, and the
		// rename sent even when rid is null, in which case cmd stays null.
		AppController.setEditing(false);
		String cmd = null;
		boolean ta = AppState.isInputModeEnabled();
		display.setEditedItem(rosterTree.getSelected());
		String str2 = nextCacheKey();

		/* updates the name of the rosterItem/group in the cache */
		if (rid != null) {
			if (str2 == null) {
				cacheName(rid, (String) null);
				cmd = rid;
			} else {
				cmd = rid;
				cacheName(rid, str2);
			}
		}
		
		renameSelected(cmd, str2);
	
	}

	/**
	 * Applies the text of an edit screen to the selected item.
	 * 
	 * @param change
	 */	
	public final void onEditDone(TextField change) {
		// Same steps as applyName, with the name taken from the edit field's text; a null field
		// sends a null name.
		AppController.setEditing(false);
		boolean ta = AppState.isInputModeEnabled();

		display.setEditedItem(rosterTree.getSelected());

		String str2 = nextCacheKey();
		String rid = null;

		if (change != null) {
			rid = change.text;

			if (str2 != null) {
				cacheName(change.text, str2);
			} else {
				cacheName(change.text, (String) null);
			}
		}
		
                renameSelected(rid, str2);
	}

	public final void onMemberRemoved(Object member, RosterEntry actor) {

		// Updates the group's membership and appends text 167 naming the actor; an emptied group
		// also gets text 675 and a refreshed menu, so getMembers must not return null here.
		ChatMessageList.removeFromGroup(member, actor);
		rosterTree.appendLines(member, "GROUP", AppState.formatText((short) 167, actor.getName()));
		
		if (member instanceof RosterGroup && ((RosterGroup) member).getMembers().size() == 0) {
			rosterTree.appendLines(member, "GROUP", AppState.getText((short) 675));

			updateMenu();
			updateSelectEnabled();
		}
	}
	
	public final void onMemberAdded(RosterGroup member,  RosterEntry group) {
		
		// Adds the member and appends text 164 naming the added entry, then refreshes the menu and
		// hint.
		ChatMessageList.addToGroup(member, group);
		rosterTree.appendLines(member, "GROUP", AppState.formatText((short) 164, group.getName()));

		updateMenu();
		updateSelectEnabled();
	}

	/**
	 * Besides the room line, the first participant RosterItem whose name equals groupName gets the
	 * same line and has its left flag cleared.
	 */
	public final void onParticipantJoined(Contact member, String groupName) {
		rosterTree.appendLines(member, "GROUP", AppState.formatText((short) 164, groupName));
	
		RosterItem items1[] = AppState.getParticipants((member.jid));
		if (items1 != null) {
			for (int i = 0; i < items1.length; i++) {
				RosterItem item = items1[i];
				if (item.getName().equals(groupName)) {
					rosterTree.appendLines(item,
							"GROUP", AppState.formatText(((short) 164), groupName));
					item.left = false;
					break;
					}
				}
			}

		updateMenu();
		updateSelectEnabled();
	}
	
	/**
	 * Marks the first participant with the given name as left, which makes onTextEntered skip
	 * roster updates for it.
	 */
	public static void onParticipantLeft(Contact member, String group) {
		rosterTree.appendLines(member, "GROUP", AppState.formatText((short) 167, group));
		
		RosterItem items[] = AppState.getParticipants((member.jid));
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				RosterItem item = items[i];
				if (item.getName().equals(group)) {
					rosterTree.appendLines(item,
							"GROUP", AppState.formatText(((short) 167), group));
					item.left = true;
					return;
				}
			}
		}

	}
	
	/**
	 * Appends text 132 to the room's "GROUP" lines; the next two helpers do the same with texts
	 * 136 and 119.
	 */
	public static void showRoomStatus(Contact member, String group) {
		rosterTree.appendLines(member, "GROUP", AppState.formatText((short) 132, group));
	}
	
	public static void showRoomAlert(Contact contact, String group) {
		rosterTree.appendLines(contact, "GROUP", AppState.formatText((short) 136, group));
	}
	
	public static void showRoomInfo(Contact contact, String group) {
		rosterTree.appendLines(contact, "GROUP", AppState.formatText((short) 119, group));
	}

	/**
	 * Called when the chat state of the roster item has changed.
	 * @param ri roster item whose state changed.
	 * @param newState new chat state.
	 */
	public static void onChatState(RosterItem ri, int newState) {
		
		// Old "CHATSTATE" lines are removed first so at most one shows; only state 12 adds a new
		// line, and any other state just clears it.
		rosterTree.removeMatching(ri, "CHATSTATE");
		
		if (newState == 12) {
			rosterTree.appendLines(ri, "CHATSTATE",
					AppState.formatText((short) 169, ri.getDisplayName()));
		}
	}

	/**
	 * Called when the presence of the roster item has changed.
	 * 
	 * @param ri roster item whose presence changed
	 * @param presence Presence
	 * @param state kind of change
	 */	
	public final void onPresence(RosterItem ri,
			PresenceStanza presence, int state) {
		
		// Only items present in the tree react; kind 2 clears the "STATUS" lines, and kind 3 adds
		// text 170 when the item's presence is 5.
		if (ri != null && contains(ri)) {
			switch (state) {
			case 2:
				rosterTree.removeMatching(ri, "STATUS");
				updateMenu();
				updateSelectEnabled();
				break;
			case 3:
				if (ri.getPresence() == 5) {
					rosterTree.appendLines(ri,
							"STATUS", AppState.formatText((short) 170, ri
									.getDisplayName()));
					updateMenu();
					updateSelectEnabled();
					return;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Selects the given item in the roster.
	 * @param member item to select
	 */
	public final void selectItem(Object member) {
		// When selection succeeds for an offline RosterItem with the "notifiable-on" feature, a
		// "PINGSEND" line names it by its non-empty nickname or else by its name.
		if (rosterTree.selectItem(member) && member instanceof RosterItem) {
			RosterItem rosteritem = (RosterItem) member;
			if (rosteritem.getPresence() == 5 && rosteritem.hasFeature("notifiable-on")) {
				String id;
				if (rosteritem.nickname != null && !rosteritem.nickname.equals("")) {
					id = rosteritem.nickname;
				} else {
					id = rosteritem.getName();
				}
				setItemStatus(member, "PINGSEND",
						AppState.formatText((short) 751, id));
			}
		}
		
		updateMenu();
		updateSelectEnabled();
	}

	/**
	 * Applies the chosen role action to the selected list entry.
	 */
	private void applyRoomAction() {
		// The moderator role is set with the bare lowercased name, while admin, outcast and owner
		// use name@domain (owner also gets the name); the screen then returns to roster mode.
		int selectedIndex2 = memberList.focusIndex;
		if (selectedIndex2 != -1) {
	        String groupName = listItems[selectedIndex2].toLowerCase();
			String group = null;
			group = groupName + "@" + AppState.getDomain();
			
			switch (menuCommand) {
			case 14:
			    AppController.setModerator(roomName,
							groupName);
	            break;
			case 15:
			    AppController.setAdmin(roomName, group);
	            break;
			case 16:
			    AppController.setOutcast(roomName, group);
	            break;
            case 17:
                AppController.setOwner(roomName, group, groupName);
            default:
                break;
			}
			this.state = 1;
			
			updateSelectEnabled();
			restart();
		}
	}

	/**
	 * Shows the received role list or an error message.
	 * @param err message shown when there is no list
	*/
	private void showRoleList(String err) {	
		// A received list switches to mode 3 and closes the progress screen; a null list shows
		// dialog 40 with the given text instead.
		if (listItems != null) {
		this.state = 3;
		updateSelectEnabled();
		restart();
		this.display.closeInfoScreen();
		return;
		}
		this.display.showDialog(40, null, err, this);
	}

	public final void onShow() {
		// The watcher is stopped only when no popup is open; onPause stops it regardless.
		if (popup == null && inputBox != null) {
			inputBox.stop(true);
		}
	}
	
	public final void onResume() {
		if (popup == null && inputBox != null) {
			inputBox.stop(true);
		}
	}
	
	public final void onPause() {
		if (inputBox != null) {
			inputBox.stop(true);
		}
	}
	
	/**
	 * Resets the state and the marked jids.
	*/
	public final void clearMarks() {
		// Returns to roster mode and empties the shared marked jids without sending anything.
		this.state = 1;
		if (markedJids != null) {
			markedJids.removeAllElements();			
		}		
	}
	
	/**
	 * Checks whether the item is present in roster vector
	 * @param item item to check
	 * @return true present, false otherwise
	*/
	public static boolean contains(Object item) {
		// Uses the tree's Vector.indexOf, so an item matches by equals.
		if ((rosterTree.getItems2().indexOf(item)) == -1) 
			return false;
		return true;
	}	
	
	/**
	 * The selection must be a room Contact with a non-null affiliation; "admin" and "owner" both
	 * pass.
	 */
	private static boolean isAdminOrOwner() {
		String role = ((Contact) rosterTree.getSelected()).affiliation;
		if (!role.equals("admin")
		                && !role.equals("owner")) {
			return false;
		}
		return true;
	}

	private static boolean isModerator() {
        if (!((Contact) rosterTree.getSelected()).role
                .equals("moderator")) {
			return false;
		}
		return true;
	}
	
	private static boolean isOwner() {
        return ((Contact) rosterTree.getSelected()).affiliation
                .equals("owner");
	}

	/** 
	 * Returns whether the letter index points to a letter.
	 */	
	  public static boolean hasLetterSelection() {
		  // Valid only for 0 to size - 1 of the tree content, so noIndex and the one-past-the-end
		  // value both fail.
		  if(letterIndex>=0 && letterIndex<rosterTree.updateContentHeight().size())
			  return true;
		  return false;
	  }

	public final int getScrollbarLength() {
		switch (state) {
		case 1: {
			// The bar length is proportional to the visible part: treeHeight squared over the
			// content height, at least 1, and 0 when the content fits. Example: tree height 100
			// and content 400 give 25.
			int hh = getTreeHeight();

			if (getContentHeight() != 0 && getContentHeight() > hh) {
			    int get =
			        hh * hh / getContentHeight();
			    if (get <= 0)
			        return 1;
			    return get;
			}
			return 0;
		}
		default:
			return super.getScrollbarLength();
		}
	}
	
	public final int getScrollbarTop() {
		switch (state) {
		case 1: {
			int treeHeight = getTreeHeight();
			// Example: top 20, tree height 100, content 400 and a scroll offset of -100 give 20 +
			// 25 = 45, then 46 because it moved, plus the scroller height and 2.
			int offset = top - getScrollOffset() * treeHeight
			    / getContentHeight();
			if (offset != top)
			    offset++;
			if (rosterTree != null
				&& ChatMessageList.getScroller() != null)
				offset += ChatMessageList.getScroller().getContentHeight() + 2;
            // Keeps the bar above the bottom bar.
            if (offset + progress 
                > BaseScreen.screenHeight - bottomBarHeight - 2)
                return BaseScreen.screenHeight - bottomBarHeight - 1
                    - progress;
            return offset; 
		}
		default:
			return super.getScrollbarTop();
		}
	}
	
	public final void relayout(boolean doErrors) {
		switch (state) {
		case 1:
			// checkAll runs again after the scroller is resized so the tree uses the scroller's
			// new height.
			if (rosterTree != null) {
				rosterTree.initLayout(this);
				rosterTree.checkAll();
				if (ChatMessageList.getScroller() != null) {
					ChatMessageList.getScroller().updateSize();
					rosterTree.checkAll();
				}
			}
			return;
		default:
			super.relayout(doErrors);
			return;
		}
	}

	/**
	 * Updates whether the fire key is enabled for the current selection.
	 */
	private void updateSelectEnabled() {
		// In mode 1 the hint follows the selection: writable groups, rooms, and RosterItems with
		// chat enabled; no tree gives true, and no selection leaves the value unchanged.
		switch (state) {
		case 1:
			if (rosterTree != null) {
				Object selectedItem = rosterTree.getSelected();
				if (selectedItem != null) {
					if (!(selectedItem instanceof RosterItem)) {
						if (selectedItem instanceof RosterGroup) {
							showHint = ((RosterGroup) selectedItem).isWritable();
							return;
						}
						if (selectedItem instanceof Contact) {
							showHint = true;
							return;
						}
						break;
					}
					showHint = ((RosterItem) selectedItem).isChatEnabled();
				}
				break;
			}
			showHint = true;
			return;
		case 2:
		case 3:
			showHint = true;
			return;
		default:
			break;
		}
	}
	
	/**
	 * Mode 3 uses the base screen's offset; a missing tree or list gives 0.
	 */
	protected final int getScrollOffset() {
		switch (state) {
		case 1:
			if (rosterTree != null) {
				return rosterTree.getScrollY();
			}
			break;
		case 2:
			if (memberList != null) {
				return memberList.getScrollY();
			}
			break;
        default:
            return super.getScrollOffset();
		}
		return 0;
	}
	
	/**
	 * Same split as getScrollOffset: the tree in mode 1, the member list in mode 2, the base
	 * screen otherwise, and 0 when the view is missing.
	 */
	protected final int getContentHeight() {
		switch (state) {
		case 1:
			if (rosterTree != null) {
				return rosterTree.getContentHeight();
			}
			break;
		case 2:
			if (memberList != null) {
				return memberList.getContentHeight();
			}
			break;
		default:
			return super.getContentHeight();
		}
		return 0;
	}
	 
	/**
	 * Method to get the roster screen state.
	 * @return state
	 */
	public final int getMode() {
		return state;
	}
	
	/**
	 * Method to get the Roster input box.
	 * @return input box
	 */
	public final HumanWriteChecker getInputBox() {
		return inputBox;
	}

	public final void refreshSelection() {
		updateSelectEnabled();
	}

	/**
	 * The fire key in the role list applies the action like the right soft key; in other modes it
	 * does nothing.
	 */
	public final void onListAccept() {
		switch (state) {
		case 3:
			applyRoomAction();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Used to draw a scrollbar
	 * @param graphics graphics
	 * @param top x position of the bar
	 */
	protected final void paintDivider(MirroredGraphics graphics, int top) {
		switch (state) {
		case 1: {
			// The divider starts 2 pixels below the scroller and ends at the bottom bar, at the x
			// position passed as top; the scroller must exist in mode 1.
			int bottom = BaseScreen.screenHeight - bottomBarHeight;
			graphics.drawLine(top, this.top + ChatMessageList.getScroller().getContentHeight()
					+ 2, top, bottom);
			return;
		}
		default:
			super.paintDivider(graphics, top);
			return;
		}
	}

	/**
	 * Returns the height available to the tree
	 * @return height in pixels 
	 */
	private int getTreeHeight() {
	
		int treeTextHeight = 0;
		
		if (rosterTree != null && ChatMessageList.getScroller() != null) {
			treeTextHeight = ChatMessageList.getScroller().getContentHeight();
		}

		// Example: content height 300 with a 40-pixel scroller gives 300 - 40 - 2 = 258.
		return contentHeight - treeTextHeight - 2;
	}
	
    public static void markItem(Object obj) {
        // Does nothing before the tree exists.
        if (rosterTree != null) {
            rosterTree.mark(obj);
        }
	}
	
	public static void unmarkItem(Object obj) {
		rosterTree.unmark(obj);
	}
	
	public static String getItemText(Object obj) {
		return rosterTree.getItemText(obj);
	}

	/** 
	 * Increments the name counter and returns a caching key. 
	 * @return string of caching id.
	 */
	public static String nextCacheKey() {
		// Key is the normalized id followed by the counter, which then advances. Example:
		// normalize returning "x" with nameCounter 7 gives "x7" and leaves the counter at 8; a
		// non-RosterItem selection gives null.
		if (rosterTree.getSelected() instanceof RosterItem) {
			RosterItem item = (RosterItem) rosterTree
				.getSelected();
			return RosterItem.normalize(
					item.getId()) + "" + nameCounter++;
		}
		return null;
	}

	/**
	 * Returns the selected item in roster.
	 * @return selected item.
	 */
	public static Object getSelectedItem2() {
		return rosterTree.getSelected();
	}
	
	/**
	 * Returns the roster vector.
	 * @return roster vector.
	 */
	public static Vector getRosterItems() {
		return rosterTree.getItems2();
	}
	
    public static void resetItems() {
        rosterTree.reset();
	}

    public static void pruneItems() {
        if (rosterTree.getItems2() != null) {
            rosterTree.refreshItems();
        }
    }

    /**
     * Returns the roster items that are not rooms.
     * @return vector of roster items.
     */
    	public static Vector getItemsWithoutRooms() {
    		// Returns a new Vector of every tree item that is not a room; it is empty when the
    		// tree has no item vector.
    		Vector offlineItems = new Vector();
    		if (rosterTree.getItems2() != null) {
    			Vector rosterItems = rosterTree.getItems2();
    			Vector subSet = new Vector(rosterItems.size());
    			for (int i = 0; i < rosterItems.size(); i++) {
    				Object node = rosterItems.elementAt(i);
    				if (!(node instanceof Contact)) {
    					subSet.addElement(node);
    				}
    			}
    			
    			return subSet;
    		}
    		
    		return offlineItems;
    	}

    	/**
    	 * Stores a name in the cache.
    	 * @param oldtext The name to store.
    	 * @param newtext The cache key.
    	 */
    	public static void cacheName(String oldtext, String newtext) {
    		
    		// Null or empty names are ignored; the key may be null.
    		if (oldtext != null && oldtext.length() > 0) {
				rosterTree.postMessage(oldtext, newtext);
    		}
    	}

    	public static void setItemStatusText(Object item,String oldname,String newname){
    		// newname must not be null; an empty text adds nothing.
    		if (newname.length() > 0)
                  rosterTree.appendText(item, oldname, newname, null);
    	}
    	
    	public static void setItemStatus(Object item, String oldjid, String newjid) {
    		
    	    // A null or empty text adds no line.
    	    if (newjid != null && newjid.length() > 0) {
				rosterTree.appendLines(item, oldjid, newjid);
    		}
    	}
    
    public final void onMessage(Message message) {
        
    }
	
	public final void paint(MirroredGraphics graphics) {
		// With the popup menu open it is drawn over the screen, with the bottom bar painted again
		// on top.
		super.paint(graphics);

        if (PopupMenu.isOpen()) {
            paintBackground(graphics);
            menuHandler.paint(graphics);
            paintBottomBar(graphics);
        }
	}

    /**
     * Selects and deletes the given item.
     * @param item item to delete.
     */
    public final void deleteItem(Object item) {
    	// Passes true, so a room or group skips AppController.removeItem and AppState.removeGroup
    	// gets false.
    	selectItem(item);
     	removeSelected(true);
    }

	public static void setLetterIndex(int rosterindex) {
		letterIndex = rosterindex;
		// noIndex clears the selection flag; any other value sets it, even when it is out of
		// range.
		letterSelected = (rosterindex != noIndex);
	}

	private void showDefaultMenu() {
		
		// Offered for offline unreachable contacts and for unknown selections: entries 2 and 3,
		// with the right label cleared.
		T9InputItem[] offlineItems = new T9InputItem[] {
				new T9InputItem(2,
						AppState.getText((short) 12)),
				new T9InputItem(3, AppState
								.getText((short) 7)) };
		setItems(offlineItems);
		setRightLabel((String) null);
	}

	public static ChatMessageList getTree() {
		return rosterTree;
	}
	
	public final int getLetterIndex() {
    	  // Out-of-range values are reported as noIndex.
    	  if(!hasLetterSelection())
  		  return noIndex;
  	  return letterIndex;
	}

	/** A template picked from the list (TemplateListScreen): sent like a typed one. */
	public final void onInputEvent(StringPair pair) {
		// A null pair passes null, which onTextEntered handles like an empty text.
		onTextEntered(pair == null ? null : pair.key);
	}

	/** A command of the screen's menu, as one of the popup menu. */
	public final void onShow(T9InputItem item) {
		onMenuItemSelected(item);
	}

	/** The left soft key without a menu: the message input, as the fire key. */
	public final void onOk() {
		onSoftRight();
	}

	/** The font of the title. */
	private final javax.microedition.lcdui.Font titlePrefix = BaseScreen.titleFont;

	/** The chats holding lines not read yet. */
	public static Vector getUnreadItems() {
		// Collects RosterItems with unread messages, pending rooms and expanded groups; && binds
		// tighter than ||, so each type check pairs with its own flag, and the result is empty
		// before the tree exists.
		Vector unread = new Vector();
		Vector all = rosterTree != null ? rosterTree.getItems2() : null;
		for (int i = 0; all != null && i < all.size(); i++) {
			Object item = all.elementAt(i);
			if (item instanceof RosterItem && ((RosterItem) item).hasUnreadMessages() || item instanceof Contact
					&& ((Contact) item).pending || item instanceof AbstractGroup && ((AbstractGroup) item).expanded) {
				unread.addElement(item);
			}
		}
		return unread;
	}

	/** The text of a chat's last message, shown in its row of the contact list. */
	public static String getItemStatusText(RosterItem item) {
		// Returns an empty string before the tree exists; getContactStatusText does the same for
		// rooms.
		return rosterTree != null ? rosterTree.getItemText(item) : "";
	}

	public static String getContactStatusText(Contact room) {
		return rosterTree != null ? rosterTree.getItemText(room) : "";
	}

	/** The typing watcher of the chat input. */
	public final HumanWriteChecker getPanel() {
		return inputBox;
	}
}
