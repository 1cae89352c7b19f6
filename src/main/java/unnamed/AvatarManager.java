package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Avatars of the contacts: asked for one at a time (AppController.requestAvatar), announced by the
 * avatar service (sid, JID, MD5) and received through an in-band byte stream, base64 block by block.
 */
public final class AvatarManager {
	private final Vector queue = new Vector();
	private final Hashtable images = new Hashtable();
	private final Hashtable hashes = new Hashtable();
	private final Hashtable streamJids = new Hashtable();
	private final Hashtable streams = new Hashtable();
	private String current;

	/** Queues a JID whose avatar is not known yet and asks for the next one when none is on the way. */
	public final void requestAvatar(String jid) {
		if (jid != null && images.get(jid) == null && !queue.contains(jid) && !jid.equals(current)) {
			queue.addElement(jid);
		}
		processQueue();
	}

	public final void processQueue() {
		if (current == null && queue.size() > 0) {
			current = (String) queue.elementAt(0);
			queue.removeElementAt(0);
			AppController.requestAvatar(current);
		}
	}

	/** The service announces the avatar of jid on stream sid; a known picture (same MD5) is not fetched again. */
	public final void onAvatarInfo(String sid, String jid, String md5) {
		if (sid == null || jid == null) {
			return;
		}
		if (md5 != null && md5.equals(hashes.get(jid)) && images.get(jid) != null) {
			return;
		}
		streamJids.put(sid, jid);
		if (md5 != null) {
			hashes.put(jid, md5);
		}
	}

	public final void onFileOffer(String sid, int size) {
		if (streamJids.get(sid) != null) {
			streams.put(sid, new ByteArrayOutputStream(size > 0 ? size : 1024));
		}
	}

	public final void onStreamOpen(String sid, int blockSize) {
		if (streamJids.get(sid) != null && streams.get(sid) == null) {
			streams.put(sid, new ByteArrayOutputStream(blockSize > 0 ? blockSize * 4 : 1024));
		}
	}

	public final void onStreamData(String sid, String base64) {
		ByteArrayOutputStream data = (ByteArrayOutputStream) streams.get(sid);
		if (data != null && base64 != null) {
			byte[] block = ByteCodec.decode(base64);
			data.write(block, 0, block.length);
		}
	}

	public final boolean hasStream(String sid) {
		return streams.get(sid) != null;
	}

	public final String getStreamJid(String sid) {
		return (String) streamJids.get(sid);
	}

	/** The avatar of a JID: a received stream becomes its picture first. */
	public final Image getAvatar(String jid) {
		for (java.util.Enumeration e = streamJids.keys(); e.hasMoreElements();) {
			String sid = (String) e.nextElement();
			ByteArrayOutputStream data = (ByteArrayOutputStream) streams.get(sid);
			if (jid.equals(streamJids.get(sid)) && data != null && data.size() > 0) {
				byte[] bytes = data.toByteArray();
				try {
					images.put(jid, Image.createImage(bytes, 0, bytes.length));
				} catch (IllegalArgumentException ex) {
				}
				streams.remove(sid);
			}
		}
		return (Image) images.get(jid);
	}

	/** The transfer on the way ends; the next queued JID may be asked for. */
	public final void closeSession() {
		if (current != null) {
			getAvatar(current);
		}
		streams.clear();
		streamJids.clear();
		current = null;
	}

	public final boolean hasPendingItems() {
		return queue.size() > 0;
	}

	public final void clearPendingItems() {
		queue.removeAllElements();
	}

	public final void clearRequests() {
		queue.removeAllElements();
	}

	public final void reset() {
		clearRequests();
		closeSession();
		images.clear();
		hashes.clear();
	}
}
