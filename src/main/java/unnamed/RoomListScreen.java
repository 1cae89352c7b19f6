package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Chat room screen driven by mode. Modes 1 and 5 are search forms, 5 with a filter. Modes 2 and 3
 * take a new room name, and mode 4 takes its password. Modes 6 and 7 show result pages, 7 for a
 * filtered search. Mode 8 asks for a join password. Mode 9 lists joined rooms. Each mode change is
 * followed by restart().
 */
public final class RoomListScreen
    extends BaseScreen
    implements Identifiable, ActionListener
{
    /**
     * Static, so it is shared by every instance. It holds the mode to return to when leaving
     * password mode 8.
     */
    private static int     lastMode;
    /**
     * Static so the icons are loaded only once for all instances.
     */
    private static Image   grayJoinedIcon;
    private static Image   joinedIcon;
    private static Image   grayLockIcon;
    private static Image   lockIcon;
    private        int     mode               = 0;

    // Room being joined or created
    private        Contact selectedContact    = null;

    // Chat room data
    private        Vector  roomList           = null;
    /**
     * Zero-based index of the first room on the shown page. Searches request pages of 10.
     */
    private        int     currentPageOffset;
    private        int     totalRoomCount;
    private        boolean hasPreviousPage;
    private        boolean hasNextPage;

    // UI components
    private        TextField  newRoomNameInput;
    private        TextField  searchInput;
    private        TextField  passwordInput;
    private        TextField  passwordConfirmInput;
    private        SelectList roomListBox;
    private        ToggleItem sortToggle;
    private        Vector     joinedRooms        = null;

    public final boolean handleKey(int keyCode, int repeatCount)
    {
        return false;
    }

    protected final int getContentHeight()
    {
        // Scroll metrics exist only while a result list, mode 6 or 7, is shown.
        return (roomListBox != null && (mode == 7 || mode == 6)) ? roomListBox.getMaxScroll() : 0;
    }

    protected final int getScrollOffset()
    {
        return (roomListBox != null && (mode == 7 || mode == 6)) ? roomListBox.getScrollY() : 0;
    }

    public final void paintForeground(MirroredGraphics g)
    {
    }

    public final void onMessage(Message stanza)
    {
    }

    public final void onRefresh(int row)
    {
        display.refresh();
    }

    public final void onNavigate(int action)
    {
        display.refresh();

        if (roomListBox != null)
        {
            // After navigation, focus goes back to the first row.
            roomListBox.focusIndex = 0;
            roomListBox.scrollToFocus();
        }
    }

    private void openChatRoom(String filter, int offset, boolean enableSort)
    {
        // The progress dialog and listener are set before sending, so the reply reaches this
        // screen.
        display.showDialog(1, null, null, AppState.getString((short)154), this);
        AppState.getListeners().setListener(this);
        // A page size of 10 matches the 10 passed to parseItems and the step back by 10 for the
        // previous page.
        AppController.sendRoomSearch(filter, 10, offset, enableSort);
    }

    private void joinRoom(Contact room)
    {
        display.showDialog(1, null, null, AppState.getString((short)127, room.jid), this);
        AppState.saveContact(room);
        AppState.resetPending();
        AppController.openChatWith(room.jid);
    }

    /**
     * An online room is opened directly. An offline room with statusChanged first goes to password
     * mode 8. Any other room is joined at once.
     */
    private void tryJoinRoom(Contact room)
    {
        if (!room.online)
        {
            if (!room.statusChanged)
            {
                joinRoom(room);
            }
            else
            {
                selectedContact = room;
                lastMode        = mode;
                mode            = 8;
                restart();
            }
        }
        else
        {
            display.openContact(room);
        }
    }

    public RoomListScreen(int mode)
    {
        this.mode = mode;
        showHint  = true;

        if (joinedIcon == null)
        {
            joinedIcon = UiHelper.loadIcon("chatroomjoined");
        }

        if (lockIcon == null)
        {
            lockIcon = UiHelper.loadIcon("lock");
        }

        // The gray icons are made from the colour icons, so they must be loaded after them.
        if (grayJoinedIcon == null)
        {
            grayJoinedIcon = RosterList.toGrayscale(joinedIcon);
        }

        if (grayLockIcon == null)
        {
            grayLockIcon = RosterList.toGrayscale(lockIcon);
        }
    }

    public final void onCancel(int result)
    {
        display.refresh();
        AppState.setSelectedContact((Contact)null);

        switch (mode)
        {
            case 2 :
            case 3 :
            case 4 :
                // In the creation modes, result 1 deletes the room named by selectedContact.
                if (result == 1)
                {
                    AppState.getListeners().setListener((ActionListener)null);
                    AppController.sendRoomDelete(selectedContact.jid);
                }

                break;

            case 1 :
            case 5 :
            case 6 :
            case 7 :
                AppState.getListeners().setListener((ActionListener)null);

                break;
        }
    }

    /**
     * Mode 7 goes back to search form 5, mode 6 goes to form 1, and mode 8 goes to lastMode. Cases
     * that break end by hiding the alert. The default case returns without hiding it.
     */
    public final void onSoftLeft()
    {
        switch (mode)
        {
            case 9 :
            case 3 :
            case 5 :
                break;

            case 7 :
                mode = 5;
                restart();

                return;

            case 6 :
                mode = 1;
                restart();

                return;

            case 2 :
                break;

            case 1 :
                break;

            case 8 :
                // Mode 8 never returns to itself.
                if (lastMode != 8)
                {
                    mode = lastMode;
                    restart();

                    return;
                }

                break;

            // Leaving the password step deletes the room just named.
            case 4 :
                AppState.getListeners().setListener((ActionListener)null);
                AppController.sendRoomDelete(selectedContact.jid);

                break;

            default :
                return;
        }

        display.hideAlert();
    }

    public final void onShow(T9InputItem box)
    {
        // The cases match the first arguments of the T9InputItem menus built in onRefresh. 3 and 4
        // page through results; 1 and 2 act on the joined list.
        switch (box.textX)
        {
            case 4 :
                // Mode 6 came from an unfiltered search, so only mode 7 repeats the search text.
                String nextFilter = "";

                if (mode == 7)
                {
                    nextFilter = searchInput.text;
                }

                // Advances by the rows actually shown. For example, offset 0 with 10 rows becomes
                // 10.
                currentPageOffset += roomList.size();
                openChatRoom(nextFilter, currentPageOffset, sortToggle.checked2);

                return;

            case 3 :
                String prevFilter = "";

                if (mode == 7)
                {
                    prevFilter = searchInput.text;
                }

                // Steps back a whole page, clamped at 0. For example, offset 5 gives -5, which
                // becomes 0.
                currentPageOffset -= 10;

                if (currentPageOffset < 0)
                {
                    currentPageOffset = 0;
                }

                openChatRoom(prevFilter, currentPageOffset, sortToggle.checked2);

                return;

            case 1 :
                if (joinedRooms != null)
                {
                    tryJoinRoom((Contact)joinedRooms.elementAt(selectedIndex));

                    return;
                }

                break;

            case 2 :
                // Clears roster items, the session and the joined-room entries.
                if (AppController.getRosterScreen() != null && RosterScreen.getRosterItems().size() > 0)
                {
                    RosterScreen.pruneItems();
                }

                AppState.clearSession();
                AppState.getRoomList().entries.removeAllElements();
                display.hideAlert();

                break;
        }
    }

    public final void onSoftRight()
    {
        switch (mode)
        {
            case 9 :
                if (joinedRooms != null)
                {
                    tryJoinRoom((Contact)joinedRooms.elementAt(selectedIndex));

                    return;
                }

                break;

            case 7 :
            case 6 :
                int focusedIndex = roomListBox.focusIndex;

                // A focus index of -1 means no row is focused, so nothing happens.
                if (focusedIndex != -1)
                {
                    Contact room = (Contact)roomList.elementAt(focusedIndex);
                    selectedContact = room;

                    Object existingContact = null;

                    // If the room is already in the roster, that contact is used so its online
                    // state applies.
                    if (AppController.getRosterScreen() != null)
                    {
                        AppController.getRosterScreen();
                        existingContact = RosterScreen.findById(room.jid);
                    }

                    if (existingContact != null)
                    {
                        room = (Contact)existingContact;

                        if (!room.online)
                        {
                            tryJoinRoom(room);
                        }
                        else
                        {
                            display.openContact(room);
                        }
                    }
                    else if (room.statusChanged)
                    {
                        lastMode        = mode;
                        mode            = 8;
                        restart();
                    }
                    else
                    {
                        joinRoom(room);
                    }
                }

                break;
        }
    }

    public final void onRefresh()
    {
        // Selection is reset on every rebuild.
        selectedIndex = -1;

        switch (mode)
        {
            case 1 :
                setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)512)));
                addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, AppState.getString((short)137), mainFont));

                // Checked by default. checked2 is sent as enableSort with each search.
                sortToggle = new ToggleItem(0, 20, 4, 0, 2, 2, this, mainFont, 1, AppState.getString((short)133));
                sortToggle.selectFirst(true);
                addItem(sortToggle);

                break;

            case 2 :
            case 3 :
                setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)510)));

                String hint;

                if (mode == 2)
                {
                    hint = AppState.getString((short)123);
                }
                else
                {
                    hint = AppState.getString((short)122);
                }

                addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, hint, mainFont));

                newRoomNameInput = new TextField(0, 20, 8, 0, 2, 2, this, mainFont, 524288, 50, AppState.getString((short)124));
                addItem(newRoomNameInput);

                break;

            case 4 :
                setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)510)));
                addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, AppState.getString((short)121), mainFont));

                passwordInput = new TextField(0, 20, 4, 0, 2, 2, this, mainFont, 65536, 25, AppState.getString((short)108));
                addItem(passwordInput);

                passwordConfirmInput = new TextField(0, 20, 2, 0, 2, 2, this, mainFont, 65536, 25, AppState.getString((short)110));
                addItem(passwordConfirmInput);

                break;

            case 5 :
                setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)513)));
                addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, AppState.getString((short)156), mainFont));

                searchInput = new TextField(0, 20, 8, 0, 2, 2, this, mainFont, 524288, 50, AppState.getString((short)157));
                addItem(searchInput);

                sortToggle = new ToggleItem(0, 20, 4, 0, 2, 2, this, mainFont, 1, AppState.getString((short)133));
                sortToggle.selectFirst(true);
                addItem(sortToggle);

                break;

            case 6 :
            case 7 :
                setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)514)));

                roomListBox = new SelectList(screenWidth, viewHeight, 4, this, joinedIcon, lockIcon, true, mainFont);
                addItem(roomListBox);

                // First shown, last shown and total room count
                String[] pageInfo = {
                    new StringBuffer().append("").append(currentPageOffset + 1).toString(),
                    new StringBuffer().append("").append(currentPageOffset + roomList.size()).toString(),
                    new StringBuffer().append("").append(totalRoomCount).toString()
                };
                roomListBox.setHeader(AppState.getString((short)155, pageInfo), mainFont);

                String[] labels = new String[roomList.size()];

                for (int i = 0; i < labels.length; i++)
                {
                    Contact room = (Contact)roomList.elementAt(i);
                    // Format is "jid (users/max)", e.g. "lobby (3/20)".
                    labels[i] = new StringBuffer().append(room.jid).append(" (").append(room.userCount).append("/").append(room.maxUsers)
                            .append(")").toString();
                }

                roomListBox.setItems(labels);

                for (int i = 0; i < roomList.size(); i++)
                {
                    // Each row's selected state follows that room's statusChanged.
                    roomListBox.setSelected(i, ((Contact)roomList.elementAt(i)).statusChanged);
                }

                roomListBox.readOnly = true;

                // For example, offset 10 plus 10 rows, with 25 in total, means there is a next
                // page.
                hasNextPage     = currentPageOffset + roomList.size() < totalRoomCount;
                hasPreviousPage = currentPageOffset > 0;

                break;

            case 8 :
                setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)511)));
                addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, AppState.getString((short)128), mainFont));

                passwordInput = new TextField(0, 20, 8, 0, 2, 2, this, mainFont, 65536, 25, AppState.getString((short)108));
                addItem(passwordInput);

                break;

            case 9 :
                setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)316)));

                Vector entries = AppState.getRoomList().entries;

                if (entries != null && entries.size() > 0)
                {
                    // Contacts are counted first so the Vector gets its exact size. Other entry
                    // types are skipped.
                    int count = 0;

                    for (int i = 0; i < entries.size(); i++)
                    {
                        if (entries.elementAt(i) instanceof Contact)
                        {
                            count++;
                        }
                    }

                    if (count != 0)
                    {
                        joinedRooms = new Vector(count);

                        for (int i = 0; i < entries.size(); i++)
                        {
                            Object entry = entries.elementAt(i);

                            if (entry instanceof Contact)
                            {
                                Contact room = (Contact)entry;
                                joinedRooms.addElement(entry);

                                // Rooms that are not online get the grayed icons
                                Image joinStateIcon = !room.online ? grayJoinedIcon : joinedIcon;
                                Image lockStateIcon = !room.online ? grayLockIcon : lockIcon;

                                ToggleItem item = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, joinStateIcon, lockStateIcon, null, room.jid);
                                item.selectFirst(room.statusChanged);
                                item.locked = true;
                                addItem(item);
                            }
                        }
                    }
                }

                // joinedRooms stays null when there is no Contact entry. An empty-list text is
                // then shown and the hint is hidden.
                if (joinedRooms == null)
                {
                    showHint = false;
                    // Centred horizontally and two lines of text tall.
                    addItem(new WrappedTextItem(getScreenWidth() / 2, 65, mainFont.getHeight() << 1, 0, 2, 2, this, AppState.getString((short)588), mainFont));
                }

                break;
        }

        switch (mode)
        {
            case 1 :
            case 5 :
                setLeftLabel(AppState.getString((short)48));
                setRightLabel(AppState.getString((short)8));

                return;

            case 2 :
            case 3 :
                setLeftLabel(AppState.getString((short)14));
                setRightLabel(AppState.getString((short)8));

                return;

            case 4 :
            case 8 :
                setLeftLabel(AppState.getString((short)42));
                setRightLabel(AppState.getString((short)8));

                break;

            case 6 :
            case 7 :
                // With both directions a menu offers both. With one direction the left label names
                // it, and onOk moves that way. With neither, no left label is set.
                if (hasPreviousPage && hasNextPage)
                {
                    setItems(new T9InputItem[] {
                        new T9InputItem(3, AppState.getString((short)44), null, true, false),
                        new T9InputItem(4, AppState.getString((short)39), null, true, false)
                    });
                    setLeftLabel(AppState.getString((short)38));
                }
                else if (!hasPreviousPage)
                {
                    if (hasNextPage)
                    {
                        setLeftLabel(AppState.getString((short)39));
                    }
                }
                else
                {
                    setLeftLabel(AppState.getString((short)44));
                }

                setRightLabel(AppState.getString((short)6));

                return;

            case 9 :
                if (joinedRooms != null)
                {
                    setItems(new T9InputItem[] {
                        new T9InputItem(1, AppState.getString((short)587), null, true, false),
                        new T9InputItem(2, AppState.getString((short)586), null, true, false)
                    });
                    setLeftLabel(AppState.getString((short)38));
                }
                else
                {
                    setLeftLabel((String)null);
                }

                setRightLabel(AppState.getString((short)6));

                return;
        }
    }

    public final void onOk()
    {
        String filter = "";

        switch (mode)
        {
            // Falls through to case 1 with the search text. Any new search starts at offset 0.
            case 5 :
                filter = searchInput.text;

            case 1 :
                currentPageOffset = 0;
                openChatRoom(filter, currentPageOffset, sortToggle.checked2);

                break;

            case 8 :
                String input = passwordInput.text;

                // An empty password keeps focus on the field and shows an error. No join is sent.
                if (input.length() == 0)
                {
                    selectItem(passwordInput);

                    String     fieldName = AppState.getString((short)108);
                    display.sendMessage(3, null, AppState.getString((short)107, fieldName), this);
                }
                else
                {
                    // The password is stored as the room's status text before joining.
                    selectedContact.setStatusText(input);
                    joinRoom(selectedContact);
                }

                return;

            case 4 :
                String password        = passwordInput.text;
                String confirmPassword = passwordConfirmInput.text;

                // Checks run in this order: empty password, empty confirmation, mismatch. Only a
                // pair that passes all three is sent.
                if (password.length() == 0)
                {
                    selectItem(passwordInput);

                    String     field = AppState.getString((short)108);
                    display.sendMessage(3, null, AppState.getString((short)107, field), this);
                }
                else if (confirmPassword.length() == 0)
                {
                    selectItem(passwordConfirmInput);

                    String     field = AppState.getString((short)110);
                    display.sendMessage(3, null, AppState.getString((short)107, field), this);
                }
                else if (!confirmPassword.equals(password))
                {
                    selectItem(passwordInput);
                    display.sendMessage(3, null, AppState.getString((short)109), this);
                }
                else
                {
                    selectedContact.setStatusText(password);
                    display.showDialog(1, null, null, AppState.getString((short)120, selectedContact.jid), this);
                    AppController.joinRoomRequest(selectedContact.jid, selectedContact.statusText);
                }

                return;

            case 7 :
                // Falls through to case 6 with the search text.
                filter = searchInput.text;

            case 6 :
                if (hasPreviousPage || hasNextPage)
                {
                    // When both directions exist, previous wins here. The next page is reached
                    // through the menu.
                    if (hasPreviousPage)
                    {
                        currentPageOffset -= 10;

                        if (currentPageOffset < 0)
                        {
                            currentPageOffset = 0;
                        }
                    }
                    else
                    {
                        currentPageOffset += roomList.size();
                    }

                    openChatRoom(filter, currentPageOffset, sortToggle.checked2);
                }

                break;

            case 2 :
            case 3 :
                // Surrounding spaces are trimmed. An empty name or one that fails the special
                // character check is rejected with an alert.
                String roomName = newRoomNameInput.text.trim();

                if (roomName.length() == 0)
                {
                    display.showAlert(AppState.getString((short)143), true, false);
                }
                else
                {
                    if (!RosterList.hasNoSpecialChars(roomName))
                    {
                        display.showAlert(AppState.getString((short)152), true, false);

                        return;
                    }

                    // A new contact is made with the typed name as jid. Modes 2 and 3 diverge when
                    // the reply with code 1 arrives.
                    selectedContact      = new Contact();
                    selectedContact.jid  = roomName;
                    Contact room = selectedContact;

                    display.showDialog(1, null, null, AppState.getString((short)125, room.jid), this);
                    AppState.setSelectedContact(room);
                    AppState.saveContact(room);
                    AppState.persistState();
                    AppState.resetPending();
                    AppController.openChatWith(room.jid);
                }

                return;
        }
    }

    public final void handleIqType(IqStanza message, int stanzaType)
    {
        int code = AppController.getResultCode(message);

        switch (stanzaType)
        {
            // For stanzaType 3 the result code decides. 2 adds the room as a contact, 0 is a
            // search page, 1 follows room creation.
            case 3 :
                switch (code)
                {
                    case 2 :
                        Contact contact = AppState.createContact();
                        display.openContact(contact);

                        if (mode == 4)
                        {
                            // Rooms created through password mode 4 are marked, so later joins ask
                            // for a password.
                            contact.statusChanged = true;
                        }

                        AppState.addContact(contact);
                        contact.online = true;
                        display.refresh();

                        return;

                    case 0 :
                        // 10 matches the page size used by searches.
                        roomList = AppController.parseItems(message, 10);

                        // An empty page keeps the current mode and only shows an alert.
                        if (roomList.size() > 0)
                        {
                            totalRoomCount = AppController.getTotalCount(message);

                            // A filtered search (5 or 7) lands in 7, so paging keeps the filter.
                            // Others land in 6.
                            if (mode == 5 || mode == 7)
                            {
                                mode = 7;
                            }
                            else
                            {
                                mode = 6;
                            }

                            restart();
                        }
                        else
                        {
                            display.showAlert(AppState.getString((short)144), false, false);

                            return;
                        }

                        break;

                    case 1 :
                        // Mode 2 joins straight away. Other creation modes go to the password
                        // step.
                        if (mode == 2)
                        {
                            AppController.joinRoomRequest(selectedContact.jid, selectedContact.statusText);

                            return;
                        }

                        mode = 4;
                        restart();

                        break;

                    default :
                        return;
                }

                // Reached only after code 0 with results or code 1 outside mode 2.
                display.refresh();

                break;

            case 4 :
                if (code == 2)
                {
                    // Leaves the room first. The dialog appears only for error type 1 with
                    // condition 11.
                    AppController.sendLeave(selectedContact.jid);
                    int errorType     = AppController.getErrorType((Message)message);
                    int errorCondition = AppController.getErrorCondition((Message)message);

                    if (errorType == 1 && errorCondition == 11)
                    {
                        display.hideAlert();
                        display.showDialog(3, null, null, AppState.getString((short)651, String.valueOf(5)), this);
                    }
                }
                else
                {
                    String errorText = AppController.getErrorText(message);

                    if (errorText == null)
                    {
                        // Falls back to a general message when the reply carries no text.
                        errorText = AppState.getString((short)226);
                    }

                    display.showAlert(errorText, true, false);
                }

                break;
        }
    }
}
