package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextInputBox
    extends TextBox
    implements CommandListener, Popup
{
    private TextBoxListener listener = null;
    private AppController controller    = null;

    // Passes the entered text to the listener
    private Command okCommand           = null;
    // Closes the box and passes no text to the listener
    private Command cancelCommand       = null;

    // Opens a picker screen whose choice is inserted at the caret
    private Command secondaryCommand    = null;
    // Opens a second picker whose choice is inserted at the caret
    private Command tertiaryCommand     = null;

    private BaseScreen returnScreen     = null;

    private boolean allowSecondary;
    private boolean allowTertiary;

    private int maxLength               = 0;

    private void insertText(String input)
    {
        if (input.length() > maxLength - size())
        {
            input = input.substring(0, maxLength - size());
        }

        insert(input, getCaretPosition());
    }

    public TextInputBox(String title, String value, int maxSize, int constraints, AppController display, TextBoxListener listener, boolean allowSecondary, String secondaryLabel, String tertiaryLabel, boolean allowTertiary)
    {
        super(title, value, maxSize, constraints);

        controller = display;
        this.listener = listener;

        if (value != null)
        {
            setString("");
            insert(value, getCaretPosition());
        }

        String label   = AppState.getString((short)42);
        okCommand = new Command(label, 4, 1);

        label = AppState.getString((short)8);
        cancelCommand = new Command(label, 3, 1);

        addCommand(okCommand);
        addCommand(cancelCommand);

        maxLength = maxSize;
        this.allowSecondary = allowSecondary;

        this.allowTertiary = allowTertiary;

        if (allowSecondary)
        {
            secondaryCommand = new Command(AppState.getString((short)65), 1, 1);

            addCommand(secondaryCommand);
        }

        if (allowTertiary)
        {
            tertiaryCommand = new Command(AppState.getString((short)10), 1, 1);

            addCommand(tertiaryCommand);
        }

        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable display)
    {
        if (cmd == okCommand)
        {
            if (listener != null)
            {
                listener.onTextEntered(getString());
            }

            AppController.getInstance();

            if (AppController.getRosterScreen() != null)
            {
                AppController.getInstance();

                if (AppController.getRosterScreen().getPanel() != null)
                {
                    AppController.getInstance();

                    AppController.getRosterScreen().getPanel().markCaretMoved(true);
                }
            }
        }
        else if (cmd == cancelCommand)
        {
            if (listener != null) listener.onTextEntered((String)null);

            AppController.getInstance();

            if (AppController.getRosterScreen() != null)
            {
                AppController.getInstance();

                if (AppController.getRosterScreen().getPanel() != null)
                {
                    AppController.getInstance();

                    AppController.getRosterScreen().getPanel().markCaretMoved(true);
                }
            }
        }
        else if (cmd == secondaryCommand && allowSecondary)
        {
            returnScreen = AppController.getDisplayedScreen();

            controller.showScreen(2, this);
        }
        else if (cmd == tertiaryCommand)
        {
            returnScreen = AppController.getDisplayedScreen();
            controller.notifyCommand(1);
        }

        controller.resumeCanvas();
    }

    public final void onInputEvent(StringPair pair)
    {
        if (allowSecondary)
        {
            if (returnScreen != null)
            {
                controller.restoreScreen(returnScreen);
            }

            AppController.showSplash();

            if (pair != null)
            {
                insertText(pair.key);
            }
        }
    }

    public final void onTextEntered(String input)
    {
        if (returnScreen != null)
        {
            controller.restoreScreen(returnScreen);
        }

        AppController.showSplash();

        if (input != null)
        {
            insertText(input);
        }
    }
}
