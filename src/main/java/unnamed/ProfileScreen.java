/*
 * Shows one user profile in a screen whose behaviour is fixed by the mode given at construction.
 * Modes 2, 9 and 10 build an editable form prefilled from a UserProfile payload, and modes 5 to 8
 * build a read-only list of label and value items from it. onRefresh creates the items and
 * soft-key labels, and in the edit modes it stores the input fields that onSoftRight and onOk
 * later read, so it must run before those handlers. Confirming the form validates the birth date,
 * copies nickname and status into AppState and passes a new profile to the display for saving. The
 * soft-left key and the OK action in modes 6 and 8 return to a screen chosen by mode.
 */
package unnamed;

public final class ProfileScreen extends BaseScreen
{

    /**
     * Selects the layout and the key handling. Values 2, 9 and 10 are the edit modes and 5 to 8
     * are the view modes; any other value builds no items.
     */
    private int mode;
    private TextField noteField;
    private TextField contactField;
    private TextField detailField;
    private TextField dayField;
    private TextField monthField;
    private TextField yearField;
    /**
     * These three toggles are built only in the edit modes. After each onSoftRight call, at most
     * one of them is checked.
     */
    private ToggleItem flagYes;
    private ToggleItem flagNo;
    private ToggleItem flagUnknown;
    private TextField descField;
    private TextField titleField;
    /**
     * Must be a UserProfile in every mode that builds items, because the casts in onRefresh and
     * onOk throw ClassCastException otherwise.
     */
    private Object payload;

    public final boolean handleKey(int i, int j)
    {
        return false;
    }

    public final void onCancel(int i)
    {
        // Only the value 1 opens the menu; any other value is ignored.
        if(i == 1)
            display.showMenu();
    }

    public final void onKeyPress(int i)
    {
        super.onKeyPress(i);
    }

    public final void onShow(T9InputItem command)
    {
    }

    public final void paintForeground(MirroredGraphics item)
    {
    }

    public final void onSoftRight()
    {
        switch(mode)
        {
        case 2:
        case 9:
        case 10:
            // the three flag boxes act as a radio group
            ToggleItem yesBox = flagYes;
            ToggleItem noBox = flagNo;
            ToggleItem unsetBox = flagUnknown;
            // The checks run in the order yes, no, unknown, so the first checked box found wins.
            // For example, if yes and no are both set, no is cleared and yes stays checked.
            // Passing false to selectFirst is how a box is unchecked here.
            if(yesBox != null && yesBox.isChecked())
            {
                if(noBox != null)
                    noBox.selectFirst(false);
                if(unsetBox != null)
                    unsetBox.selectFirst(false);
            } else
            if(noBox != null && noBox.isChecked())
            {
                if(yesBox != null)
                    yesBox.selectFirst(false);
                if(unsetBox != null)
                    unsetBox.selectFirst(false);
            } else
            if(unsetBox != null && unsetBox.isChecked())
            {
                if(yesBox != null)
                    yesBox.selectFirst(false);
                if(noBox != null)
                    noBox.selectFirst(false);
            }
            break;
        }
    }

    public ProfileScreen(int mode, Object payload)
    {
        this.mode = mode;
        this.payload = payload;
        // Modes outside both groups leave the inherited showHint unchanged.
        switch(mode)
        {
        case 2:
        case 9:
        case 10:
            showHint = true;
            return;

        case 5:
        case 6:
        case 7:
        case 8:
            showHint = false;
            return;

        default:
            break;
        }
    }

    public final void onSoftLeft()
    {
        // Each mode returns to its own screen; modes without a case do nothing.
        switch(mode)
        {
        case 2:
        case 5:
            display.showMainScreen();
            return;
        case 6:
            display.showContactList();
            return;
        case 7:
            display.showSearchResults();
            return;
        case 8:
            display.showUserList();
            break;
        case 9:
            display.showSettings();
            return;
        case 10:
            display.showMessage((short) 7);
            return;
        }
    }

    public final void onOk()
    {
        switch(mode)
        {
        case 6:
        {
            // Reopens the contact list first and then selects this profile's roster entry by its
            // id.
            UserProfile shown = (UserProfile)payload;
            display.showContactList();
            display.showItem(shown.rosterItem.getId());
            break;
        }
        case 2:
        case 9:
        case 10:
            // These fields exist only after onRefresh has run in an edit mode. The trimmed copies
            // are used only for validation, and the profile below is built from the untrimmed
            // field text.
            String s = dayField.text.trim();
            String s1 = monthField.text.trim();
            String s2 = yearField.text.trim();
            boolean flag = false;
            // the birth date must be either complete and valid or left out entirely
            if(!RosterList.isBlank(s) && !RosterList.isBlank(s1) && !RosterList.isBlank(s2) && RosterList.isValidDate(s, s1, s2) || RosterList.isBlank(s) && RosterList.isBlank(s1) && RosterList.isBlank(s2))
                flag = true;
            // Because && binds before ||, a day of 5, a blank month and a year of 1990 is neither
            // complete nor fully blank. In that case flag stays false and the alert is shown.
            if(flag)
            {
                // The gender code is built from the yes and no boxes only; the state of the
                // unknown box is not passed to encodeFlag.
                UserProfile profile = new UserProfile(dayField.text, monthField.text, yearField.text, UserProfile.encodeFlag(flagYes.checked2, flagNo.checked2), noteField.text, detailField.text, contactField.text, descField.text, titleField.text);
                AppState.setNickname(profile.nickname);
                AppState.setStatus(profile.status);
                // The save kind follows the mode: mode 2 keeps 5, mode 9 gives 7 and mode 10 gives
                // 6.
                int kind = 5;
                switch(mode)
                {
                default:
                    break;

                case 9:
                    kind = 7;
                    break;

                case 10:
                    kind = 6;
                    break;
                }
                display.saveProfile(profile, kind);
                // lastProfile is updated only after saveProfile has been called, and only for a
                // valid form.
                AppState.lastProfile = profile;
                return;
            }
            // An invalid or partial date leaves the form open with an alert, and nothing is saved.
            display.showAlert(AppState.getString((short) 409), true, false);
            return;

        case 8:
            // Works like mode 6, but returns to the user list before selecting the roster entry.
            UserProfile profile1 = (UserProfile)payload;
            display.showUserList();
            display.showItem(profile1.rosterItem.getId());
            return;
        }
    }

    public final void onRefresh()
    {
        switch(mode)
        {
        // Modes 0, 1, 3, 4 and any unlisted mode add no items.
        case 0:
        case 1:
        case 3:
        case 4:
        default:
            break;

        case 2:
        case 9:
        case 10:
        {
            // The title is cut to fit the screen width in the small font.
            setTitle(RosterList.truncateText(smallFont, BaseScreen.screenWidth, AppState.getString((short) 571)));
            UserProfile current = (UserProfile)payload;
            // Each field is prefilled from the payload before it is added, in display order, and
            // its reference is kept for onOk.
            titleField = new TextField(0, 20, 4, 2, 2, 2, this, mainFont, 524288, 160, AppState.getString((short) 351));
            titleField.updateDisplay(current.status);
            addItem(titleField);
            descField = new TextField(0, 20, 4, 2, 2, 2, this, mainFont, 524288, 64, AppState.getString((short) 328));
            descField.updateDisplay(current.nickname);
            addItem(descField);
            addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short) 405), smallFont));
            // The range in the label is display text only; the date itself is checked in onOk by
            // RosterList.isValidDate.
            dayField = new TextField(0, 20, 4, 2, 2, 2, this, mainFont, 2, 2, (new StringBuffer()).append(AppState.getString((short) 410)).append(" (1-31)").toString());
            dayField.updateDisplay(current.birthDay);
            addItem(dayField);
            monthField = new TextField(0, 20, 2, 2, 2, 2, this, mainFont, 2, 2, (new StringBuffer()).append(AppState.getString((short) 416)).append(" (1-12)").toString());
            monthField.updateDisplay(current.birthMonth);
            addItem(monthField);
            yearField = new TextField(0, 20, 2, 2, 2, 2, this, mainFont, 2, 4, AppState.getString((short) 420));
            yearField.updateDisplay(current.birthYear);
            addItem(yearField);
            addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, AppState.getString((short) 413), smallFont));
            flagUnknown = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, 2, AppState.getString((short) 411));
            // The initial state of each box comes from the stored gender value. The unknown box is
            // added first, but onSoftRight gives yes and no priority over it.
            flagUnknown.selectFirst(UserProfile.isUnknownValue(current.gender));
            addItem(flagUnknown);
            flagYes = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, 2, AppState.getString((short) 415));
            flagYes.selectFirst(UserProfile.matchesFlag(current.gender, true));
            addItem(flagYes);
            flagNo = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, 2, AppState.getString((short) 412));
            flagNo.selectFirst(UserProfile.matchesFlag(current.gender, false));
            addItem(flagNo);
            noteField = new TextField(0, 20, 2, 2, 2, 2, this, mainFont, 524288, 60, AppState.getString((short) 408));
            noteField.updateDisplay(current.country);
            addItem(noteField);
            detailField = new TextField(0, 20, 2, 2, 2, 2, this, mainFont, 524288, 60, AppState.getString((short) 418));
            detailField.updateDisplay(current.region);
            addItem(detailField);
            contactField = new TextField(0, 20, 2, 2, 2, 2, this, mainFont, 524288, 60, AppState.getString((short) 406));
            contactField.updateDisplay(current.locality);
            addItem(contactField);
            break;
        }

        case 5:
        case 6:
        case 7:
        case 8:
            UserProfile profile = (UserProfile)payload;
            // In the view modes, each value falls back to a dash when it is blank and is shown
            // under a small-font label.
            String s = "-";
            String s1 = profile.rosterItem.getDisplayName();
            setTitle(RosterList.truncateText(smallFont, BaseScreen.screenWidth, s1));
            if(!RosterList.isBlank(profile.status))
                s = profile.status;
            String s2 = "-";
            addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, AppState.getString((short) 351), smallFont));
            addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, s, mainFont));
            if(!RosterList.isBlank(profile.nickname))
                s2 = profile.nickname;
            addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, AppState.getString((short) 328), smallFont));
            addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, s2, mainFont));
            String s3;
            // A date is shown only when all three parts are present.
            if(RosterList.isBlank(profile.birthDay) || RosterList.isBlank(profile.birthMonth) || RosterList.isBlank(profile.birthYear))
            {
                s3 = "-";
            } else
            {
                try
                {
                    // The month is made zero-based for UiHelper.getKeyLabel. For example, month
                    // text 3 gives index 2 and a display such as 14-label-1990. A non-numeric
                    // month falls back to a dash.
                    int j = Integer.parseInt(profile.birthMonth) - 1;
                    s3 = (new StringBuffer()).append(profile.birthDay).append("-").append(UiHelper.getKeyLabel(j)).append("-").append(profile.birthYear).toString();
                }
                catch(NumberFormatException _ex)
                {
                    s3 = "-";
                }
            }
            addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short) 407), smallFont));
            addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, s3, mainFont));
            String s4 = "-";
            if(!RosterList.isBlank(profile.gender))
                s4 = UserProfile.normalizeFlag(profile.gender);
            addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, AppState.getString((short) 413), smallFont));
            addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, s4, mainFont));
            String s5 = "-";
            if(!RosterList.isBlank(profile.country))
                s5 = profile.country;
            addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, AppState.getString((short) 408), smallFont));
            addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, s5, mainFont));
            String s6 = "-";
            if(!RosterList.isBlank(profile.region))
                s6 = profile.region;
            String s7 = "-";
            addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, AppState.getString((short) 418), smallFont));
            addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, s6, mainFont));
            if(!RosterList.isBlank(profile.locality))
                s7 = profile.locality;
            addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, AppState.getString((short) 406), smallFont));
            addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, s7, mainFont));
            break;
        }
        // Sets the soft-key labels: the edit modes get both keys, modes 5 and 7 get only the right
        // key, and modes 6 and 8 get both. The returns skip nothing, because this switch is the
        // last step.
        switch(mode)
        {
        case 0:
        case 1:
        case 3:
        case 4:
        default:
            break;

        case 2:
        case 9:
        case 10:
            setLeftLabel(AppState.getString((short) 42));
            setRightLabel(AppState.getString((short) 8));
            break;

        case 5:
        case 7:
            // In modes 5 and 7, onOk has no case, so only the soft-left key acts.
            setRightLabel(AppState.getString((short) 6));
            return;

        case 6:
        case 8:
            setRightLabel(AppState.getString((short) 6));
            setLeftLabel(AppState.getString((short) 2));
            return;
        }
    }
}
