package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The state of one page while its HTML is read: the open elements, the result being built, the width of
 * the body. Blocks and lists lay themselves out ({@link HtmlBox}, {@link ListBox}); inline elements
 * (links, font changes, images, line breaks, form fields) are handled here.
 */
public final class PageContext implements DataSink {
    private static final String VOID = " br img input hr meta link ";
    public CommandActionListener submitListener;
    private final BrowserSession session;
    private final DownloadResult result;
    private final int bodyWidth;
    private final Vector elements = new Vector();
    private final Vector tags = new Vector();
    private FormItem select;
    private FormItem option;
    private FormItem textArea;
    private int hidden;

    public PageContext(BrowserSession session, DownloadResult result, int bodyWidth) {
        this.session = session;
        this.result = result;
        this.bodyWidth = bodyWidth;
        this.submitListener = session.owner;
    }

    public int getBodyWidth() {
        return bodyWidth;
    }

    public SplashAdDispatcher getCurrentBlock() {
        return elements.isEmpty() ? null : (SplashAdDispatcher) elements.lastElement();
    }

    public SplashAdDispatcher getCurrentElement() {
        return getCurrentBlock();
    }

    public void submit(String action, String method, Hashtable headers, byte[] body) {
        session.submit(action, method, headers, body);
    }

    /** The innermost block: it places text and items. */
    private HtmlBox box() {
        for (int i = elements.size() - 1; i >= 0; i--) {
            if (elements.elementAt(i) instanceof HtmlBox) {
                return (HtmlBox) elements.elementAt(i);
            }
        }
        return null;
    }

    public void onXmlTagStart(String name, Hashtable attributes) {
        String tag = name.toLowerCase();
        Hashtable attrs = attributes == null ? new Hashtable() : attributes;
        SplashAdDispatcher parent = getCurrentBlock();
        SplashAdDispatcher element;
        if (" ul ol dl li dt dd ".indexOf(" " + tag + " ") >= 0) {
            element = new ListBox();
        } else if (" html body p div form table tr td th h1 h2 h3 h4 h5 h6 hr title script style meta center blockquote pre ".indexOf(" " + tag + " ") >= 0) {
            element = new HtmlBox();
        } else {
            element = inline(tag, attrs, parent);
        }
        if (element instanceof HtmlBox) {
            element.handleElement(tag, this, result, attrs);
            if ("center".equals(tag)) {
                element.alignFlags = 1;
            }
        }
        if (tag.equals("script") || tag.equals("style")) {
            hidden++;
        }
        if (VOID.indexOf(" " + tag + " ") >= 0) {
            element.handleEnd(result);
        } else {
            elements.addElement(element);
            tags.addElement(tag);
        }
    }

    public void onXmlTagEnd(String name) {
        String tag = name.toLowerCase();
        int i = tags.lastIndexOf(tag);
        while (i >= 0 && tags.size() > i) {
            SplashAdDispatcher element = (SplashAdDispatcher) elements.lastElement();
            String open = (String) tags.lastElement();
            elements.removeElementAt(elements.size() - 1);
            tags.removeElementAt(tags.size() - 1);
            element.handleEnd(result);
            if (open.equals("script") || open.equals("style")) {
                hidden--;
            } else if (open.equals("select")) {
                select = null;
            } else if (open.equals("option")) {
                option = null;
            } else if (open.equals("textarea")) {
                textArea = null;
            }
        }
    }

    public void onXmlText(String text) {
        HtmlBox box = box();
        if (hidden > 0 || box == null) {
            return;
        }
        if (option != null) {
            String label = CharReader.decode(text).trim();
            option.setLabel(label);
            if (option.getValue() == null) {
                option.setValue(label);
            }
            if (select != null && (option.checked || select.getLabel() == null)) {
                select.setLabel(label);
            }
        } else if (textArea != null) {
            textArea.setValue(text);
        } else {
            box.handleChild(getCurrentBlock(), text, result);
        }
    }

    /** An inline element: takes the look of its parent and changes it, or places an item. */
    private SplashAdDispatcher inline(String tag, Hashtable attrs, SplashAdDispatcher parent) {
        SplashAdDispatcher element = new SplashAdDispatcher();
        if (parent != null) {
            element.copyFrom(parent);
            element.theme = parent instanceof HtmlBox ? (HtmlBox) parent : parent.theme;
            element.id = parent.id;
        }
        if (element.font == null) {
            element.font = ChatController.getSettings().getFont("font");
        }
        element.text = tag;
        element.applyStyle(attrs);
        Font f = element.font;
        HtmlBox box = box();
        if (tag.equals("b") || tag.equals("strong") || tag.equals("i") || tag.equals("em") || tag.equals("u")) {
            int style = tag.equals("u") ? Font.STYLE_UNDERLINED : tag.equals("i") || tag.equals("em") ? Font.STYLE_ITALIC : Font.STYLE_BOLD;
            element.font = UiHelper.loadFont(f.getFace(), f.getStyle() | style, f.getSize());
        } else if (tag.equals("big") || tag.equals("small")) {
            element.font = UiHelper.loadFont(f.getFace(), f.getStyle(), tag.equals("big") ? Font.SIZE_LARGE : Font.SIZE_SMALL);
        } else if (tag.equals("font") && attrs.get("color") != null) {
            element.textColor = ChatController.parseColor(new StyleParser((String) attrs.get("color")));
        } else if (tag.equals("a") && attrs.get("href") != null) {
            String href = session.resolve((String) attrs.get("href"));
            element.backgroundImage = new ActionCommand(href, Command.SCREEN, 1, href, null);
            element.commandListener = submitListener;
        } else if (tag.equals("br") && box != null) {
            box.scrollTo(f.getHeight(), true);
        } else if (tag.equals("img") && box != null) {
            Image image = loadImage((String) attrs.get("src"));
            int w = ChatController.parseDimension((String) attrs.get("width"), bodyWidth);
            int h = ChatController.parseDimension((String) attrs.get("height"), bodyWidth);
            String alt = attrs.get("alt") == null ? "" : (String) attrs.get("alt");
            TextItem item = new TextItem(image, w > 0 ? w : image != null ? image.getWidth() : f.stringWidth(alt) + 4,
                    h > 0 ? h : image != null ? image.getHeight() : f.getHeight() + 4, f, alt);
            element.renderComponent(item, true);
            box.addItem(element, item);
        } else if (tag.equals("input") || tag.equals("select") || tag.equals("option") || tag.equals("textarea") || tag.equals("button")) {
            field(tag, attrs, element, box);
        }
        return element;
    }

    /** A form field: joins the open form and takes its place on the page (options only join). */
    private void field(String tag, Hashtable attrs, SplashAdDispatcher element, HtmlBox box) {
        ChatController form = result.getForm();
        String type = attrs.get("type") == null ? "text" : ((String) attrs.get("type")).toLowerCase();
        String name = (String) attrs.get("name");
        String value = (String) attrs.get("value");
        boolean checked = attrs.get("checked") != null || attrs.get("selected") != null;
        FormItem item;
        Command choice = null;
        if (tag.equals("select")) {
            boolean multiple = attrs.get("multiple") != null;
            item = select = new FormItem((byte) 8, name, null, null, false);
            choice = new ActionCommand(multiple ? "multiple" : "select", Command.ITEM, 5, name, form);
        } else if (tag.equals("option")) {
            if (select == null) {
                return;
            }
            item = option = new FormItem((byte) 4, select.getName(), value, null, checked);
            choice = select.getCommand() == null ? new ActionCommand("select", Command.ITEM, 5, select.getName(), form) : select.getCommand();
        } else if (tag.equals("textarea")) {
            item = textArea = new FormItem((byte) 1, name, "", null, false);
            textArea.maxLength = 4096;
        } else {
            byte kind = (byte) (type.equals("password") ? 1 : type.equals("radio") ? 2 : type.equals("checkbox") ? 3
                    : type.equals("submit") || type.equals("image") || tag.equals("button") ? 6 : type.equals("reset") ? 7 : type.equals("hidden") ? 9 : 1);
            item = new FormItem(kind, name, value == null && kind == 1 ? "" : value, value, checked);
            item.password = type.equals("password");
            if (attrs.get("maxlength") != null) {
                item.maxLength = ChatController.parseDimension((String) attrs.get("maxlength"), 0);
            }
        }
        element.renderComponent(item, true);
        if (form != null) {
            form.setDefaultCommand((ActionCommand) choice);
            form.addComponent(item);
            form.setDefaultCommand(null);
        }
        if (choice != null && item.getCommand() == null) {
            item.setCommand(choice);
        }
        if (item.type != 4 && item.type != 9 && box != null) {
            box.addItem(element, item);
        }
    }

    private Image loadImage(String src) {
        if (src == null) {
            return null;
        }
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(session.resolve(src));
            InputStream in = c.openInputStream();
            Image image = Image.createImage(in);
            in.close();
            return image;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception e) {
            }
        }
    }
}
