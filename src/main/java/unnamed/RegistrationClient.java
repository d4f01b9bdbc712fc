/*
 * Builds licence registration requests, queues them, and sends each one as an HTTP GET from a
 * worker thread started in the constructor. requestRegistration derives an installation code,
 * assembles the query string and wakes the worker. sendRequest tries each server up to three times
 * and switches server once. It then extracts and decodes the reply and passes the result codes and
 * update details to the listener. instCode is static and is read by decodeString, so a request has
 * to be queued before any reply is decoded.
 */
package unnamed;

import core.IMLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * RegistrationClient.java - verwaltet die Client Kommunikation
 */
public final class RegistrationClient implements Runnable {
    /**
     * Server endpoint used for every request; set by chooseServerUrl and flipped once when the
     * fallback is taken.
     */
    private String url;
    /**
     * Installation code of the latest request, also used as part of the reply decoding key.
     */
    public static String instCode;
    /**
     * Once set it stays set for this client, so only the first failing request ever gets a server
     * switch.
     */
    private boolean usedFallback;
    /**
     * Queue of pending query strings, guarded by this object's monitor; requestRegistration fills
     * it and run drains it in arrival order.
     */
    private Vector requests = new Vector();
    /**
     * The worker loop runs while this is false, and returns if it finds it set after a wait.
     */
    private volatile boolean running = false;
    /**
     * Must be set before a reply arrives, because sendRequest calls it without a null check.
     */
    public ResultListener listener = null;
    /**
     * True when a reply was partly read before the last failed attempt; the partial text is then
     * parsed instead of being reported as an error.
     */
    private boolean isPartialData = false;

    /**
     * Set by any IO failure while sending; nothing here clears it.
     */
    public static boolean networkError;

    /**
     * The worker thread starts first and blocks until a request is queued; the server is then
     * picked.
     */
    public RegistrationClient() {
        Thread thread = new Thread(this);
        thread.start();
        chooseServerUrl();
    }

    /**
     * When the IMEI is null or empty, the generated code of 16 random digits is sent as both
     * instCode and imei. An empty licence key produces a default request that carries the
     * checksum, an empty key and the stored login as the addon. Any other key is sent as
     * licenceCode, and that also tells sendRequest to skip decoding the reply.
     */
    public synchronized void requestRegistration(String version,
            String product, String device, String imeiWithoutCsLk,
            String licenceKey, String connectVersion) {

        RegistrationClient.instCode = imeiOrRandom(imeiWithoutCsLk);
        if (imeiWithoutCsLk == null || imeiWithoutCsLk.length() == 0) {
            imeiWithoutCsLk = RegistrationClient.instCode;
        }

        String temp = "instCode=" + RegistrationClient.instCode + "&product="
                + product + "&version=" + version + "&device=" + device
                + "&imei=" + imeiWithoutCsLk + "&cversion=" + connectVersion;

        if ("".equals(licenceKey)) { // -> default key licence request

            String addon = "";
            SettingsStore settingsStore2 = SettingsStore.getInstance();
            Hashtable settings = settingsStore2.loadSettings('K');
            // The login kept in the settings group 'K' travels as the addon parameter.
            addon = (String) settings.get("login");

            String checkSum = computeChecksum(RegistrationClient.instCode);
            String key = "";
            temp = temp + "&checksum=" + checkSum + "&key=" + key + "&addon="
                    + addon;

        } else { // licence key has been passed

            temp = temp + "&licenceCode=" + licenceKey;
        }
        requests.addElement(temp);
        // Called while holding the method's lock, so it wakes the worker that is waiting in run.
        notify();
    }

    /**
     * The wait sits inside a loop, so a wakeup with an empty queue simply waits again. The network
     * call runs outside the lock, so new requests can be queued while one is being sent.
     */
    public final void run() {
        while (!running) {
            String temp = null;
            synchronized (this) {
                while (requests.size() == 0) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                    if (running) {
                        return;
                    }
                }
                temp = (String) requests.elementAt(0);
                requests.removeElementAt(0);
            }
            sendRequest(temp);
        }
    }

    /**
     * Picks one of the two registration servers at random, or switches to
     * the other one once the fallback is in use.
     */
    private void chooseServerUrl() {
        Random random;
        if (!usedFallback) {
            random = new Random(System.currentTimeMillis());
            // nextInt may be negative, so the remainder is -1, 0 or 1; any nonzero result picks
            // the first server.
            if (random.nextInt() % 2 != 0) {
                url = "http://reg1.example:8080/regServer/wmlregistration";
            } else {
                url = "http://reg2.example/regServer/wmlregistration";
            }

        } else {
            // In fallback mode the URL flips: the second server becomes the first, and anything
            // else, including null, becomes the second.
            if (url != null
                    && url.equals("http://reg2.example/regServer/wmlregistration")) {
                url = "http://reg1.example:8080/regServer/wmlregistration";
            } else {
                url = "http://reg2.example/regServer/wmlregistration";
            }
        }
    }

    private static boolean isSkipChar(char character) {
        // The skip list is empty, so every character counts as content.
        char[] skipChars = new char[] {};
        for (int i = 0; i < skipChars.length; i++) {
            if (character == skipChars[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text from the first non-skipped character after the start marker up to the end
     * marker. If no character follows the start marker, the whole response comes back unchanged. A
     * missing marker throws a plain Exception, which sendRequest handles without retrying.
     */
    private String extractBody(String wholeResponse) throws Exception {
        String extractedContent = wholeResponse;
        String startPseudostring = "";
        String endPseudostring = "";

        int start = wholeResponse.indexOf(startPseudostring);
        int end = wholeResponse.indexOf(endPseudostring);

        if (start == -1 || end == -1) {
            throw new Exception("BAD SERVER RESPONSE");
        }

        for (int i = start + startPseudostring.length(); i < extractedContent
                .length(); i++) {
            if (!isSkipChar(extractedContent.charAt(i))) {
                extractedContent = extractedContent.substring(i, end);
                break;
            }
        }

        return extractedContent;
    }

    /**
     * IO failures, including a non-200 status, are retried up to three times on the same server.
     * Any other exception stops the attempts on that server at once. The first failure of this
     * client switches server and grants three fresh tries. For example, three IO failures on the
     * first server lead to a switch; three more failures on the second server report the last
     * message to the listener with level 0.
     */
    private void sendRequest(String data) {
        String response = "";
        InputStream iStrm = null;
        HttpConnection httpConn = null;
        boolean error = false;
        String err = "";
        boolean decodeNeeded = false;
        int retries = 3;
        isPartialData = false;
        // Replies to licence-code requests skip the later string decoding step.
        if (data.indexOf("licenceCode") == -1) {
            decodeNeeded = true;
        }

        while (retries > 0) {
            try {
                String url2 = url + "?" + data;
                // The third argument asks the connection to throw an exception on timeouts.
                httpConn = (HttpConnection) Connector.open(url2,
                        Connector.READ_WRITE, true);
                httpConn.setRequestMethod(HttpConnection.GET);
                int status = httpConn.getResponseCode();

                if (status == HttpConnection.HTTP_OK) {
                    iStrm = ((InputConnection) httpConn).openInputStream();
                } else {
                    throw new IOException("HTTP response code: " + status
                            + ", " + httpConn.getResponseMessage());
                }

                int ch;
                while ((ch = iStrm.read()) != -1) {
                    // Each byte is appended as one char. The response text is not cleared between
                    // attempts, so anything read before a failure is kept.
                    response = response + (char) ch;
                }

                response = extractBody(response);

                ResponseDecoder rd = new ResponseDecoder();
                byte[] bytes = response.getBytes();
                // The extracted body is passed through ResponseDecoder as platform-default bytes.
                response = rd.decode(bytes);
                // Zero retries ends the loop after a successful attempt.
                retries = 0; // finish off the loop
                iStrm.close();
                httpConn.close();
            } catch (SecurityException ex) {

                // A SecurityException, for example a refused network permission, shows an error
                // form whose single command calls quit. The send then ends without notifying the
                // listener.
                String netError = Strings.get(71);
                Form form = new Form("Error");
                Command createTrialLicCmd = new Command(Strings.get(10),
                        Command.SCREEN, 100);
                form.append(netError);
                form.addCommand(createTrialLicCmd);
                form.setCommandListener(new CommandListener() {
                    public void commandAction(Command cmd, Displayable d) {
                        IMLoader.getInstance().quit(false);
                    }
                });
                IMLoader.setScreen(form);
                return;

            } catch (IOException ex) {
                networkError = true;
                retries--;
                // After the last retry, text that was already read marks the data as partial, so
                // parsing continues instead of reporting an error.
                if (retries <= 0) {
                    error = true;
                    if (!response.equals("")) {
                        isPartialData = true;
                        retries = 0;
                    }
                    err = ex.getMessage();
                }
                if (iStrm != null) {
                    try {
                        iStrm.close();
                    } catch (IOException ex2) {
                    }
                }
                if (httpConn != null) {
                    try {
                        httpConn.close();
                    } catch (IOException ex3) {
                    }
                }
            } catch (Exception ex) {
                // Any other exception, including the bad-response one from extractBody, ends the
                // attempts on this server immediately.
                error = true;
                err = ex.getMessage();
                if (iStrm != null) {
                    try {
                        iStrm.close();
                    } catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                }
                if (httpConn != null) {
                    try {
                        httpConn.close();
                    } catch (IOException ex3) {
                        ex3.printStackTrace();
                    }
                }
                retries = 0;

            }

            // Taken at most once per client. Clearing error lets a success on the other server
            // count, and retries restart at three.
            if (error && !usedFallback) {
                usedFallback = true;
                error = false;
                retries = 3;
                chooseServerUrl();
            }
        }

        if (error && !isPartialData) {
            if ((err != null) && (err.equals("BAD SERVER RESPONSE"))) {

            }
            // Level 0 with a message reports a failure; the stream is not parsed further.
            listener.reportRegistration(0, err);
            return;
        }

        if ("".equals(response)) {
            // The INCOMPLET_DATA codes report incomplete data with level 0, and their suffix tells
            // which step failed.
            listener.reportRegistration(0, "INCOMPLET_DATA_1");
            return;
        }

        String startMarker = "";
        String endMarker = "";
        int startIndex = response.indexOf(startMarker);
        int endIndex = response.indexOf(endMarker);

        if (startIndex == -1 || endIndex == -1) {
            listener.reportRegistration(0, "INCOMPLET_DATA_2");
        }

        // skip the fixed-length start and end markers
        response = response.substring(startIndex + 7, endIndex - 2);

        // Default-key replies are decoded unless they already contain the word "Registration".
        if (decodeNeeded && response.indexOf("Registration") == -1) {
            response = decodeString(response);
        }

        // Both handlers parse the same text, so the result code is reported before any update
        // notice.
        handleResultCodes(response);

        handleUpdateInfo(response);

    }

    /**
     * All three fields must be present, otherwise INCOMPLET_DATA_3 is reported. Error 0 with key 0
     * continues, and error 0 with any other key accepts and launches. A nonzero error is parsed as
     * the level; for example "Error Code: 3\r" gives reportRegistration(3, ""). A non-numeric code
     * makes Integer.valueOf throw on the worker thread.
     */
    private void handleResultCodes(String response) {
        String errorString = "Error Code: ";
        String keyString = "Registration Key: ";
        String temp = "Digest: ";
        String err = extractValue(response, errorString);
        String key = extractValue(response, keyString);
        String digest = extractValue(response, temp);

        if ("".equals(err) || "".equals(key) || "".equals(digest)) {
            listener.reportRegistration(0, "INCOMPLET_DATA_3");
            return;
        }

        if (err.equals("0") && key.equals("0")) {
            listener.onContinue();
        } else {
            if (err.equals("0") && !key.equals("0")) { // key received, no error
                listener.acceptAndLaunch();
            } else {

                if (!err.equals("0")) { // its error
                    int iLevel = Integer.valueOf(err).intValue();
                    listener.reportRegistration(iLevel, "");
                }
            }
        }
    }

    /**
     * An update level that isn't a number leaves the level at 0. The listener is notified only
     * when an update version is present, and it then also receives the level and the two other
     * extracted values.
     */
    private void handleUpdateInfo(String response) {
        String defaultString = "";
        String secondKey = "";
        String thirdKey = "";
        String version = "";
        int isMandatoryUpdate = 0;
        defaultString = "UPD level: ";
        secondKey = "";
        thirdKey = "";
        version = "UPD version: ";
        String strMandatoryUpd = extractValue(response, defaultString);
        String secondValue = extractValue(response, secondKey);
        String thirdValue = extractValue(response, thirdKey);
        String updateVersion = extractValue(response, version);
        if (strMandatoryUpd != null) {
            try {
                isMandatoryUpdate = Integer.parseInt(strMandatoryUpd);
            } catch (Exception ex) {
            }

        }

        if ((updateVersion != null) && !updateVersion.equals("")) {
            listener.showTrialReminder(updateVersion, isMandatoryUpdate,
                    thirdValue, secondValue);
        }
    }

    /**
     * Returns the text following the identifier up to the next carriage
     * return, or an empty string if the identifier is absent.
     */
    private static String extractValue(String string, String identifier) {
        String markup = identifier;
        String content = "";
        int index = string.indexOf(markup);


        // For "Digest: ab12\r\n" and the identifier "Digest: ", the result is "ab12". Without a
        // carriage return, the rest of the string is taken.
        if (index != -1) {
            index = index + markup.length();
            while (index < string.length()) {
                char ch = string.charAt(index);
                if (ch == '\r') {
                    break;
                }
                content = content + ch;
                index++;
            }
        }
        return content;
    }

    /**
     * Computes the checksum sent with a default key licence request.
     */
    public static String computeChecksum(String instCodeString) {
        String csLk1 = "";
        long checkSumAsLong = 0;
        int csLk2val = 0;

        byte[] instCodeBytes = instCodeString.getBytes();
        byte[] csLk1Bytes = csLk1.getBytes();

        for (int i = 0; i < 5; i++) {
            csLk2val += csLk1Bytes[i];
        }

        // Sums the first 13 bytes of the code and multiplies the sum by the product of bytes 13 to
        // 15. It then XORs that with byte 1 plus byte 7, shifts left by one and ORs in byte 5, so
        // the code needs at least 16 bytes. The random code from imeiOrRandom has exactly 16
        // digits.
        for (int i = 0; i < 13; i++) {
            checkSumAsLong += instCodeBytes[i];
        }

        long iTmp = checkSumAsLong
                * (instCodeBytes[13] * instCodeBytes[14] * instCodeBytes[15]);
        long iTmp2 = instCodeBytes[1] + instCodeBytes[7];
        checkSumAsLong = (iTmp ^ iTmp2) << 1 | instCodeBytes[5];
        long checkSumStrAsLong = checkSumAsLong
                + ((csLk2val) & csLk1Bytes[3] ^ csLk1Bytes[0]);

        String checkSumStr = new String(new Long(checkSumStrAsLong).toString());

        return checkSumStr;
    }

    /**
     * Each character is XORed with a six-entry key walked backwards and wrapping, so positions 0
     * to 6 use key entries 5, 4, 3, 2, 1, 0 and then 5 again.
     */
    private static String decodeString(String str) {
        char[] tempChars = new char[str.length()];

        char[] keyChars = new char[6];
        keyChars[0] = (char) (instCode.charAt(3) ^ "".charAt(4));
        keyChars[1] = (char) ("".charAt(3) | "".charAt(2));
        keyChars[2] = (char) ("".charAt(1) * 2);
        keyChars[4] = (char) ((("".charAt(0) & "".charAt(2))) * 2);
        keyChars[5] = (char) (keyChars[2] & 0X73);

        // Key entries 0 and 3 depend on characters 3 and 9 of instCode, so decoding only works for
        // replies to the latest request.
        keyChars[3] = (char) (keyChars[0] ^ RegistrationClient.instCode.charAt(9));

        char[] key = keyChars;
        int keyIndex = 5;
        for (int i = 0; i < str.length(); i++) {
            tempChars[i] = (char) (str.charAt(i) ^ key[keyIndex]);
            if (0 == keyIndex) {
                keyIndex = 5;
            } else {
                keyIndex--;
            }
        }

        return new String(tempChars);
    }

    private static String digitToString(byte bDigit) {
        String sDigit = "0";
        // Math.abs(-128) is 128, and casting that to byte gives -128 again, so that input falls to
        // the default "0".
        byte mbDigit = (byte) Math.abs(bDigit);
        switch (mbDigit) {
        case 0:
            sDigit = "0";
            break;
        case 1:
            sDigit = "1";
            break;
        case 2:
            sDigit = "2";
            break;
        case 3:
            sDigit = "3";
            break;
        case 4:
            sDigit = "4";
            break;
        case 5:
            sDigit = "5";
            break;
        case 6:
            sDigit = "6";
            break;
        case 7:
            sDigit = "7";
            break;
        case 8:
            sDigit = "8";
            break;
        case 9:
            sDigit = "9";
            break;
        case 10:
            sDigit = "";
            break;
        case 11:
            sDigit = "";
            break;
        case 12:
            sDigit = "";
            break;
        case 13:
            sDigit = "";
            break;
        case 14:
            sDigit = "";
            break;
        case 15:
            sDigit = "";
            break;
        default:
            sDigit = "0";
        }

        return sDigit;

    }

    /**
     * Turns each input byte into a value below 16 in magnitude, using the byte, its position and
     * its neighbours. Values 0 to 9 become that digit, and values 10 to 15 become their own case
     * strings in digitToString. For example, '5' (53) at position 0 starts as (53 + 0 + 4) % 16 =
     * 9, before mixing with the next byte.
     */
    private String hashString(String strToHash) {
        String strResult = "";
        String inp = strToHash;
        int inpLength = inp.length();
        byte bsBytes[] = inp.getBytes();
        int inpBytesLength = bsBytes.length;
        byte bFrev = 0;
        int p = 0;
        byte mem = 0;
        int loopLength;

        // The limit compares the character length, but the loop runs over bytes: 16 steps when
        // there are more than 16 characters, otherwise one step per byte.
        if (inpLength > byteLengthAfterHash) {
            loopLength = byteLengthAfterHash;
        } else {
            loopLength = inpBytesLength;
        }

        while (p < loopLength) {
            // The main step
            bFrev = (byte) ((bsBytes[p] + p + iAdditLength) % iMaxNumberToHash);

            if (p < loopLength - 1) {
                // Java's remainder keeps the sign, so negative bytes give values down to -15, and
                // digitToString takes their absolute value.
                bFrev = (byte) ((bsBytes[p + 1] | (bFrev * bMult)) % iMaxNumberToHash);
            }
            if (p > 4) {
                bFrev = (byte) ((bsBytes[p - 4] | (bFrev * 2)) % iMaxNumberToHash);
            }
            if (p > 8) {
                bFrev = (byte) ((bsBytes[p - 6] | (bFrev * 2)) % iMaxNumberToHash);
            }

            if (p == 0) {
                strResult += digitToString(bFrev);
                mem = bFrev;
            } else { // check if mem value is equals to part value

                if (bFrev != mem) {
                    strResult += digitToString(bFrev);
                    mem = bFrev;
                } else {
                    // A value equal to the previous one is shifted once by the position plus that
                    // value; for example, at position 3 with a previous value of 5 the result is
                    // (5 + 3 + 5) % 16 = 13.
                    bFrev = (byte) ((bFrev + p + mem) % iMaxNumberToHash);
                    strResult += digitToString(bFrev);
                    mem = bFrev;
                }

            }
            p++;
        }

        return strResult;
    }

    /**
     * Modulus for hashString's values.
     */
    private final static int iMaxNumberToHash = 16;

    /**
     * Maximum number of output characters from hashString.
     */
    private final static int byteLengthAfterHash = 16;

    private final static byte bMult = 3;

    private final static byte iAdditLength = 4;

    /**
     * Without an IMEI the result is 16 random decimal digits. With one, the IMEI is digested to
     * hex bytes, and each position is mixed with the neighbouring IMEI bytes and offset by its
     * position plus one. The result is digested again and shortened through hashString.
     */
    private String imeiOrRandom(String imeiWithoutCsLk) {
        int resultLengh = 16;
        String tempString;
        if (imeiWithoutCsLk == null || imeiWithoutCsLk.length() == 0) { // if its null or empty
            StringBuffer buffer = new StringBuffer();
            Random r = new Random();
            for (int i = 0; i < resultLengh; i++) {
                buffer.append((Math.abs(r.nextInt())) % 10);
            }
            tempString = buffer.toString();
        } else {

            byte[] keyArr = imeiWithoutCsLk.getBytes();
            byte[] hashByte = encryptBytes(imeiWithoutCsLk.getBytes());

            int loopSize = 0;
            // The loop covers the shorter of the IMEI bytes and the hex digest bytes.
            if (keyArr.length < hashByte.length) {
                loopSize = keyArr.length;
            } else {
                loopSize = hashByte.length;
            }
            for (int i = 0; i < loopSize; i++) {
                byte b1;
                int b;
                if (i < loopSize - 1) {
                    b1 = (byte) ((keyArr[i] ^ keyArr[i + 1]) % 127);
                    if (b1 != 0) {
                        hashByte[i] = (byte) ((keyArr[i] + i) & (b1));
                    }
                }
                if (i > 1) {
                    // From position 2 on, a nonzero mix with the previous byte overwrites the
                    // value set from the next byte.
                    b = (byte) (keyArr[i] ^ keyArr[i - 1]) % 127;
                    if (b != 0) {
                        hashByte[i] = (byte) ((keyArr[i] - i) | (b));
                    }
                }
                hashByte[i] = (byte) (hashByte[i] + i + 1);
            }

            byte[] finalByteArr = encryptBytes(hashByte);
            tempString = new String(finalByteArr);

            tempString = hashString(tempString);
        }

        return tempString;
    }

    /**
     * Returns the bytes of the hex form of the ByteTransform digest; any exception yields null.
     */
    private static byte[] encryptBytes(byte HashByte[]) {
        try {

            ByteTransform b = new ByteTransform(null);
            b.update(HashByte);
            byte[] resultArr = b.digest();

            return ByteTransform.toHex(resultArr).getBytes();

        } catch (Exception ex) {
        }
        return null;
    }

}
