/*
 * Checks start-up: the two image pages and then the main menu, in that order, its items with
 * Continue disabled, and that pausing and resuming keeps the screen shown.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StartTest extends Harness {
    @Test
    public void splashThenFullImageThenMainMenuUnderTheTitleBand() throws Exception {
        // Harness records these while the MIDlet starts; -3 and -2 are the ids the two image
        // canvases carry.
        assertEquals(Arrays.asList("MMG_ImageCanvas -3", "MMG_ImageCanvas -2",
                "MMG_TextList " + MAIN_MENU), startScreens);
        assertEquals(Arrays.asList("Continue", "New Game", "Images", "Settings", "Instructions",
                "About"), Arrays.asList((Object[]) get(current(), "items")));
        assertEquals(false, ((boolean[]) get(current(), "itemEnabled"))[0]);
        assertEquals(0x6a1b9a, pixel(current(), 88, 5));
    }

    @Test
    public void resumingAfterAPauseKeepsTheScreenTheUserWasOn() throws Exception {
        toMainMenu();
        menu(5);
        Displayable about = awaitScreen(ABOUT);
        // As the phone does around a call.
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        access.pauseApp();
        access.startApp();
        // Waits long enough for any timed screen change the resume could start to have happened.
        Thread.sleep(5500);
        settle();
        assertSame(about, current());
    }
}
