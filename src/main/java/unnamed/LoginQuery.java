/*
 * Builds and reads the jabber:iq:auth query used to log in. The parsing constructor fills account
 * fields from the child elements of a received query, while toXml writes the set fields back as
 * child elements in a fixed order. The password is encoded first: it is padded to a multiple of
 * eight characters, and the cipher is keyed with four characters each of sessionId and username.
 * The eight-byte blocks are chained by XOR with the previous ciphertext, starting from zeros, and
 * the result goes through Codec.encode. sessionId and username must therefore be set before toXml
 * runs with a password.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class LoginQuery extends Stanza {

	public String username;

	public String password;

	public String number;

	private String resource;

	private String loginName;

	private String imPort;

	private String imTransport;

	public String authentication;

	private String proxyName;
	private String proxyPort;

	private boolean callForwarding = false;
	public String accountType;
	
	public String license;
	public String imei;
	public String product;
	public String version;
	public String device;
	public String addon;
	public String cversion;
	public String instCode;
	public String checksum;
	public String key;

	/**
	 * Four of its characters start the password key; see encodePassword.
	 */
	public String sessionId;
	
	public LoginQuery() {

	}

	// event types: 64 start tag, 16 end tag, 128 text
	public LoginQuery(XmlReader parser) throws Exception {
		ParseEvent event;

		parser.expect(64, "jabber:iq:auth", "query");
		// The loop ends once matches reports the closing query tag, which expect then requires.
		while (!parser.matches(16, "jabber:iq:auth", "query")) {
			// Unknown elements are read past one event at a time. A known element followed by
			// anything but text, such as an empty element, gets "". Fields with no matching
			// element stay null.
			event = parser.readNext();
			if (event.type == 64) {
				if (event.getName().equals("username")) {
					event = parser.readNext();
					if (event.type == 128) {
						username = event.text;
					} else {
						username = "";
					}
				} else if (event.getName().equals("password")) {
					event = parser.readNext();
					if (event.type == 128) {
						password = event.text;
					} else {
						password = "";
					}
				} else if (event.getName().equals("number")) {
					event = parser.readNext();
					if (event.type == 128) {
						number = event.text;
					} else {
						number = "";
					}
				} else if (event.getName().equals("resource")) {
					event = parser.readNext();
					if (event.type == 128) {
						resource = event.text;
					} else {
						resource = "";
					}
				} else if (event.getName().equals("login_name")) {
					event = parser.readNext();
					if (event.type == 128) {
						loginName = event.text;
					} else {
						loginName = "";
					}
				} else if (event.getName().equals("im_port")) {
					event = parser.readNext();
					if (event.type == 128) {
						imPort = event.text;
					} else {
						imPort = "";
					}
				} else if (event.getName().equals("im_transport")) {
					event = parser.readNext();
					if (event.type == 128) {
						imTransport = event.text;
					} else {
						imTransport = "";
					}
				} else if (event.getName().equals("authentication")) {
					event = parser.readNext();
					if (event.type == 128) {
						authentication = event.text;
					} else {
						authentication = "";
					}
				}

			}

		}
		parser.expect(16, "jabber:iq:auth", "query");
	}

	/**
	 * XORs the first left.length bytes into a new eight-byte array; both blocks passed in here are
	 * eight bytes long.
	 */
	private static byte[] xorBlocks(byte[] left, byte[] right) {
		byte[] result = new byte[8];

		for (int i = 0; i < left.length; i++) {
			result[i] = (byte) (left[i] ^ right[i]);
		}
		return result;
	}

	// The text is read and written as ISO-8859-1, one char per byte, so that the padding and the
	// eight-char blocks count bytes also where the input holds multi-byte characters.
	private byte[] encryptBlocks(byte[] key, byte[] input) throws IOException {
		String plain = new String(input, "ISO-8859-1");
		int paddingNm;
		// Pads with NULs to a multiple of eight, so e.g. a 13-byte input gains 3 and yields two
		// blocks and 16 output bytes; an already padded password gains none.
		if ((paddingNm = plain.length() % 8) != 0) {
			for (int i = 0; i < 8 - paddingNm; i++) {
				plain = plain + '\0';
			}
		}

		BlockCipher blockCipher = new BlockCipher(key);
		byte[] encryptedBlock = new byte[8];
		byte[] previousBlock = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

		byte[] all = new byte[plain.length()];
		int resultPos = 0;
		// Each plain block is XORed with the previous ciphertext, zeros for the first, before
		// encryption. previousBlock shares the encryptedBlock array, so each result is copied into
		// all before the next block overwrites it.
		for (int i = 0; i < plain.length() / 8; i++) {
			String plainBlock = plain.substring(8 * i, 8 * i + 8);
			byte[] byteBlock = xorBlocks(plainBlock.getBytes("ISO-8859-1"),
					previousBlock);
			blockCipher.processBlock(byteBlock, 0, encryptedBlock, 0);
			previousBlock = encryptedBlock;

			for (int j = 0; j < encryptedBlock.length; j++) {
				all[resultPos++] = encryptedBlock[j];
			}
		}
		return all;
	}

	private String encodePassword() {
		String encodedPassword = "";

		try {
			int paddingNm;
			// Pads the password field itself, so after this call it keeps its trailing NULs; e.g.
			// "abcdef" (6) gains two and becomes one eight-character block.
			if ((paddingNm = password.length() % 8) != 0) {
				for (int i = 0; i < 8 - paddingNm; i++) {
					password = password + '\0';
				}
			}

			// The key takes four characters of each: a shorter user name or a missing session id
			// sends an empty password, which the server refuses.
			byte[] key = (sessionId.substring(0, 4) + username.substring(0, 4))
					.getBytes();
			byte[] encryptedPassword = encryptBlocks(key, password.getBytes());
			// Codec.encode turns the cipher bytes into the element text.
			encodedPassword = Codec.encode(encryptedPassword);

		} catch (Exception e) {
		}
		return encodedPassword;
	}

	/**
	 * Returns the query as a string, or null if writing fails. A field that is null is left out.
	 * An empty field is written as an element with no text, e.g. license "" gives a license
	 * element with nothing inside, since closeStartTag and writeText are skipped.
	 */
	public final String toXml() {
		ByteArrayOutputStream bos = null;
		OutputStreamWriter writer = null;
		XmlWriter parser = null;
		String result = null;
		
		try {
			bos = new ByteArrayOutputStream();
			writer = new OutputStreamWriter(bos);
			parser = new XmlWriter(writer);
			// Opens the root in the jabber:iq:auth namespace; each child below is written and
			// closed before the final endElement closes it.
			parser.startNamespacedElement("jabber:iq:auth", "query");
			parser.closeStartTag();
			
			if (license != null) {
				parser.startLocalElement("license");
				if (!license.equals("")) {
					parser.closeStartTag();
					parser.writeText(license);
				}
				parser.endElement();
			}
			
			if (imei != null) {
				parser.startLocalElement("imei");
				if (!imei.equals("")) {
					parser.closeStartTag();
					parser.writeText(imei);
				}
				parser.endElement();
			}
			
			if (product != null) {
				parser.startLocalElement("product");
				if (!product.equals("")) {
					parser.closeStartTag();
					parser.writeText(product);
				}
				parser.endElement();
			}
			
			if (version != null) {
				parser.startLocalElement("version");
				if (!version.equals("")) {
					parser.closeStartTag();
					parser.writeText(version);
				}
				parser.endElement();
			}
			
			if (device != null) {
				parser.startLocalElement("device");
				if (!device.equals("")) {
					parser.closeStartTag();
					parser.writeText(device);
				}
				parser.endElement();
			}
			
			if (addon != null) {
				parser.startLocalElement("addon");
				if (!addon.equals("")) {
					parser.closeStartTag();
					parser.writeText(addon);
				}
				parser.endElement();
			}
			
			if (cversion != null) {
				parser.startLocalElement("cversion");
				if (!cversion.equals("")) {
					parser.closeStartTag();
					parser.writeText(cversion);
				}
				parser.endElement();
			}
			
			if (instCode != null) {
				parser.startLocalElement("instcode");
				if (!instCode.equals("")) {
					parser.closeStartTag();
					parser.writeText(instCode);
				}
				parser.endElement();
			}			
			
			if (checksum != null) {
				parser.startLocalElement("checksum");
				if (!checksum.equals("")) {
					parser.closeStartTag();
					parser.writeText(checksum);
				}
				parser.endElement();
			}			
			
			if (key != null) {
				parser.startLocalElement("key");
				if (!key.equals("")) {
					parser.closeStartTag();
					parser.writeText(key);
				}
				parser.endElement();
			}										
			
			
			if (username != null) {
				parser.startLocalElement("username");
				if (!username.equals("")) {
					parser.closeStartTag();
					parser.writeText(username);
				}
				parser.endElement();
			}
			if (password != null) {
				parser.startLocalElement("password");
				if (!password.equals("")) {
					// The ver attribute must be written before closeStartTag ends the start tag;
					// the empty check reads the password before encodePassword pads it.
					parser.writeAttribute("ver", "2");
					parser.closeStartTag();
					parser.writeText(encodePassword());
				}
				parser.endElement();
			}
			if (number != null) {
				parser.startLocalElement("number");
				if (!number.equals("")) {
					parser.closeStartTag();
					parser.writeText(number);
				}
				parser.endElement();
			}
			if (accountType != null) {
				parser.startLocalElement("account_type");
				if (!accountType.equals("")) {
					parser.closeStartTag();
					parser.writeText(accountType);
				}
				parser.endElement();
			}
			if (resource != null) {
				parser.startLocalElement("resource");
				if (!resource.equals("")) {
					parser.closeStartTag();
					parser.writeText(resource);
				}
				parser.endElement();
			}
			if (loginName != null) {
				parser.startLocalElement("login_name");
				if (!loginName.equals("")) {
					parser.closeStartTag();
					parser.writeText(loginName);
				}
				parser.endElement();
			}
			// An im_port of "0" is left out, like a null one.
			if (imPort != null && !imPort.equals("0")) {
				parser.startLocalElement("im_port");
				if (!imPort.equals("")) {
					parser.closeStartTag();
					parser.writeText(imPort);
				}
				parser.endElement();
			}
			
			if (imTransport != null) {
				parser.startLocalElement("im_transport");
				if (!imTransport.equals("")) {
					parser.closeStartTag();
					parser.writeText(imTransport);
				}
				
				parser.endElement();				
				// Proxy name and port follow only for the http or https transport, and only when
				// non-empty.
				if(imTransport.equals("http") || imTransport.equals("https")) {
					if (proxyName != null && !proxyName.equals("")) {
						parser.startLocalElement("proxy_name");
						if (!proxyName.equals("")) {
							parser.closeStartTag();
							parser.writeText(proxyName);
						}
						parser.endElement();
					}
					if (proxyPort != null && !proxyPort.equals("")) {
						parser.startLocalElement("proxy_port");
						if (!proxyPort.equals("")) {
							parser.closeStartTag();
							parser.writeText(proxyPort);
						}
						parser.endElement();
					}					
				}				
			}
			
			if (callForwarding) {
				parser.startLocalElement("call_forwarding");
				parser.endElement();
			}

			
			parser.endElement();
			// The text is taken after the root is closed; an IOException anywhere skips this and
			// leaves result null.
			result = bos.toString();
			bos.close();
		} catch (IOException e) {
		}
		return result;
	}

	public final int getType() {
		return 1;
	}

}
