package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A command of a page: a link (SCREEN, target = its URL), a form submit (OK, target = the form action)
 * or a choice of a select list (ITEM, target = the name of the choice group; priority = rows shown;
 * the label "multiple" makes it a toggle).
 */
public final class ActionCommand extends Command {
    private final String target;
    private final ChatController owner;

    public ActionCommand(String label, int type, int priority, String target, ChatController owner) {
        super(label, type, priority);
        this.target = target;
        this.owner = owner;
    }

    public String getTarget() {
        return target;
    }

    public ChatController getOwner() {
        return owner;
    }

    public boolean isChoiceCommand() {
        return getCommandType() == Command.ITEM;
    }

    public String getChoiceName() {
        return isChoiceCommand() ? target : null;
    }

    public boolean isToggle() {
        return "multiple".equals(getLabel());
    }

    public int getMaxRows() {
        return getPriority();
    }
}
