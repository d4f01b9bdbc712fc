/*
 * On a licensed start, opens the main menu and checks each entry. Entry 0 asks the platform to
 * open Strings.homeUrl. Entries 1 to 3 each show a form whose title and text come from the string
 * pairs in pages. It then checks the About form's version and vendor text and its Browse URL.
 * Finally, pressing Strings.get(21) leaves RegistrationClient.networkError set, and
 * Strings.get(10) ends with no IMLoader instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import core.IMLoader;

/**
 * Job 13 on a licensed start without the licence server (its network error is ignored): the main
 * menu's home page and help pages, About with Browse, Hide, Exit.
 */
public class MainMenuTest {

    @Test
    public void menuPagesAboutHideAndExit() throws Exception {
        MainScreen main = Phone.startLicensed("alice", "alice123", 1);
        Phone.press(main, Strings.get(23));
        MainMenu menu = (MainMenu) Phone.waitFor(MainMenu.class);
        menu.setSelectedIndex(0, true);
        Phone.fire(menu, List.SELECT_COMMAND);
        // Phone records every URL passed to platformRequest, oldest first, so this one is element
        // 0.
        assertEquals(Strings.homeUrl, Phone.urls.elementAt(0));
        // Each pair holds the string index of a page's title, then of its text.
        int[][] pages = { { 42, 43 }, { 132, 134 }, { 133, 135 } };
        IMLoader.getInstance().platformLevel = 1; // a MIDP 1.0 phone has the same pages
        for (int i = 0; i < 3; i++) {
            menu.setSelectedIndex(i + 1, true);
            Phone.fire(menu, List.SELECT_COMMAND);
            Form page = (Form) Phone.waitFor(Form.class, Strings.get(pages[i][0]));
            assertEquals(Strings.get(pages[i][1]), ((StringItem) page.get(0)).getText());
            Phone.press(page, Strings.get(32));
            Phone.waitFor(MainMenu.class);
        }
        Phone.press(menu, Strings.get(32));
        Phone.waitFor(MainScreen.class);

        Phone.press(main, Strings.get(22));
        Form about = (Form) Phone.waitFor(Form.class, Strings.get(153));
        String text = ((StringItem) about.get(0)).getText();
        assertTrue(text, text.indexOf("v.1.0") != -1 && text.indexOf("Sample Vendor") != -1);
        Phone.press(about, Strings.get(154));
        // Browse adds the second URL the MIDlet requested, element 1.
        assertEquals("http://wap.im-vendor.example", Phone.urls.elementAt(1));
        Phone.press(about, Strings.get(32));
        Phone.waitFor(MainScreen.class);

        Phone.press(main, Strings.get(21));
        assertTrue(RegistrationClient.networkError);
        Phone.press(main, Strings.get(10));
        assertNull(IMLoader.getInstance());
    }
}
