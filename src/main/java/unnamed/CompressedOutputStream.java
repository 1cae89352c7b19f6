package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * zlib stream (RFC 1950) for stream compression (XEP-0138), written as stored deflate blocks
 * (RFC 1951 3.2.4): each flush in flush mode 1 (sync) ends a block, so the server can read all
 * that was written.
 */
final class CompressedOutputStream extends OutputStream {
	private final OutputStream out;
	private final byte[] buffer = new byte[4096];
	private int length;
	private int flushMode;
	private boolean started;
	private int adlerA = 1;
	private int adlerB;

	/** level: the zlib level asked for (-1 default); blocks are stored. */
	CompressedOutputStream(OutputStream out, int level) {
		this.out = out;
	}

	/** 0: blocks end when the buffer is full; 1: also on each flush. */
	void setFlushMode(int mode) {
		flushMode = mode;
	}

	public void write(int b) throws IOException {
		if (length == buffer.length) {
			block(false);
		}
		buffer[length++] = (byte) b;
		adlerA = (adlerA + (b & 0xff)) % 65521;
		adlerB = (adlerB + adlerA) % 65521;
	}

	public void flush() throws IOException {
		if (flushMode != 0 && length > 0) {
			block(false);
		}
		out.flush();
	}

	public void close() throws IOException {
		block(true);
		int adler = adlerB << 16 | adlerA;
		out.write(new byte[] { (byte) (adler >>> 24), (byte) (adler >>> 16), (byte) (adler >>> 8), (byte) adler });
		out.close();
	}

	private void block(boolean last) throws IOException {
		if (!started) {
			started = true;
			out.write(0x78);
			out.write(0x01);
		}
		out.write(last ? 1 : 0);
		out.write(new byte[] { (byte) length, (byte) (length >> 8), (byte) ~length, (byte) (~length >> 8) });
		out.write(buffer, 0, length);
		length = 0;
	}
}
