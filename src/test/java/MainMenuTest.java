/*
 * Walks the main menu: the arrows wrap and pass over the disabled Continue, SOFT1 opens the
 * highlighted item, SOFT2 comes back, and SOFT2 on the menu itself ends the MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class MainMenuTest extends Harness {
    @Test
    public void arrowsSkipTheDisabledContinueSelectRunsTheItemAndExitEnds() throws Exception {
        Object menu = current();
        press(UP);
        assertEquals(5, get(menu, "selectedIndex"));
        press(DOWN);
        assertEquals(1, get(menu, "selectedIndex"));
        press(DOWN, SOFT1);
        awaitScreen(IMAGES_MENU);
        press(SOFT2);
        awaitScreen(MAIN_MENU);
        key(SOFT2);
        // Polls up to 2 s.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) Thread.sleep(20);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
