package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import java.util.Vector;
import javax.microedition.lcdui.Command;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chat jobs on a phone of their own: alice signs in with bob online; the chat with bob stays open from the first test on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatMoreJobs {
	/** An incoming chat shows the chat notification on the contact list; the right soft key opens the chat. */
	@Test
	public void a_incomingChatNotifiesAndOpens() throws Exception {
		start();
		bob();
		signIn(me);
		bob.waitFor("<presence[^>]*from=['\"]" + me + "@chat.example/");
		bob.send("<message to='" + me + "@chat.example' type='chat' id='n1'><body>are you there</body></message>");
		until("the chat notification", () -> AppController.currentSlot == 5);
		key(SOFT_RIGHT);
		until("the chat with the message", () -> screen() instanceof RosterScreen && chat().contains("are you there"));
	}

	/** A sent line shows its delivery state: the server's ack (two grey ticks), then bob's receipt (green). */
	@Test
	public void b_deliveryStateFollowsAckAndReceipt() throws Exception {
		key(FIRE);
		type("tick me");
		String id = bob.waitFor("<message[^>]*>((?!</message>).)*<body>tick me</body>").replaceFirst("(?s)^<message[^>]*\\sid=['\"]([^'\"]+)['\"].*", "$1");
		until("two grey ticks (server ack)", () -> lastState() == 2);
		bob.send("<message to='" + me + "@chat.example' id='" + id + "'><received xmlns='urn:xmpp:receipts' id='" + id + "'/></message>");
		until("the green double tick (receipt)", () -> lastState() == 3);
	}

	/** "Insert smiley" sends the chosen smiley's code; "Insert template" sends the chosen template. */
	@Test
	public void c_smileyAndTemplateAreSent() throws Exception {
		menu(6); // Insert smiley
		key(FIRE); // the first smiley, ":)"
		bob.waitFor("<body>:\\)</body>");
		menu(1); // Insert template
		keys(DOWN, 2); // of the four templates, the third
		key(FIRE);
		bob.waitFor("<body>I('|&apos;)ll be late.</body>");
	}

	/** A template picked with the text box's own command into a nearly full box takes only the room that is left. */
	@Test
	public void d_templateInFullBoxKeepsToItsSize() throws Exception {
		key(FIRE);
		until("a text box opens", () -> current() instanceof TextInputBox);
		TextInputBox box = (TextInputBox) current();
		String text = new String(new char[box.getMaxSize() - 1]).replace('\0', 'a');
		box.setString(text);
		command(box, Command.SCREEN); // templates
		until("the templates", () -> screen() instanceof TemplateListScreen);
		key(FIRE); // the first
		until("the box full with the template's first character", () -> box.size() == box.getMaxSize() && box.getString().startsWith(text));
		command(box, Command.OK);
		bob.waitFor("<body>" + text + "[^<]+</body>");
	}

	static String chat() {
		try { return chatText(); } catch (Exception e) { throw new RuntimeException(e); }
	}

	/** The delivery state of the newest sent line in the chat's model. */
	static int lastState() {
		try {
			java.lang.reflect.Field f = ChatMessageList.class.getDeclaredField("messageLists");
			f.setAccessible(true);
			int state = -1;
			for (Object lines : (Vector) f.get(RosterScreen.rosterTree))
				for (Object line : (Vector) lines) if (((MessageLine) line).getState() != 0) state = ((MessageLine) line).getState();
			return state;
		} catch (Exception e) { throw new RuntimeException(e); }
	}
}
