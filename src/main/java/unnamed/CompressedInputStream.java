package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a zlib stream (RFC 1950/1951) as it arrives, for stream compression (XEP-0138): stored,
 * fixed and dynamic Huffman blocks, decoded a symbol at a time into a 32 KB window.
 */
final class CompressedInputStream extends InputStream {
	private static final int[] LEN_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
	private static final int[] LEN_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
	private static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	private static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
	private static final int[] ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
	private final InputStream in;
	private final byte[] window = new byte[32768];
	private int written;
	private int readPos;
	private int bits;
	private int bitCount;
	private int count;
	private boolean started;
	private boolean last;
	/** -1 no block open, 0 stored (stored holds the bytes left), 1 Huffman. */
	private int blockType = -1;
	private int stored;
	private short[][] lit;
	private short[][] dist;

	CompressedInputStream(InputStream in) {
		this.in = in;
	}

	/** Bytes read from the underlying stream. */
	int getCount() {
		return count;
	}

	public int read() throws IOException {
		while (readPos == written) {
			if (!step()) {
				return -1;
			}
		}
		return window[readPos++ & 32767] & 0xff;
	}

	public void close() throws IOException {
		in.close();
	}

	private int bit(int n) throws IOException {
		while (bitCount < n) {
			int b = in.read();
			if (b == -1) {
				throw new IOException("zlib: end of stream");
			}
			count++;
			bits |= b << bitCount;
			bitCount += 8;
		}
		int v = bits & ((1 << n) - 1);
		bits >>>= n;
		bitCount -= n;
		return v;
	}

	private void put(int b) {
		if (written - readPos == 32768) {
			readPos++;
		}
		window[written++ & 32767] = (byte) b;
	}

	/** Decodes one symbol (or opens a block); false at the end of the stream. */
	private boolean step() throws IOException {
		if (!started) {
			started = true;
			bit(16);
		}
		if (blockType == -1) {
			if (last) {
				return false;
			}
			last = bit(1) == 1;
			int type = bit(2);
			if (type == 0) {
				bits = 0;
				bitCount = 0;
				stored = bit(16);
				bit(16);
				blockType = 0;
			} else if (type == 1) {
				int[] lengths = new int[320];
				for (int i = 0; i < 288; i++) {
					lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
				}
				for (int i = 288; i < 320; i++) {
					lengths[i] = 5;
				}
				tables(lengths, 288, 32);
			} else if (type == 2) {
				int nlit = bit(5) + 257, ndist = bit(5) + 1, ncode = bit(4) + 4;
				int[] lengths = new int[19];
				for (int i = 0; i < ncode; i++) {
					lengths[ORDER[i]] = bit(3);
				}
				short[][] code = table(lengths, 0, 19);
				lengths = new int[nlit + ndist];
				for (int i = 0; i < nlit + ndist;) {
					int sym = decode(code);
					if (sym < 16) {
						lengths[i++] = sym;
					} else {
						int repeat = sym == 16 ? 3 + bit(2) : sym == 17 ? 3 + bit(3) : 11 + bit(7);
						int value = sym == 16 ? lengths[i - 1] : 0;
						while (repeat-- > 0) {
							lengths[i++] = value;
						}
					}
				}
				tables(lengths, nlit, ndist);
			} else {
				throw new IOException("zlib: bad block");
			}
			return true;
		}
		if (blockType == 0) {
			if (stored-- == 0) {
				blockType = -1;
			} else {
				put(bit(8));
			}
			return true;
		}
		int sym = decode(lit);
		if (sym < 256) {
			put(sym);
		} else if (sym == 256) {
			blockType = -1;
		} else {
			sym -= 257;
			int length = LEN_BASE[sym] + bit(LEN_EXTRA[sym]);
			int d = decode(dist);
			int back = DIST_BASE[d] + bit(DIST_EXTRA[d]);
			while (length-- > 0) {
				put(window[(written - back) & 32767]);
			}
		}
		return true;
	}

	private void tables(int[] lengths, int nlit, int ndist) {
		lit = table(lengths, 0, nlit);
		dist = table(lengths, nlit, ndist);
		blockType = 1;
	}

	/** Canonical Huffman table: {count of codes per length, symbols in code order}. */
	private static short[][] table(int[] lengths, int off, int n) {
		short[] counts = new short[16];
		short[] symbols = new short[n];
		for (int i = 0; i < n; i++) {
			counts[lengths[off + i]]++;
		}
		counts[0] = 0;
		short[] offs = new short[16];
		for (int i = 1; i < 15; i++) {
			offs[i + 1] = (short) (offs[i] + counts[i]);
		}
		for (int i = 0; i < n; i++) {
			if (lengths[off + i] != 0) {
				symbols[offs[lengths[off + i]]++] = (short) i;
			}
		}
		return new short[][] { counts, symbols };
	}

	private int decode(short[][] h) throws IOException {
		int code = 0, first = 0, index = 0;
		for (int len = 1; len < 16; len++) {
			code |= bit(1);
			int c = h[0][len];
			if (code - c < first) {
				return h[1][index + (code - first)];
			}
			index += c;
			first = (first + c) << 1;
			code <<= 1;
		}
		throw new IOException("zlib: bad code");
	}
}
