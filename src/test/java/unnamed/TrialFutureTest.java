/*
 * Stores a trial start of -1 before startup and expects the registration-time error form, whose
 * command labelled Strings.get(10) leaves IMLoader without an instance.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import core.IMLoader;

/** Job 12: a trial start after the clock's time shows the registration-time error; Exit quits. */
public class TrialFutureTest {

    @Test
    public void trialStartInTheFutureShowsTheRegistrationTimeErrorAndExitQuits() throws Exception {
        Phone.boot();
        Phone.account("alice", "alice123", 1);
        Phone.trialStart(-1);
        Phone.start();
        Form error = (Form) Phone.waitFor(Form.class, "Error");
        assertTrue(((StringItem) error.get(0)).getText().startsWith("Error! Registration time"));
        Phone.press(error, Strings.get(10));
        assertNull(IMLoader.getInstance());
    }
}
