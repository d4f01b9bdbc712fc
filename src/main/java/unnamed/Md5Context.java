/*
 * Holds MD5 working state: a 64-byte buffer, four words starting at MD5's standard initial values,
 * and a count.
 */
package unnamed;

public final class Md5Context {

	public byte[] buffer = new byte[64];

	public int [] state;

	public long count = 0;

	public Md5Context() {
		state = new int[4];
		state[0] = 0x67452301; /* init state */
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
	}

	/** Create Context copy */
	public Md5Context(Md5Context context) {
		// Copies contents into the fresh arrays made by this(), so updating either context leaves
		// the other unchanged.
		this();
		for (int i = 0; i < buffer.length; ++i)
		{
			buffer[i] = context.buffer[i];
		}
		for (int i=0; i<state.length; ++i)
		{
			state[i] = context.state[i];
		}
		count = context.count;
	}

}
