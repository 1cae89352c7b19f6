/*
 * Receives a Command together with the UiComponent that issued it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

public interface CommandActionListener extends CommandListener {
    public void onCommand(Command command, UiComponent source);
}
