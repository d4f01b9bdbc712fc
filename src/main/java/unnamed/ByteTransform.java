/*
 * Computes an MD5 digest a piece at a time. update feeds bytes into the context's 64-byte buffer
 * and runs transform on each full block. digest pads a copy of the context and reads the four
 * state words out. Because digest works on a copy, more data can still be added afterwards, and
 * digest can be called again for the longer input.
 */
package unnamed;

/**
 * MD5 message digest (RFC 1321) over the state held in an Md5Context.
 * The context's count is the number of bytes hashed so far.
 */
public final class ByteTransform {

	private Md5Context ctx;

	/** Starts a fresh digest when context is null, else continues from a copy of it. */
	public ByteTransform(Md5Context context) {
		ctx = (context == null) ? new Md5Context() : new Md5Context(context);
	}

	public void update(byte[] data) {
		update(ctx, data, 0, data.length);
	}

	/** Returns the 16-byte digest of everything given so far (the running state is kept). */
	public byte[] digest() {
		Md5Context fin = new Md5Context(ctx);
		// The message length in bits, which MD5 appends after the padding; count is in bytes, so
		// shifting left by 3 multiplies it by 8.
		long bits = fin.count << 3;
		int index = (int) (fin.count & 0x3f);
		// Pads so that the 8-byte length ends exactly on a block boundary. With 3 bytes hashed,
		// index is 3 and padLen 53, giving 3+53+8 = 64. With 60 bytes, index is 60 and padLen
		// 120-60 = 60, giving 60+60+8 = 128.
		int padLen = (index < 56) ? (56 - index) : (120 - index);
		byte[] pad = new byte[padLen + 8];
		pad[0] = (byte) 0x80;
		for (int i = 0; i < 8; i++) {
			// The bit length is written little-endian, lowest byte first.
			pad[padLen + i] = (byte) (bits >>> (8 * i));
		}
		update(fin, pad, 0, pad.length);
		byte[] out = new byte[16];
		// Each state word is written little-endian, so the 16 bytes run from word 0's low byte to
		// word 3's high byte.
		for (int i = 0; i < 4; i++) {
			int s = fin.state[i];
			out[4 * i] = (byte) s;
			out[4 * i + 1] = (byte) (s >>> 8);
			out[4 * i + 2] = (byte) (s >>> 16);
			out[4 * i + 3] = (byte) (s >>> 24);
		}
		return out;
	}

	public static String toHex(byte[] data) {
		String digits = "0123456789abcdef";
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// Masking after the shift drops the sign extension: byte 0xAB is negative and shifts
			// to 0xFFFFFFFA, and & 0x0f then gives 10, which is 'a'.
			sb.append(digits.charAt((data[i] >> 4) & 0x0f));
			sb.append(digits.charAt(data[i] & 0x0f));
		}
		return sb.toString();
	}

	private static void update(Md5Context c, byte[] data, int off, int len) {
		// The bytes already waiting in the buffer number count mod 64, so new input carries on
		// where the last call stopped.
		int index = (int) (c.count & 0x3f);
		c.count += len;
		for (int i = 0; i < len; i++) {
			c.buffer[index++] = data[off + i];
			if (index == 64) {
				transform(c.state, c.buffer);
				index = 0;
			}
		}
	}

	private static final int[] S = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };

	private static final int[] T = {
			0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee,
			0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
			0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be,
			0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
			0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa,
			0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
			0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed,
			0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
			0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c,
			0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
			0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05,
			0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
			0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039,
			0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
			0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1,
			0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391 };

	private static void transform(int[] state, byte[] block) {
		int[] x = new int[16];
		for (int i = 0; i < 16; i++) {
			// Builds sixteen little-endian 32-bit words from the 64-byte block; & 0xff stops
			// negative bytes from spreading sign bits.
			x[i] = (block[4 * i] & 0xff) | ((block[4 * i + 1] & 0xff) << 8)
					| ((block[4 * i + 2] & 0xff) << 16) | ((block[4 * i + 3] & 0xff) << 24);
		}
		int a = state[0], b = state[1], c = state[2], d = state[3];
		for (int i = 0; i < 64; i++) {
			int f, g;
			// Each group of 16 steps uses its own mixing function and word order; for example, in
			// round 1, step 16 reads word (5*16+1)&15 = 1.
			int round = i >> 4;
			if (round == 0) {
				f = (b & c) | (~b & d);
				g = i;
			} else if (round == 1) {
				f = (b & d) | (c & ~d);
				g = (5 * i + 1) & 15;
			} else if (round == 2) {
				f = b ^ c ^ d;
				g = (3 * i + 5) & 15;
			} else {
				f = c ^ (b | ~d);
				g = (7 * i) & 15;
			}
			// The shift amount cycles through four values per round, picked by the round and the
			// step's low two bits.
			int s = S[(round << 2) | (i & 3)];
			int tmp = a + f + x[g] + T[i];
			a = d;
			d = c;
			c = b;
			// Rotates left by s, using the unsigned >>> so that no sign bits come in.
			b = b + ((tmp << s) | (tmp >>> (32 - s)));
		}
		// Adding into the previous state chains this block onto all the earlier ones.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}
}
