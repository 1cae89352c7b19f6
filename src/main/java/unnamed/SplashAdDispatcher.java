/*
 * Combines three roles in one class: a message pump, a parser for a splash-ad response, and a
 * holder of styling state that is copied onto UI components. The pump works only after the
 * ServerConnectionController constructor runs. enqueue adds Message objects to a shared Vector,
 * and the worker thread started there passes each one, in order, to the connection's
 * processIncoming until clearQueue stops it. During parsing, onXmlTagStart, onXmlText and
 * onXmlTagEnd fill a static ChatController and hand it to the Cancellable when a response ends.
 * applyStyle and applyAlignment read HTML-like attributes into the font, color, border and
 * alignment fields, and renderComponent then applies those fields to a UiComponent.
 */
package unnamed;

import com.nimbuzz.Nimbuzz;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class SplashAdDispatcher implements StanzaListener, Runnable, DataSink {
    /**
     * Shared by every instance and replaced with a fresh controller at each response start tag.
     */
    private static ChatController chatController = null;
    private Cancellable responseHandler;
    private static boolean responseActive = false;

    /**
     * -1 means no response is awaited. onXmlTagEnd hands the controller over only when this is not
     * -1, then resets it to -1.
     */
    public static int responseId = -1;
    public static int splashWidth = -1;
    public static int iconSize = 40;

    protected Font font;
    protected int textColor;
    protected int backgroundColor;
    protected int alignFlags;
    protected ActionCommand backgroundImage;
    protected String cssClass;
    protected HtmlBox theme;
    /**
     * Set from an id attribute by applyStyle, but during response parsing it holds the latest text
     * content.
     */
    protected String id;
    protected int offset = 0;
    protected CommandActionListener commandListener;
    private ServerConnectionController connection;
    /**
     * FIFO of pending messages and the monitor the worker waits on. Only the connection
     * constructor creates it, so enqueue and clearQueue need that constructor.
     */
    private Vector queue;
    private Thread worker;
    private boolean running;
    private int borderWidth;
    private String language;
    int scrollY;
    String text;
    int scrollDelta;

    public static ChatController getChatController() {
        return chatController;
    }

    public SplashAdDispatcher(Cancellable handler) {
        responseHandler = handler;
    }
    public SplashAdDispatcher(boolean adapter) {  }
    /**
     * UiContainer.paint treats 0xff000000 as no background and skips both its fill and its
     * outline.
     */
    public SplashAdDispatcher() {
        this.backgroundColor = 0xff000000;
        text="";
    }

    /**
     * The notify wakes a worker blocked in wait, so it takes the message at once instead of after
     * its timeout.
     */
    public void enqueue(final Message message) {
        synchronized (queue) {
            queue.addElement(message);
            queue.notify();
        }
    }
    /**
     * running is cleared before the notify, so the woken worker sees the flag and exits. Messages
     * still pending are dropped.
     */
    public void clearQueue() {
        running = false;
        synchronized (queue) {
            queue.removeAllElements();
            queue.notify();
        }
    }


    public SplashAdDispatcher(ServerConnectionController connectionController) {
        queue = new Vector(30);
        running = true;
        connection = connectionController;
        worker = new Thread(this);
        worker.start();
    }

    public final int getOffset() {
        return offset;
    }
    public final String getId() {
        return id;
    }
    public String getText() {
        return text;
    }
    public void disconnect() {
        connection.scheduleReconnect();
    }
    public void handleElement(String namespace, PageContext state, DownloadResult result, Hashtable attrs) {}
    public void handleChild(SplashAdDispatcher adapter, String childName, DownloadResult result) {}
    public void handleEnd(DownloadResult downloadResult) {}
    public final void renderComponent(UiComponent component) {
        renderComponent(component, false);
    }

    /**
     * Returns the number before a percent sign, or 0 when there are no attributes, no width or no
     * percent sign. Example: "50%" becomes "50 ", which trims to 50. "12.5%" makes Integer.valueOf
     * throw NumberFormatException.
     */
    protected static int parseWidth(final Hashtable attributes) {
        if (attributes != null) {
            final String width = (String) attributes.get("width");
            if (width != null && width.indexOf("%") != -1) {
                String widthStr = width.replace('%', ' ');
                if (widthStr != null) {
                    return Integer.valueOf(widthStr.trim()).intValue();
                }
            }
        }
        return 0;
    }

    /**
     * Matching is case-insensitive. Before the parsed value is ORed in, align "right" clears bits
     * 1 and 4, "middle" clears 2 and 4, and any other value clears 1 and 2. valign "middle" clears
     * 8 and 16, "bottom" clears 8 and 32, and any other value clears 16 and 32.
     */
    protected final void applyAlignment(final Hashtable attributes) {
        if (attributes != null) {
            String align = (String) attributes.get("align");
            if (align != null) {
                this.alignFlags &= ~(align.toLowerCase().equals("right") ? 5 :
                        align.toLowerCase().equals("middle") ? 6 : 3);
                this.alignFlags |= ChatController.parseHorizontalAlign(align);
            }
            align = (String) attributes.get("valign");
            if (align != null) {
                this.alignFlags &= ~(align.toLowerCase().equals("middle") ? 24 :
                        align.toLowerCase().equals("bottom") ? 40 : 48);
                this.alignFlags |= ChatController.parseVerticalAlign(align);
            }
        }
    }

    /**
     * Only a response start tag, matched case-insensitively, acts. It marks parsing active,
     * replaces the shared controller with one built with all-false flags, and clears id.
     */
    public void onXmlTagStart(String qualifiedName, Hashtable attrs) {
        String str = qualifiedName.toLowerCase();
        if (str.equals("response")) {
            responseActive = true;
            chatController = new ChatController(false, false, false, false, false, false);
            id = null;
        }
    }

    /**
     * Keeps only the latest text chunk, and only while a response is active. onXmlTagEnd copies it
     * into the controller when the element closes.
     */
    public void onXmlText(String name) {
        if (!responseActive) {
            id = null;
        } else {
            id = name;
        }
    }

    public final void setFont(Font font) {
        this.font = font;
    }
    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    public final void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Acts only when forced or when offset is non-zero. Example: with scrollY 10, scrollTo(30,
     * true) gives scrollY 40 and scrollDelta 30. scrollTo(30, false) with offset 0 changes
     * nothing.
     */
    public final void scrollTo(int y, boolean forced) {
        if (forced || this.offset != 0) {
            this.offset = 0;
            scrollY += y;
            scrollDelta = y;
        }
    }
    /** Moves below a block of the given height (a laid-out table). */
    public final void setContentHeight(int height) {
        scrollTo(height, true);
    }
    public final void scrollBy(int y) {
        scrollY += y;
    }

    /**
     * Font and colors replace the component's own, but alignment bits are ORed in, so flags it
     * already has survive. A background image becomes the component's command, which raises its
     * listening flag and lets UiContainer.collectFocusable offer it for focus.
     */
    public final void renderComponent(UiComponent component, boolean pictureBox) {
        component.setFont(this.font);
        component.setFgColor(this.textColor);
        component.setBgColor(this.backgroundColor);
        component.setAlignFlags(component.getAlignFlags() | this.alignFlags);
        component.setBordered(false);
        if (!pictureBox && this.borderWidth > 0) {
            component.setBordered(true);
        }
        if (this.backgroundImage!=null) {
            component.setCommand(backgroundImage);
            component.setCommandListener(commandListener);
        }
    }
    /**
     * Copies style state only; id, offset, text, scroll values, cssClass and theme keep their own
     * values.
     */
    public final void copyFrom(SplashAdDispatcher other) {
        this.font = other.font;
        this.textColor = other.textColor;
        this.backgroundColor = other.backgroundColor;
        this.borderWidth = other.borderWidth;
        this.alignFlags = other.alignFlags;
        this.language = other.language;
        this.backgroundImage = other.backgroundImage;
        this.commandListener = other.commandListener;
    }

    /**
     * The same DownloadResult is returned whether read() completes or throws IOException.
     */
    public DownloadResult parse(HttpResponse resp) {
        DownloadResult result = new DownloadResult(resp.getContent());
        try {
            resp.read();
        } catch (IOException e) {
            return result;
        }
        return result;
    }

    /**
     * Width is 40 for type "1" and splashWidth otherwise. Only type "0" adds h, and pos names the
     * text slot only for type "1". Example: type "0" on first use gives w=192&h=192&t=0; type "1"
     * gives w=40&t=1.
     */
    public static String buildSplashUrl(String type) {
        AppState.init();
        if (splashWidth == -1){
            splashWidth = 192;
        }
        StringBuffer theUrl = new StringBuffer(200);
        theUrl.append("http://mobileads.").append(AppState.getDomain()).append("/").append("splash.html?").append("v=").append(0).append("&nid=").
                append(AppState.getConfig().id).append("&cid=").append("MIDP").append("&cv=").append(Nimbuzz.getVersion()).
                append("&w=").append(!type.equals("1") ? splashWidth : 40).append(type.equals("0") ?
                        new StringBuffer().append("&h=").append(splashWidth) : new StringBuffer()).append("&t=").append(type).
                append("&pos=").append(!type.equals("1") ? "MIDP%20splash%20screen_img" : "MIDP%20splash%20screen_txt");

         return theUrl.toString();
    }


    /**
     * Loops only while running is true and this thread is still the stored worker. When the queue
     * is empty it waits at most 5000 ms, so the flag is rechecked even without a notify.
     * processIncoming runs outside the lock, so enqueue is not blocked meanwhile. An
     * OutOfMemoryError is logged and ends the thread.
     */
    public void run() {
        try {
            Thread current = Thread.currentThread();
            while (running && current.equals(worker)) {
                Message stanza = null;
                synchronized (queue) {
                    if (queue.size() > 0) {
                        stanza = (Message) queue.elementAt(0);
                        queue.removeElementAt(0);
                    } else {
                        try {
                            if (queue.size() == 0) {
                                queue.wait(5000);
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (stanza != null && connection != null) {
                    connection.processIncoming(stanza);
                }
            }
        } catch (OutOfMemoryError oome) {
            AppController.logError("JabberDataBlockDispatcher");
        }
    }

    /**
     * Acts only during a response, matching names case-insensitively. A closing text tag stores
     * the latest text in formMethod and a closing img tag stores it in formContentType. A closing
     * response tag passes the controller to responseHandler, which is set only by the Cancellable
     * constructor.
     */
    public void onXmlTagEnd(String qualifiedName) {
        if (responseActive) {
            ChatController cc = chatController;
            if (qualifiedName.toLowerCase().equals("id")) {
                // value not used
            } else if (qualifiedName.toLowerCase().equals("exp")) {
                // value not used
            } else if (qualifiedName.toLowerCase().equals("text")) {
                cc.formMethod = id;
            } else if (qualifiedName.toLowerCase().equals("img")) {
                cc.formContentType = id;
            } else if (qualifiedName.toLowerCase().equals("imp")) {
                // value not used
            } else if (qualifiedName.toLowerCase().equals("action")) {
                id.trim();
            } else if (qualifiedName.toLowerCase().equals("response") && responseId != -1) {
                responseHandler.handle(cc);
                responseId = -1;
            }
        }
    }

    /**
     * The style attribute is split on ';', and each declaration's name is read up to ':' and
     * trimmed. Unknown names are ignored, so "color: ...; font-size: large" sets textColor and
     * reloads the font at SIZE_LARGE.
     */
    protected final void applyStyle(final Hashtable attrs) {
        if (attrs != null) {
            final String idAttr = (String) attrs.get("id");
            if (idAttr != null) {              this.id = idAttr;            }
            attrs.get("class");
            attrs.get("title");
            final String styleAttr = (String) attrs.get("style");
            if (styleAttr != null) {
                Vector declarations = StyleParser.split(styleAttr, ";");
                for (int i = 0; i < declarations.size(); i++) {
                    String declaration = (String) declarations.elementAt(i);
                    declaration = declaration.trim();
                    StyleParser parser = new StyleParser(declaration);
                    String key = parser.readUntil(':').trim();

                    if ("color".equals(key)) {
                        this.textColor = ChatController.parseColor(parser);
                    } else if ("background-color".equals(key)) {
                        this.backgroundColor = ChatController.parseColor(parser);
                    } else if ("background".equals(key)) {
                        this.backgroundColor = ChatController.parseColor(parser);
                    } else if ("border".equals(key)) {
                        String value = parser.getValue();
                        // Only the exact value "1" sets a border; other values leave borderWidth
                        // as it was.
                        if ("1".equals(value)) {
                            this.borderWidth = 1;
                        }
                    } else if ("font-weight".equals(key)) {
                        // Face, style and size come from the current font, so font must already be
                        // set. Bold ORs STYLE_BOLD into the existing style.
                        String fw = parser.readUntil(';');
                        if (fw != null) {
                            fw = fw.toLowerCase().trim();
                            Font old = this.font;
                            if (fw.startsWith("bold")) {
                                this.font = UiHelper.loadFont(old.getFace(), old.getStyle() | Font.STYLE_BOLD, old.getSize());
                            } else if (fw.startsWith("normal")) {
                                this.font = UiHelper.loadFont(old.getFace(), old.getStyle(), old.getSize());
                            }
                        }
                    } else if ("font-size".equals(key)) {
                        // Only the size changes; values other than large, small or medium are
                        // ignored.
                        String fs = parser.readUntil(';');
                        if (fs != null) {
                            fs = fs.toLowerCase().trim();
                            final Font old = this.font;
                            if (fs.startsWith("large")) {
                                this.font = UiHelper.loadFont(old.getFace(), old.getStyle(), Font.SIZE_LARGE);
                            } else if (fs.startsWith("small")) {
                                this.font = UiHelper.loadFont(old.getFace(), old.getStyle(), Font.SIZE_SMALL);
                            } else if (fs.startsWith("medium")) {
                                this.font = UiHelper.loadFont(old.getFace(), old.getStyle(), Font.SIZE_MEDIUM);
                            }
                        }
                    }
                }
            }
            String lang = (String) attrs.get("lang");
            if (lang != null) {
                this.language = lang;
            }
        }
    }
}
