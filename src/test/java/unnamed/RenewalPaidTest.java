/*
 * Runs the expired-trial startup with the SMS stub set to paid, presses OK on the expiry form, and
 * checks the restart alert, the one renewal SMS the stub recorded and the new stored trial start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Job 12: a paid renewal SMS moves the stored trial start back and asks for a restart. */
public class RenewalPaidTest {

    @Test
    public void paidRenewalMovesTheTrialStartBackAndShowsRestart() throws Exception {
        Connection.paid = true;
        Phone.boot();
        Phone.account("alice", "alice123", 1);
        Phone.trialStart(181);
        Phone.start();
        Form expired = (Form) Phone.waitFor(Form.class, "");
        Phone.press(expired, "OK");
        Alert restart = (Alert) Phone.waitFor(Alert.class);
        assertEquals("Restart IM+ for Skype now.", restart.getString());
        // The stub records each message as NUMBER:TEXT, so element 0 is the first SMS sent.
        assertEquals("33333:renewalim", Connection.sent.elementAt(0));
        // Whole days since the stored start, by integer division by 86,400,000 ms; 150 against the
        // 181 given to trialStart means a start 31 days later was stored.
        long days = (System.currentTimeMillis() - SettingsStore.loadTimestamp()) / (24 * 3600 * 1000L);
        assertEquals(150, days);
        assertFalse(Phone.has(expired, "OK"));
    }
}
