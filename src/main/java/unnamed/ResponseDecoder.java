package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Base64 decoding (RFC 4648) of the registration server's response. Characters outside the
 * alphabet (line breaks, spaces) are skipped; decoding stops at the first '='.
 */
public final class ResponseDecoder {

	public String decode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 / 4);
		int bits = 0;
		int count = 0;
		for (int i = 0; i < data.length; i++) {
			char ch = (char) (data[i] & 0xff);
			if (ch == '=') {
				break;
			}
			int v = Codec.ALPHABET.indexOf(ch);
			if (v < 0) {
				continue;
			}
			// Each symbol adds 6 bits, and a byte is written once 8 are held, so every 4 symbols
			// yield 3 bytes.
			bits = (bits << 6) | v;
			count += 6;
			if (count >= 8) {
				count -= 8;
				out.write((bits >> count) & 0xff);
			}
		}
		return new String(out.toByteArray());
	}
}
