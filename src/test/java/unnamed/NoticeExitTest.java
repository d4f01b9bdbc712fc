/*
 * Refusing the first-run notice with Strings.get(50) ends the MIDlet, leaving no IMLoader
 * instance. Record 9 keeps 0, whereas accepting the notice stores 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import core.IMLoader;

public class NoticeExitTest {

    @Test
    public void refusingTheNoticeQuitsWithoutStoringTheAcceptance() throws Exception {
        Phone.boot();
        Phone.start();
        Phone.press(Phone.waitFor(Form.class, "Important!"), Strings.get(50));
        assertNull(IMLoader.getInstance());
        assertEquals(0, SettingsStore.loadInt(9));
    }
}
