/*
 * Starts a LicenceServer on ports 8080 and 80, then a licensed MIDlet with an account. Its start
 * sends a request carrying the stored licence code "licence-code-1", shows an ErrorAlert, and
 * pressing Ok leaves no IMLoader instance. The finally block stops the server even when an
 * assertion fails.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import core.IMLoader;
import licence.LicenceServer;

/** Job 12: with the licence server stand-in running, a licensed start shows its refusal; OK quits. */
public class LicenceServerTest {

    @Test
    public void licensedStartShowsTheRegistrationErrorAndItsOkQuits() throws Exception {
        LicenceServer licence = LicenceServer.start(new int[] { 8080, 80 });
        try {
            Phone.boot();
            Phone.license();
            Phone.account("alice", "alice123", 1);
            Phone.start();
            ErrorAlert error = (ErrorAlert) Phone.waitFor(ErrorAlert.class);
            String request = (String) licence.requests.elementAt(0);
            assertTrue(request, request.indexOf("licenceCode=licence-code-1") != -1);
            Phone.press(error, "Ok");
            assertNull(IMLoader.getInstance());
        } finally {
            licence.stop();
        }
    }
}
