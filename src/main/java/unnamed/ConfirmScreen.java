package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Edits the text of a form field of a page; OK stores it in the field, both commands return to the page.
 */
public final class ConfirmScreen extends TextBox implements CommandListener {
    private final FormItem item;
    private final Command ok = new Command(AppState.getText((short) 42), Command.OK, 1);

    public ConfirmScreen(String title, FormItem item) {
        super(title, item.getValue(), item.maxLength, item.password ? TextField.PASSWORD : TextField.ANY);
        this.item = item;
        addCommand(ok);
        addCommand(new Command(AppState.getText((short) 8), Command.BACK, 2));
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == ok) {
            item.setValue(getString());
        }
        AppController.getDisplay().setCurrent(AppController.getCanvas());
        item.repaint();
    }
}
