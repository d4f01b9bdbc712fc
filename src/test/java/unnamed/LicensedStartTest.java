/*
 * A licensed start with no stored account, only record 9 set to 1, goes through the loading alert
 * to the main screen and stores no trial start, so loadTimestamp stays 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LicensedStartTest {

    @Test
    public void aLicensedUserStartsStraightToTheMainScreen() throws Exception {
        Phone.boot();
        Phone.license();
        SettingsStore.saveInt(1, 9);
        Phone.start();
        Phone.press(Phone.waitFor(TimedAlert.class), "Ok");
        Phone.waitFor(MainScreen.class);
        assertEquals(0L, SettingsStore.loadTimestamp());
    }
}
