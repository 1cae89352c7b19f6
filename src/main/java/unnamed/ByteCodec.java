package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Base64, as file chunks travel in XMPP in-band byte streams.
 */
public final class ByteCodec {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(byte[] data, int offset, int length) {
        StringBuffer out = new StringBuffer((length + 2) / 3 * 4);
        for (int i = offset; i < offset + length; i += 3) {
            int n = (data[i] & 0xff) << 16;
            int left = offset + length - i;
            if (left > 1) n |= (data[i + 1] & 0xff) << 8;
            if (left > 2) n |= data[i + 2] & 0xff;
            out.append(ALPHABET.charAt(n >> 18 & 63)).append(ALPHABET.charAt(n >> 12 & 63));
            out.append(left > 1 ? ALPHABET.charAt(n >> 6 & 63) : '=').append(left > 2 ? ALPHABET.charAt(n & 63) : '=');
        }
        return out.toString();
    }

    public static byte[] decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() * 3 / 4);
        int n = 0;
        int bits = 0;
        for (int i = 0; i < s.length(); i++) {
            int v = ALPHABET.indexOf(s.charAt(i));
            if (v < 0) {
                continue;
            }
            n = n << 6 | v;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write(n >> bits & 0xff);
            }
        }
        return out.toByteArray();
    }
}
