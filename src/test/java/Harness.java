import com.galsavan.MMG_MIDlet;
import com.galsavan.nokia.MMG_FullCanvas;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.Assert.fail;

/**
 * Starts the MIDlet in MicroEmulator's headless host, its classes from the class path and its
 * properties from the built JAD (one MIDlet per JVM, so one per test class), presses keys as a
 * player does and reads what the display shows.
 */
public abstract class Harness {
    /**
     * -6 and -7 are the soft keys, which MMG_FullCanvas sends on as 4 and 2.
     */
    static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /**
     * The values that screenId holds for each page.
     */
    static final int MAIN_MENU = 100, SOUND = 103, HELP = 104, ABOUT = 105,
            IMAGES_MENU = 106, NEW_GAME = 107, IMAGE = 108, DOWNLOADING = 109, DELETE = 110,
            DOWNLOAD_HELP = 111;

    static mmg_amazonplanet_s60 midlet;
    static Display display;
    /** The screens shown while starting, as "class id", until the main menu. */
    static final List<String> startScreens = new ArrayList<String>();

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Static, so the MIDlet starts once per JVM, and later test classes reuse it.
        if (midlet != null) return;
        Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad",
                "target/amazonplanet.jad", "--resizableDevice", "176", "208",
                "mmg_amazonplanet_s60" });
        midlet = (mmg_amazonplanet_s60) MMG_MIDlet.instance;
        display = Display.getDisplay(midlet);
        long end = System.currentTimeMillis() + 15000;
        // Polled every 20 ms, so a screen shown for less time can be missed.
        while (!startScreens.contains("MMG_TextList " + MAIN_MENU)) {
            Displayable d = display.getCurrent();
            String name = d == null ? null : d.getClass().getSimpleName() + " " + id(d);
            if (d != null && !startScreens.contains(name)) startScreens.add(name);
            if (System.currentTimeMillis() > end) fail("no main menu; seen " + startScreens);
            Thread.sleep(20);
        }
    }

    /** Presses each key and waits until its event, and the screen changes it queued, are done. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            key(key);
            settle();
        }
    }

    /** Presses and releases the device's button with this key code, as its window does. */
    static void key(int keyCode) {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Object o : DeviceFactory.getDevice().getButtons()) {
            J2SEButton button = (J2SEButton) o;
            if (button.getKeyCode() == keyCode) {
                // '\0': the button gives no character.
                input.buttonPressed(button, '\0');
                input.buttonReleased(button, '\0');
                return;
            }
        }
        fail("no button for key " + keyCode);
    }

    /** Leaves whatever screen shows with the right soft key until the main menu is back. */
    static void toMainMenu() throws Exception {
        // Checked before each press, because SOFT2 on the main menu ends the MIDlet.
        for (int i = 0; i < 5 && !isScreen(MAIN_MENU); i++) press(SOFT2);
        awaitScreen(MAIN_MENU);
    }

    static void menu(int item) throws Exception {
        select(MAIN_MENU, item);
    }

    /** Moves the highlight of the list with this id down to the item and selects it. */
    static void select(int screenId, int item) throws Exception {
        Displayable list = awaitScreen(screenId);
        // At most six presses, one per item of the six-item main menu.
        for (int i = 0; i < 6 && !get(list, "selectedIndex").equals(item); i++) press(DOWN);
        press(SOFT1);
    }

    /** Presses the key and gives the alert that its handling shows. */
    static Alert pressForAlert(int key) throws Exception {
        key(key);
        for (int i = 0; i < 500 && !(current() instanceof Alert); i++) Thread.sleep(10);
        if (!(current() instanceof Alert)) fail("no alert; showing " + current());
        Alert alert = (Alert) current();
        settle();
        return alert;
    }

    static void settle() throws Exception {
        // Three rounds, so work that the handled event queues on the event thread, and work that
        // this queues in turn, is done first.
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            display.callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            if (!done.await(20, TimeUnit.SECONDS)) fail("event thread stuck");
        }
    }

    static Displayable current() {
        return display.getCurrent();
    }

    static int id(Displayable d) {
        return d instanceof MMG_FullCanvas ? (Integer) get(d, "screenId") : 0;
    }

    static boolean isScreen(int screenId) {
        return id(current()) == screenId;
    }

    /** Waits up to ten seconds for the screen with this id. */
    static Displayable awaitScreen(int screenId) throws Exception {
        for (int i = 0; i < 500 && !isScreen(screenId); i++) Thread.sleep(20);
        if (!isScreen(screenId)) fail("expected screen " + screenId + ", showing " + current());
        return current();
    }

    /** Reads a field that the program keeps from other classes. */
    static Object get(Object o, String name) {
        // Walks up the superclasses so that fields such as screenId, declared in MMG_FullCanvas,
        // are found.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The colour at the centre of the image. */
    static int color(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
        // Drops the alpha byte.
        return rgb[0] & 0xffffff;
    }

    /** The colour at (x, y) of the page as its paint draws it. */
    static int pixel(Displayable page, int x, int y) {
        // The same size as the device started in startMidlet.
        Image image = Image.createImage(176, 208);
        ((MMG_FullCanvas) page).paint(image.getGraphics());
        // A 1x1 crop, so color reads exactly (x, y).
        return color(Image.createImage(image, x, y, 1, 1, 0));
    }
}
