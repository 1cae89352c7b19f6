package unnamed;

public final class ProfileScreen extends BaseScreen
{

    private int mode;
    private TextFieldItem noteField;
    private TextFieldItem contactField;
    private TextFieldItem detailField;
    private TextFieldItem dayField;
    private TextFieldItem monthField;
    private TextFieldItem yearField;
    private CheckBoxItem flagYes;
    private CheckBoxItem flagNo;
    private CheckBoxItem flagUnknown;
    private TextFieldItem descField;
    private TextFieldItem titleField;
    private Object payload;

    public final boolean handleKey(int i, int j)
    {
        return false;
    }

    public final void onSoftKey(int i)
    {
        if(i == 1)
            display.showMenu();
    }

    public final void onKeyReleased(int i)
    {
        defaultKeyReleased(i);
    }

    public final void onCommand(ScreenCommand command)
    {
    }

    public final void onItemFocus(ScreenItem item)
    {
    }

    public final void onItemChanged()
    {
        switch(mode)
        {
        case 2:
        case 9:
        case 10:
            // the three flag boxes act as a radio group
            CheckBoxItem yesBox = flagYes;
            CheckBoxItem noBox = flagNo;
            CheckBoxItem unsetBox = flagUnknown;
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

    public final void onBack()
    {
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

    public final void onConfirm()
    {
        switch(mode)
        {
        case 6:
        {
            UserProfile shown = (UserProfile)payload;
            display.showContactList();
            display.showItem(shown.user.getId());
            break;
        }
        case 2:
        case 9:
        case 10:
            String s = dayField.text.trim();
            String s1 = monthField.text.trim();
            String s2 = yearField.text.trim();
            boolean flag = false;
            // the birth date must be either complete and valid or left out entirely
            if(!TextUtil.isEmpty(s) && !TextUtil.isEmpty(s1) && !TextUtil.isEmpty(s2) && TextUtil.isValidDate(s, s1, s2) || TextUtil.isEmpty(s) && TextUtil.isEmpty(s1) && TextUtil.isEmpty(s2))
                flag = true;
            if(flag)
            {
                UserProfile profile = new UserProfile(dayField.text, monthField.text, yearField.text, UserProfile.encodeFlag(flagYes.checked2, flagNo.checked2), noteField.text, detailField.text, contactField.text, descField.text, titleField.text);
                AppData.setNickname(profile.nickname);
                AppData.setStatus(profile.status);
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
                AppData.lastProfile = profile;
                return;
            }
            display.showAlert(AppData.getString((short) 409), true, false);
            return;

        case 8:
            UserProfile profile1 = (UserProfile)payload;
            display.showUserList();
            display.showItem(profile1.user.getId());
            return;
        }
    }

    public final void build()
    {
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
        {
            setTitle(TextUtil.fitToWidth(smallFont, BaseScreen.screenWidth, AppData.getString((short) 571)));
            UserProfile current = (UserProfile)payload;
            titleField = new TextFieldItem(0, 20, 4, 2, 2, 2, this, mainFont, 524288, 160, AppData.getString((short) 351));
            titleField.setText(current.status);
            addItem(titleField);
            descField = new TextFieldItem(0, 20, 4, 2, 2, 2, this, mainFont, 524288, 64, AppData.getString((short) 328));
            descField.setText(current.nickname);
            addItem(descField);
            addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppData.getString((short) 405), smallFont));
            dayField = new TextFieldItem(0, 20, 4, 2, 2, 2, this, mainFont, 2, 2, (new StringBuffer()).append(AppData.getString((short) 410)).append(" (1-31)").toString());
            dayField.setText(current.day);
            addItem(dayField);
            monthField = new TextFieldItem(0, 20, 2, 2, 2, 2, this, mainFont, 2, 2, (new StringBuffer()).append(AppData.getString((short) 416)).append(" (1-12)").toString());
            monthField.setText(current.month);
            addItem(monthField);
            yearField = new TextFieldItem(0, 20, 2, 2, 2, 2, this, mainFont, 2, 4, AppData.getString((short) 420));
            yearField.setText(current.year);
            addItem(yearField);
            addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, AppData.getString((short) 413), smallFont));
            flagUnknown = new CheckBoxItem(0, 20, 1, 0, 2, 2, this, mainFont, 2, AppData.getString((short) 411));
            flagUnknown.selectFirst(UserProfile.isFlagUnset(current.flag));
            addItem(flagUnknown);
            flagYes = new CheckBoxItem(0, 20, 1, 0, 2, 2, this, mainFont, 2, AppData.getString((short) 415));
            flagYes.selectFirst(UserProfile.isFlag(current.flag, true));
            addItem(flagYes);
            flagNo = new CheckBoxItem(0, 20, 1, 0, 2, 2, this, mainFont, 2, AppData.getString((short) 412));
            flagNo.selectFirst(UserProfile.isFlag(current.flag, false));
            addItem(flagNo);
            noteField = new TextFieldItem(0, 20, 2, 2, 2, 2, this, mainFont, 524288, 60, AppData.getString((short) 408));
            noteField.setText(current.note);
            addItem(noteField);
            detailField = new TextFieldItem(0, 20, 2, 2, 2, 2, this, mainFont, 524288, 60, AppData.getString((short) 418));
            detailField.setText(current.detail);
            addItem(detailField);
            contactField = new TextFieldItem(0, 20, 2, 2, 2, 2, this, mainFont, 524288, 60, AppData.getString((short) 406));
            contactField.setText(current.contact);
            addItem(contactField);
            break;
        }

        case 5:
        case 6:
        case 7:
        case 8:
            UserProfile profile = (UserProfile)payload;
            String s = "-";
            String s1 = profile.user.getDisplayName();
            setTitle(TextUtil.fitToWidth(smallFont, BaseScreen.screenWidth, s1));
            if(!TextUtil.isEmpty(profile.status))
                s = profile.status;
            String s2 = "-";
            addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, AppData.getString((short) 351), smallFont));
            addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, s, mainFont));
            if(!TextUtil.isEmpty(profile.nickname))
                s2 = profile.nickname;
            addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, AppData.getString((short) 328), smallFont));
            addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, s2, mainFont));
            String s3;
            if(TextUtil.isEmpty(profile.day) || TextUtil.isEmpty(profile.month) || TextUtil.isEmpty(profile.year))
            {
                s3 = "-";
            } else
            {
                try
                {
                    int j = Integer.parseInt(profile.month) - 1;
                    s3 = (new StringBuffer()).append(profile.day).append("-").append(UiHelper.getKeyLabel(j)).append("-").append(profile.year).toString();
                }
                catch(NumberFormatException _ex)
                {
                    s3 = "-";
                }
            }
            addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppData.getString((short) 407), smallFont));
            addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, s3, mainFont));
            String s4 = "-";
            if(!TextUtil.isEmpty(profile.flag))
                s4 = UserProfile.normalizeFlag(profile.flag);
            addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, AppData.getString((short) 413), smallFont));
            addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, s4, mainFont));
            String s5 = "-";
            if(!TextUtil.isEmpty(profile.note))
                s5 = profile.note;
            addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, AppData.getString((short) 408), smallFont));
            addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, s5, mainFont));
            String s6 = "-";
            if(!TextUtil.isEmpty(profile.detail))
                s6 = profile.detail;
            String s7 = "-";
            addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, AppData.getString((short) 418), smallFont));
            addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, s6, mainFont));
            if(!TextUtil.isEmpty(profile.contact))
                s7 = profile.contact;
            addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, AppData.getString((short) 406), smallFont));
            addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, s7, mainFont));
            break;
        }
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
            setLeftLabel(AppData.getString((short) 42));
            setRightLabel(AppData.getString((short) 8));
            break;

        case 5:
        case 7:
            setRightLabel(AppData.getString((short) 6));
            return;

        case 6:
        case 8:
            setRightLabel(AppData.getString((short) 6));
            setLeftLabel(AppData.getString((short) 2));
            return;
        }
    }
}
