package unnamed;

import java.util.Hashtable;

/**
 * The outcome of loading a page: its HTTP status, the laid-out root, the open form, the title,
 * and a refresh or redirect the page asks for.
 */
public final class DownloadResult {
    public int status;
    public boolean cancelled;
    public String redirectUrl;
    public int refreshSeconds;
    public UiComponent target;
    private UiContainer root;
    private ChatController form;
    private String title;

    public DownloadResult(int status) {
        this.status = status;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setRoot(UiContainer root) {
        this.root = root;
        this.target = root;
    }

    public UiContainer getRoot() {
        return root;
    }

    public void setForm(ChatController form) {
        this.form = form;
    }

    public ChatController getForm() {
        return form;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Reads &lt;meta http-equiv="refresh" content="5; url=..."&gt;. */
    public void addMeta(Hashtable attributes) {
        String equiv = (String) attributes.get("http-equiv");
        String content = (String) attributes.get("content");
        if (equiv == null || content == null || !equiv.toLowerCase().equals("refresh")) {
            return;
        }
        int semi = content.indexOf(';');
        try {
            refreshSeconds = Integer.parseInt((semi < 0 ? content : content.substring(0, semi)).trim());
        } catch (NumberFormatException e) {
            refreshSeconds = 0;
        }
        int url = content.toLowerCase().indexOf("url=");
        if (url >= 0) {
            redirectUrl = content.substring(url + 4).trim();
        }
    }
}
