/*
 * Checks the Instructions, About and Settings screens and the viewing of won pictures, each test
 * starting from the main menu. Screens are read through their fields and by painting them into an
 * image.
 */
import com.galsavan.MMG_Effect;
import com.galsavan.MMG_Image;
import com.nokia.mid.sound.Sound;

import java.util.Arrays;


import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScreensTest extends Harness {
    @Before
    public void fromTheMainMenu() throws Exception {
        toMainMenu();
    }

    @Test
    public void instructionsScrollUpAndDownAndBackReturns() throws Exception {
        menu(4);
        Object help = awaitScreen(HELP);
        int lines = ((Object[]) get(help, "items")).length;
        // Scrolls until the last line shows; the line count bounds the loop.
        for (int i = 0; i < lines && !get(help, "visibleEnd").equals(lines); i++) press(DOWN);
        int end = (Integer) get(help, "scrollOffset");
        assertTrue(end > 0);
        // At the end, DOWN no longer moves and UP moves back by one.
        press(DOWN);
        assertEquals(end, get(help, "scrollOffset"));
        press(UP);
        assertEquals(end - 1, get(help, "scrollOffset"));
        press(SOFT2);
        awaitScreen(MAIN_MENU);
    }

    @Test
    public void aboutShowsTheNameVersionAndVendorFromTheJad() throws Exception {
        menu(5);
        Object about = awaitScreen(ABOUT);
        assertEquals(Arrays.asList("Amazon of worms planet", "version: 1.0",
                "Vendor: Example Studio"), Arrays.asList((Object[]) get(about, "items")));
        // Paints the About page, so a failure in its paint fails the test.
        pixel(current(), 0, 0);
        press(SOFT2);
        awaitScreen(MAIN_MENU);
    }

    @Test
    public void soundSettingTogglesIsStoredAndSilencesTheGame() throws Exception {
        // Setting 1 is sound, with 1 meaning on.
        assertEquals(1, MMG_Effect.getSetting(1));
        menu(3);
        Object settings = awaitScreen(SOUND);
        Object[] items = (Object[]) get(settings, "items");
        assertEquals("Sound : ON", items[0]);
        // Item 1 is disabled, so DOWN from item 0 wraps back onto item 0.
        assertFalse(((boolean[]) get(settings, "itemEnabled"))[1]);
        press(DOWN);
        assertEquals(0, get(settings, "selectedIndex"));
        Sound gameOver = ((Sound[]) get(midlet.gameCanvas.sound, "sounds"))[2];
        press(SOFT1);
        assertEquals("Sound : OFF", items[0]);
        // Each toggle is stored at once, before the screen is left.
        assertEquals(0, MMG_Effect.getSetting(1));
        midlet.gameCanvas.sound.playSound(2);
        assertFalse(gameOver.playing);
        press(SOFT1);
        assertEquals("Sound : ON", items[0]);
        assertEquals(1, MMG_Effect.getSetting(1));
        midlet.gameCanvas.sound.playSound(2);
        assertTrue(gameOver.playing);
        press(SOFT2);
        assertTrue(((boolean[]) get(awaitScreen(MAIN_MENU), "itemEnabled"))[1]);
    }

    @Test
    public void wonPicturesAreViewedInTurnWithWrapAround() throws Exception {
        menu(2);
        awaitScreen(IMAGES_MENU);
        // With no won picture, viewing answers with an alert.
        assertEquals("No full image available.", pressForAlert(SOFT1).getString());
        MMG_Image.addWinImage(2);
        MMG_Image.addWinImage(0);
        // The second add of 2 is ignored, keeping the order [2, 0].
        MMG_Image.addWinImage(2);
        assertArrayEquals(new int[] { 2, 0 }, MMG_Image.getWinImages());
        toMainMenu();
        // Starting at 2: RIGHT gives 0, RIGHT wraps to 2, LEFT gives 0, so the colours seen before
        // each key are 2, 0, 2, 0; SOFT1 then leaves.
        int[] shown = view(RIGHT, RIGHT, LEFT, SOFT1);
        assertArrayEquals(new int[] { GameTest.PICTURES[2], GameTest.PICTURES[0],
                GameTest.PICTURES[2], GameTest.PICTURES[0] }, shown);
        // Reopening starts again at the first won picture, 2.
        assertArrayEquals(new int[] { GameTest.PICTURES[2], GameTest.PICTURES[0] },
                view(RIGHT, SOFT2));
    }

    /** Opens View Full Image from the main menu and gives the picture shown before each key. */
    int[] view(int... keys) throws Exception {
        menu(2);
        awaitScreen(IMAGES_MENU);
        press(SOFT1);
        int[] shown = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // The centre pixel of the 176 by 208 screen.
            shown[i] = pixel(awaitScreen(IMAGE), 88, 104);
            press(keys[i]);
        }
        awaitScreen(MAIN_MENU);
        return shown;
    }
}
