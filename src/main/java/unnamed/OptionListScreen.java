package unnamed;

/**
 * Only mode 1 has behaviour: it lists rooms and passes the chosen name to the chat screen.
 */
public final class OptionListScreen
    extends BaseScreen
{
    private int      mode = 0;
    private String[] paramValues = null;

    public final void dispatchKey(int keyCode, int repeatCount)
    {
        super.dispatchKey(keyCode, repeatCount);

        // Base key handling always runs first. In mode 1 the roster panel is then marked as having
        // its caret moved, if that panel exists.
        if (mode == 1)
        {
            AppController.getInstance();

            if (AppController.getRosterScreen().getPanel() != null)
            {
                AppController.getInstance();

                AppController.getRosterScreen().getPanel().markCaretMoved(true);
            }
        }
    }

    public final boolean handleKey(int keyCode, int repeatCount)
    {
        return false;
    }

    public final void onOk()
    {
    }

    public final void onShow(T9InputItem box)
    {
    }

    public final void paintForeground(MirroredGraphics g)
    {
    }

    public final int onStart()
    {
        return mode;
    }

    public OptionListScreen(int mode)
    {
        this.mode = mode;

        switch (mode)
        {
            case 1 :
                // The hint is shown only in mode 1.
                showHint = true;

                break;

            default :
                showHint = false;
        }
    }

    public final void onSoftRight()
    {
        switch (mode)
        {
            case 1 :
                if (paramValues != null)
                {
                    // selectedIndex is used as an index into paramValues.
                    String value = paramValues[selectedIndex];

                    if (AppController.getChatScreen() != null)
                    {
                        AppController.getChatScreen().onTextEntered(value);
                    }
                }

                break;
        }
    }

    public final void onSoftLeft()
    {
        switch (mode)
        {
            case 1 :
                // Passes null rather than a room name.
                AppController.getChatScreen().onTextEntered((String)null);

                break;
        }
    }

    public final void onRefresh()
    {
        switch (mode)
        {
            case 1 :
                setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)516)));

                paramValues = AppState.getRoomNames(false);

                if (paramValues != null && paramValues.length > 0)
                {
                    for (int i = 0; i < paramValues.length; i++)
                    {
                        String[] entry = AppState.getRoomEntry(i);

                        if (entry != null)
                        {
                            addItem(new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, AppState.getIconFor(entry[1]), null, null, entry[0]));
                        }
                    }
                }

                break;
        }

        // Soft key labels are set in a second switch, after the items are built.
        switch (mode)
        {
            case 1 :
                setLeftLabel((String)null);

                setRightLabel(AppState.getString((short)6));

                break;
        }
    }
}
