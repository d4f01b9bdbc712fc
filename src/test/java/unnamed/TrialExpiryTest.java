/*
 * Runs the expired-trial startup with the SMS stub unpaid: OK on the expiry form tries the renewal
 * SMS, which fails, the app shows an error form, and its OK leaves IMLoader without an instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import core.IMLoader;

/** Job 12: a trial started over 180 days ago shows the expiry form; the unpaid renewal SMS fails and quits. */
public class TrialExpiryTest {

    @Test
    public void expiredTrialOffersTheRenewalWhichUnpaidShowsTheSmsErrorAndQuits() throws Exception {
        Phone.boot();
        Phone.account("alice", "alice123", 1);
        Phone.trialStart(181);
        Phone.start();
        Form expired = (Form) Phone.waitFor(Form.class, "");
        assertEquals("Version expired!", expired.getTicker().getString());
        Phone.press(expired, "OK");
        Form error = (Form) Phone.waitFor(Form.class, "Error");
        assertEquals("Sending sms ERROR", ((StringItem) error.get(0)).getText());
        // The stub's send throws at the paid check before it records anything, so nothing was
        // added.
        assertTrue(org.microemu.cldc.sms.Connection.sent.isEmpty());
        Phone.press(error, "OK");
        assertNull(IMLoader.getInstance());
    }
}
