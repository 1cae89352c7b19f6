package unnamed;

/**
 * A file: one of the phone's folders or files, or a file stored on the server (a picture, a sound, a voice message).
 */
public final class FileEntry {
    public String name;
    public long size;
    public String date;
    public String sender;
    public String description;
    public String path;
    public String type;
    public int duration;
    public int id;
    public boolean directory;

    public FileEntry(String name, boolean directory, String path, String size, String description) {
        this.name = name;
        this.directory = directory;
        this.path = path;
        this.description = description;
        try {
            this.size = size == null ? 0L : Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            this.size = 0L;
        }
    }

    /** The file of a stored file-transfer or voice-message entry (AppState's lists): name, size, sender, date, id. */
    public static FileEntry fromItem(AppController item) {
        FileEntry file = new FileEntry(item.platformName, false, null, "" + item.startTime, AppState.getSessionText(item.state, item.avatarHeight));
        file.sender = item.folderName;
        file.date = item.audioExtension;
        file.id = item.avatarHeight;
        if (item.state == 7) { // a voice message keeps its length (s) where a file keeps its size
            file.duration = (int) item.startTime;
            file.type = "voicemessage";
        }
        return file;
    }

    /** The roster name of the sender, else the user part of the sender's address. */
    public String getSenderName() {
        RosterEntry entry = AppState.findContact(sender);
        if (entry != null) {
            return entry.getName();
        }
        int at = sender.indexOf('@');
        return at > 0 ? sender.substring(0, at) : sender;
    }
}
