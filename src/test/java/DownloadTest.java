/*
 * Drives the Images section against a local HTTP server that the game reaches as its proxy. It
 * covers the download instructions, code entry with a download of three sample pictures, saving
 * one of them, playing a saved picture in a new game, and deleting stored pictures. Each test
 * starts on the Images menu. Pictures 0 to 2 are built in, stored pictures follow from id 3, and
 * stored pictures stay between tests, so the tests that count them first empty the store with
 * clear.
 */
import com.galsavan.MMG_Image;
import com.galsavan.nokia.MMG_Loading;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

public class DownloadTest extends Harness {
    /** The stand-in server's sample set for the code ab123456789, in the code's order. */
    static final String[] NAMES = { "123", "456", "789" };
    /**
     * Centre colours of the sample pictures, in NAMES order, as Harness.color reads them from each
     * image.
     */
    static final int[] COLORS = { 0x00897b, 0x8e24aa, 0x5d4037 };
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the port actually bound is read back from the
        // server's address.
        server = DownloadServer.start(0, new File("stubs/download"));
        // The game's download URLs stay as they are: routing every HTTP connection of this JVM
        // through the local server as proxy makes it answer them from the files under its folder.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void fromTheMainMenu() throws Exception {
        toMainMenu();
        // Item 2 of the main menu is Images.
        menu(2);
    }

    @Test
    public void downloadInstructionsScrollAndBackReturnsToTheImagesMenu() throws Exception {
        select(IMAGES_MENU, 1);
        Object help = awaitScreen(DOWNLOAD_HELP);
        // DOWN moves the instructions by one line, from offset 0 to 1.
        press(DOWN);
        assertEquals(1, get(help, "scrollOffset"));
        press(SOFT2);
        awaitScreen(IMAGES_MENU);
    }

    @Test
    public void codeEntryRejectsBadCodesAndDownloadsThePicturesOfAGoodOne() throws Exception {
        clear();
        select(IMAGES_MENU, 2);
        settle();
        TextBox box = (TextBox) current();
        // The first code is one character shorter than the accepted one and the second starts with
        // other letters. Each gives the same alert, and dismissing it with SOFT2 returns to the
        // same TextBox.
        for (String code : new String[] { "ab12345678", "zz123456789" }) {
            box.setString(code);
            assertEquals("Invalid download code", pressForAlert(SOFT2).getString());
            press(SOFT2);
            assertSame(box, current());
        }
        box.setString("ab123456789");
        // Entry 0 is the TextBox shown before the key, so entry 1 is the first screen the download
        // shows.
        List<Displayable> shown = screensDuring(SOFT2);
        MMG_Loading pane = (MMG_Loading) shown.get(1);
        assertEquals(DOWNLOADING, id(pane));
        assertEquals("Downloading", get(pane, "label"));
        assertNotEquals(-56, get(pane, "barOffset"));
        // 88 is the middle of the 176-pixel-wide screen, so this reads the top band at its centre,
        // the colour StartTest also finds on the main menu.
        assertEquals(0x6a1b9a, pixel(pane, 88, 5));
        Object list = awaitScreen(DOWNLOADING);
        Object[] thumbnails = (Object[]) get(list, "items");
        // The thumbnails arrive in the code's order.
        for (int i = 0; i < 3; i++) assertEquals(COLORS[i], color((Image) thumbnails[i]));
        // RIGHT moves to the second thumbnail, so the picture saved is sample 1.
        press(RIGHT);
        assertEquals("New image has been saved.", pressForAlert(SOFT1).getString());
        press(SOFT2);
        assertSame(list, current());
        assertEquals(1, MMG_Image.getImageCount());
        // The first stored picture takes id 3, after the built-in 0 to 2.
        assertEquals(COLORS[1], color(MMG_Image.loadFullImage(3)));
    }

    @Test
    public void newGameListsTheDownloadedPicturesAfterTheBuiltInsAndPlaysOne() throws Exception {
        clear();
        // Sample 2 becomes picture 3.
        save(2);
        toMainMenu();
        menu(1);
        Object list = awaitScreen(NEW_GAME);
        Object[] thumbnails = (Object[]) get(list, "items");
        // Three built-in pictures plus the stored one.
        assertEquals(4, thumbnails.length);
        assertEquals(COLORS[2], color((Image) thumbnails[3]));
        while (!get(list, "selectedIndex").equals(3)) press(LEFT);
        press(SOFT1);
        assertSame(midlet.gameCanvas, current());
        assertEquals(3, midlet.gameCanvas.imageId);
        assertEquals(COLORS[2], color((Image) get(midlet.gameCanvas.boardImage, "image")));
    }

    @Test
    public void deleteOffersOnlyDownloadedPicturesAndRemovesTheChosenOne() throws Exception {
        clear();
        awaitScreen(IMAGES_MENU);
        // UP takes the highlight to the delete item, which answers with this alert while nothing
        // is stored.
        press(UP);
        assertEquals("No downloaded image available.", pressForAlert(SOFT1).getString());
        press(SOFT2);
        save(0);
        select(IMAGES_MENU, 3);
        Object list = awaitScreen(DELETE);
        // Built-in pictures 0 to 2 cannot be deleted, so only the stored one at index 3 is
        // enabled.
        assertArrayEquals(new boolean[] { false, false, false, true },
                (boolean[]) get(list, "itemEnabled"));
        // One LEFT reaches index 3, passing over the disabled items.
        press(LEFT);
        assertEquals(3, get(list, "selectedIndex"));
        assertEquals("Image Deleted", pressForAlert(SOFT1).getString());
        press(SOFT2);
        awaitScreen(IMAGES_MENU);
        assertEquals(0, MMG_Image.getImageCount());
    }

    @Test
    public void deletingRenumbersThePicturesAndMovesTheSelectionAndWonIdsDown()
            throws Exception {
        clear();
        save(0);
        save(1);
        save(2);
        // Pictures 3 to 5 are the stored records in the store's enumeration order.
        int[] colors = { color(MMG_Image.loadFullImage(3)), color(MMG_Image.loadFullImage(4)),
                color(MMG_Image.loadFullImage(5)) };
        // Selected 5 and won [5]; deleting 3 shifts 4 and 5 down to 3 and 4, so the selection
        // becomes 4, the won list [4], and loadTiles gives 3 built-in plus 2 stored thumbnails.
        MMG_Image.setSelectedId(5);
        MMG_Image.addWinImage(5);
        MMG_Image.deleteImage(3);
        assertEquals(2, MMG_Image.getImageCount());
        assertEquals(colors[1], color(MMG_Image.loadFullImage(3)));
        assertEquals(colors[2], color(MMG_Image.loadFullImage(4)));
        Image[] tiles = MMG_Image.loadTiles("/res/img/default_tb.png");
        assertEquals(5, tiles.length);
        assertEquals(colors[1], color(tiles[3]));
        assertEquals(colors[2], color(tiles[4]));
        assertEquals(4, MMG_Image.getSelectedId());
        assertArrayEquals(new int[] { 4 }, MMG_Image.getWinImages());
        // A deleted selection falls back to the first picture.
        MMG_Image.addWinImage(0);
        // The won list is now [4, 0, 3] with 3 selected; deleting 3 moves 4 to 3, keeps 0 and
        // drops the deleted 3, giving [3, 0].
        MMG_Image.addWinImage(3);
        MMG_Image.setSelectedId(3);
        MMG_Image.deleteImage(3);
        assertEquals(colors[2], color(MMG_Image.loadFullImage(3)));
        assertEquals(0, MMG_Image.getSelectedId());
        assertArrayEquals(new int[] { 3, 0 }, MMG_Image.getWinImages());
    }

    /**
     * Deleting id 3 each time empties the store, because each deletion moves the next stored
     * picture down to 3.
     */
    static void clear() throws Exception {
        while (MMG_Image.getImageCount() > 0) MMG_Image.deleteImage(3);
    }

    /** Stores a sample picture and its thumbnail as a download does. */
    static void save(int sample) throws Exception {
        // The files the local server serves for the code ab123456789, as full picture and
        // thumbnail.
        File folder = new File("stubs/download/img/s60/aw/ab");
        MMG_Image.saveImages(Files.readAllBytes(new File(folder, NAMES[sample] + ".png").toPath()),
                Files.readAllBytes(new File(folder, NAMES[sample] + "_tb.png").toPath()));
    }

    /** The screens shown, in turn, while the key is handled. */
    static List<Displayable> screensDuring(int key) throws Exception {
        final List<Displayable> shown = new ArrayList<Displayable>();
        final AtomicBoolean done = new AtomicBoolean();
        // The latch holds the key back until the watcher has recorded at least one screen, so
        // entry 0 is the screen before the key.
        final CountDownLatch watching = new CountDownLatch(1);
        Thread watcher = new Thread() {
            public void run() {
                while (!done.get()) {
                    Displayable d = current();
                    // Only changes are kept; a screen shown and replaced between two polls is
                    // missed.
                    if (shown.isEmpty() || shown.get(shown.size() - 1) != d) shown.add(d);
                    watching.countDown();
                }
            }
        };
        watcher.start();
        watching.await();
        // press also settles the event queue, so the screen changes the key queued are done before
        // the watcher stops.
        press(key);
        done.set(true);
        // join makes the watcher's additions visible here before the list is returned.
        watcher.join();
        return shown;
    }
}
