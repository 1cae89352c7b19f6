package unnamed;

/**
 * MD5 message digest (RFC 1321); CLDC has no MessageDigest. Used by the handshake reply
 * (AppController.buildHandshakeResponse) and by DIGEST-MD5 (SaslAuthenticator).
 */
public final class Md5Digest {
	private static final int[] S = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };
	private static final int[] T = new int[64];
	private final int[] state = new int[4];
	private final byte[] block = new byte[64];
	private long count;

	static {
		for (int i = 0; i < 64; i++) {
			T[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
		}
	}

	public Md5Digest() {
		reset();
	}

	/** The form AppController calls. */
	public Md5Digest(boolean a, boolean b, boolean c, boolean d, boolean e) {
		this();
	}

	public void reset() {
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
		count = 0;
	}

	public void update(byte[] data) {
		if (data != null) {
			update(data, 0, data.length);
		}
	}

	public void update(byte[] data, int off, int len) {
		for (int i = 0; i < len; i++) {
			block[(int) (count & 63)] = data[off + i];
			count++;
			if ((count & 63) == 0) {
				transform();
			}
		}
	}

	/** Writes the 16-byte digest to out at off and resets; returns 16. */
	public int digest(byte[] out, int off) {
		long bits = count << 3;
		update(new byte[] { (byte) 0x80 }, 0, 1);
		while ((count & 63) != 56) {
			update(new byte[1], 0, 1);
		}
		for (int i = 0; i < 8; i++) {
			update(new byte[] { (byte) (bits >>> (8 * i)) }, 0, 1);
		}
		for (int i = 0; i < 16; i++) {
			out[off + i] = (byte) (state[i >> 2] >>> (8 * (i & 3)));
		}
		reset();
		return 16;
	}

	/** The digest of data, as 16 bytes. */
	public static byte[] md5(byte[] data) {
		Md5Digest d = new Md5Digest();
		d.update(data);
		byte[] out = new byte[16];
		d.digest(out, 0);
		return out;
	}

	private void transform() {
		int[] x = new int[16];
		for (int i = 0; i < 16; i++) {
			x[i] = (block[i * 4] & 0xff) | (block[i * 4 + 1] & 0xff) << 8 | (block[i * 4 + 2] & 0xff) << 16 | (block[i * 4 + 3] & 0xff) << 24;
		}
		int a = state[0], b = state[1], c = state[2], d = state[3];
		for (int i = 0; i < 64; i++) {
			int f, g;
			if (i < 16) {
				f = (b & c) | (~b & d);
				g = i;
			} else if (i < 32) {
				f = (d & b) | (~d & c);
				g = (5 * i + 1) & 15;
			} else if (i < 48) {
				f = b ^ c ^ d;
				g = (3 * i + 5) & 15;
			} else {
				f = c ^ (b | ~d);
				g = (7 * i) & 15;
			}
			int t = d;
			d = c;
			c = b;
			int sum = a + f + T[i] + x[g];
			int s = S[(i >> 4) * 4 + (i & 3)];
			b = b + (sum << s | sum >>> (32 - s));
			a = t;
		}
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}
}
