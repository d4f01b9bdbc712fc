/*
 * Turns bytes into Base64 text, four characters for every three input bytes.
 */
package unnamed;

/** Base64 encoding (RFC 4648, standard alphabet, '=' padding). */
public final class Codec {

	static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static String encode(byte[] data) {
		StringBuffer sb = new StringBuffer((data.length + 2) / 3 * 4);
		// A short last group is padded: one byte 0x4D gives v = 0x4D0000, which produces 'T', 'Q',
		// '=', '='.
		for (int i = 0; i < data.length; i += 3) {
			int n = data.length - i;
			int v = (data[i] & 0xff) << 16;
			if (n > 1) {
				v |= (data[i + 1] & 0xff) << 8;
			}
			if (n > 2) {
				v |= data[i + 2] & 0xff;
			}
			sb.append(ALPHABET.charAt((v >> 18) & 0x3f));
			sb.append(ALPHABET.charAt((v >> 12) & 0x3f));
			sb.append(n > 1 ? ALPHABET.charAt((v >> 6) & 0x3f) : '=');
			sb.append(n > 2 ? ALPHABET.charAt(v & 0x3f) : '=');
		}
		return sb.toString();
	}
}
