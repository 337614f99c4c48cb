/*
 * Runs the screen flow of a MIDP game: startApp shows a preview, then the full image, then the
 * main menu. Screens are built with this MIDlet and a numeric id, and handleEvent routes each (id,
 * type, param) event to the show and action methods here. Shared fields carry state between
 * screens: commandAction parses a download code into downloadPath and tileNames, showImageList
 * fetches thumbnails into tiles and tileData, and saveDownloadedImage reuses both by list index.
 * Settings go through MMG_Effect and stored images through MMG_Image, and failures end in alerts
 * that return to the screen that was current.
 */
package com.galsavan;

import com.galsavan.nokia.MMG_ImageCanvas;
import com.galsavan.nokia.MMG_ImageList;
import com.galsavan.nokia.MMG_Instructions;
import com.galsavan.nokia.MMG_Loading;
import com.galsavan.nokia.MMG_Text;
import com.galsavan.nokia.MMG_TextList;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public abstract class MMG_MIDlet extends MIDlet implements CommandListener {
    /**
     * Set by the constructor, so it refers to the most recently created instance and gives static
     * code access to the running MIDlet.
     */
    public static MMG_MIDlet instance;
    /**
     * One timer thread, used only for the two delayed splash steps that startApp schedules.
     */
    private Timer timer;

    protected int imageWidth, imageHeight;
    /**
     * Added to an image id in showImage to choose the horizontal slice of fullImage used when no
     * stored image exists.
     */
    public int scale = 1;
    /**
     * Number of images named by one download code; the 11-character check in commandAction fits
     * the default of 3 (2 folder characters + 3 × 3 name characters).
     */
    protected int tileCount = 3;
    String downloadPath;
    String[] tileNames;
    protected Image previewImage, fullImage, backgroundImage;
    public boolean menuEnabled;
    public boolean loaded;
    protected Display display;
    // ids
    protected final int mainMenuId = 100, winImageId = 101, difficultyId = 102,
            soundId = 103, helpInstructionsId = 104, aboutId = 105,
            fullImageMenuId = 106, downloadId = 107, imageCanvasId = 108,
            downloadingId = 109, deleteId = 110, downloadInstructionsId = 111;
    // actions
    protected final int actionContinue = 200, actionSelect = 201,
            actionDifficulty = 202, actionSound = 203, actionInstructions = 204,
            actionAbout = 205, actionImages = 206;
    /**
     * Prefix of every download URL; commandAction appends the code's two-character folder and a
     * slash.
     */
    protected String baseUrl;
    /**
     * Thumbnails shown by the current image list; after a download their positions match tileNames
     * and tileData.
     */
    Image[] tiles;
    /**
     * Raw thumbnail bytes from the last download, kept so saveDownloadedImage can store them
     * beside the full image at the same index.
     */
    byte[][] tileData;
    /**
     * Ids returned by MMG_Image.getWinImages; navigate and handleEvent step through them.
     */
    int winImages[];
    /**
     * Static, so the position in winImages is shared by every instance and survives screen
     * changes.
     */
    static int winImageIndex = 0;

    /**
     * Looked up by main menu position in dispatchAction; this class never fills it.
     */
    protected int[] actionCodes;
    protected String[] mainMenuItems, helpLines, aboutLines,
            difficultyNames = { "Easy", "Medium", "Hard" },
            fullImageMenuItems = { "View Full Image", "Download Instructions",
                    "Download Image", "Delete Image" },
            soundNames = {
                    "Sound ",
                    "Vibration " },
            downloadHelpLines = {
                    "Download Instructions",
                    "   If you are experiencing problem",
                    "with downloading images , please  ",
                    "restart the application and try   ",
                    "downloading it again.",
                    "   Due to limited of the phone",
                    "memory you might need to reboot ",
                    "the phone after using it for ",
                    "a long time before you can ",
                    "download a new image or play",
                    "with a new image." };
    /**
     * Kept so commandAction can recognise OK from this box and so alerts about a bad code can
     * return to it.
     */
    TextBox codeBox;
    protected MMG_TextList soundSettings;

    public MMG_MIDlet() { 
        this.timer = new Timer();
        // Every screen change in this class goes through this one Display.
        this.display = Display.getDisplay(this);
        instance = this;
    }
    /**
     * Blocks the calling thread on this object's monitor for the given time; a notify on this
     * object ends it early, and an interrupt ends it silently because the exception is swallowed.
     */
    protected final void pauseFor(int millisecond) {
        synchronized (this) {
            try {
                wait(millisecond);
            } catch (Exception e) {
            }
        }
    }
    public final void showError(String message) {
        // Passing the current screen as the alert's next displayable makes dismissal return there;
        // the 3-second pause then holds the caller.
        display.setCurrent(new Alert("MMG", "Error " + message + " Exit game.",
                null, AlertType.ERROR), display.getCurrent());
        pauseFor(3000);
    }
    protected final void showPreview() {
        try {
            // Exceptions are swallowed, so a failure here leaves whatever screen was current.
            display.setCurrent(new MMG_ImageCanvas(-3, previewImage, this));
        } catch (Exception e) {
        }
    }
    protected final void showFullImage() {
        try {
            display.setCurrent(new MMG_ImageCanvas(-2, fullImage, 0, 0, this));
        } catch (Exception e) {
        }
    }
 
    protected void showMainMenu() {
        try {
            MMG_TextList mainMenu = new MMG_TextList(mainMenuId, mainMenuItems,
                    backgroundImage, this);
            // Item 0 follows menuEnabled; setDifficulty and the image canvas's select event clear
            // it, and a back event from the win image screen with param 0 sets it.
            mainMenu.setItemEnabled(0, menuEnabled);
            mainMenu.setRightLabel("Exit");
            display.setCurrent(mainMenu);

        } catch (Exception e) {
        }
    }
    protected final void showFullImageMenu() {
        try {
            MMG_TextList fullImageMenu = new MMG_TextList(fullImageMenuId,
                    fullImageMenuItems, backgroundImage, this);
            display.setCurrent(fullImageMenu);
        } catch (Exception e) {
        }
    }
    protected final void showDifficulty() {
        try {
            MMG_TextList difficultyMenu = new MMG_TextList(difficultyId,
                    difficultyNames, backgroundImage, this);
            // Setting 3 holds the difficulty index, used both as the highlighted row and the
            // marked row.
            difficultyMenu.setSelectedIndex(MMG_Effect.getSetting(3));
            difficultyMenu.showMarker = true;
            difficultyMenu.markedIndex = MMG_Effect.getSetting(3);
            display.setCurrent(difficultyMenu);
        } catch (Exception e) {
        }
    }
    protected final void showDownloadInstructions() {
        try {
            MMG_Instructions downloadInstructions = new MMG_Instructions(
                    downloadInstructionsId, downloadHelpLines, backgroundImage,
                    this);
            display.setCurrent(downloadInstructions);
        } catch (Exception e) {

        }
    }
    protected final void showHelp() {
        try {
            MMG_Instructions instructions = new MMG_Instructions(
                    helpInstructionsId, helpLines, backgroundImage, this);
            display.setCurrent(instructions);
        } catch (Exception e) {
        }
    }
    protected final void showAbout() {
        try {
            // Rebuilt on each call from the MIDlet's application properties; a missing property
            // yields null, so the first line may be null and the others end in "null".
            aboutLines = new String[3];
            aboutLines[0] = getAppProperty("MIDlet-Name");
            aboutLines[1] = "version: " + getAppProperty("MIDlet-Version");
            aboutLines[2] = "Vendor: " + getAppProperty("MIDlet-Vendor");

            MMG_Text aboutPannel = new MMG_Text(aboutId, aboutLines,
                    backgroundImage, this);
            display.setCurrent(aboutPannel);
        } catch (Exception ex) {}
    }

    protected final void showImage(int id) {
        try {
            log("Geting Image " + id);
            // A stored image is preferred; when none exists for this id, a slice of fullImage is
            // used instead.
            Image image = MMG_Image.loadFullImage(id);
            if (image == null)
            {
                image = Image.createImage(imageWidth, imageHeight);
                // Drawing fullImage shifted left picks one imageWidth-wide slice: with imageWidth
                // 100, scale 1 and id 2 the offset is -300, so columns 300 to 399 appear.
                image.getGraphics().drawImage(fullImage, -imageWidth * (scale + id), 0,
                        Graphics.LEFT | Graphics.TOP);
            }
            display.setCurrent(new MMG_ImageCanvas(imageCanvasId, image, this));
        } catch (Exception e) {
            log(e.toString());
            showError("getting Image.");
        }
    }
    protected final void showWinImage() {
        try {
            // On failure winImages keeps its previous value, so the null check below only catches
            // a first load that returned or left null.
            winImages = MMG_Image.getWinImages();
        } catch (Exception e) {
        }
        if (winImages == null) {
            display.setCurrent(new Alert("MMG", "No full image available.",
                    null, AlertType.INFO), display.getCurrent());
            pauseFor(3000);
        } else {
            // Shows the first win image; stepping left or right starts from it.
            winImageIndex = 0;
            showImage(winImages[0]);
        }
    }

    protected final void showCodeEntry() {
        // Accepts up to 20 characters, but commandAction rejects any code that is not exactly 11
        // long.
        codeBox = new TextBox("Enter Code", "", 20, TextField.ANY);
        codeBox.addCommand(new Command("OK", Command.OK, 1));
        codeBox.addCommand(new Command("Back", Command.BACK, 0));
        codeBox.setCommandListener(this);
        display.setCurrent(codeBox);
    }

    protected final void showDownloadedList() {
        // Stays 0 if counting throws, so a storage failure is reported as no downloaded image.
        int count = 0;
        try {
            count = MMG_Image.getImageCount();
        } catch (Exception e) {
        }
        if (count < 1) {
            display.setCurrent(new Alert("MMG", "No downloaded image available.",
                    null, AlertType.INFO), display.getCurrent());
            pauseFor(3000);
        } else {
            showImageList(deleteId);
        }
    }

    protected final void showImageList(int id) {
        try {
            String leftLabel = "Download";
            // The downloading id fetches thumbnails over the network; every other id lists the
            // images bundled at /res/img/default_tb.png.
            if (id == downloadingId) {
                MMG_Loading pane = new MMG_Loading(id, "Downloading",
                        backgroundImage, this);
                pane.startAnimation();
                display.setCurrent(pane);
                tiles = new Image[tileCount];
                tileData = new byte[tileCount][];
                boolean connectionOk = true;
                // Each thumbnail URL is downloadPath + name + "_tb.png"; the first failure stops
                // the loop, so later entries stay null.
                for (int i = 0; i < tileCount; i++) {
                    try {
                        tileData[i] = MMG_Image.loadData(downloadPath
                                + tileNames[i] + "_tb.png");
                        tiles[i] = Image.createImage(tileData[i], 0,
                                tileData[i].length);
                    } catch (Exception e) {
                        connectionOk = false;
                        break;
                    }
                }
                pane.stopAnimation();
                if (!connectionOk) {
                    // The alert returns to codeBox so the user can correct the code; no list is
                    // built.
                    display.setCurrent(new Alert("MMG",
                            "Invalid download code", null, AlertType.ERROR),
                             codeBox);
                    pauseFor(3000);
                    return;
                }
            } else {
                // Dropping the old array before the collector runs lets its images be reclaimed
                // before loadTiles allocates new ones.
                tiles = null;
                System.gc();
                tiles = MMG_Image.loadTiles("/res/img/default_tb.png");
                switch (id) {
                case downloadId:
                    leftLabel = "Select & Play";
                    break;
                case deleteId:
                    leftLabel = "Delete";
                    break;
                }
            }
            MMG_ImageList imageList = new MMG_ImageList(id, tiles,
                    backgroundImage, this);
            imageList.setLeftLabel(leftLabel);
            if (id == downloadId) {
                // Highlights the image currently selected for play.
                imageList.setSelectedIndex(MMG_Image.getSelectedId());
            }
            else if (id == deleteId) {
                // The first MMG_Image.tileCount rows are disabled so only rows past them can be
                // picked for deletion.
                for (int i = 0; i < MMG_Image.tileCount; i++) {
                    imageList.setItemEnabled(i, false);
                }
            }
            display.setCurrent(imageList);
        } catch (Exception e) {
            // Also reached when the code was accepted but building the list failed.
            showError("getting image.");
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Any BACK command reaching this listener returns to the full image menu, whichever screen
        // sent it.
        if (command.getCommandType() == Command.BACK) {
            showFullImageMenu();
        } else if (command.getCommandType() == Command.OK
                && displayable == codeBox) {
            String code = codeBox.getString();
            // The length check runs before any parsing, so every substring below stays inside the
            // string.
            if (code.length() != 11) {
                display.setCurrent(new Alert("MMG", "Invalid download code",
                        null, AlertType.ERROR), codeBox);
                return;
            }
            // code = 2-character folder followed by one 3-character name per tile
            downloadPath = baseUrl + code.substring(0, 2) + "/";
            tileNames = new String[tileCount];
            for (int i = 0; i < tileCount; i++) {
                // Name i spans characters 2 + 3i to 5 + 3i: i = 0 takes 2–4, i = 2 takes 8–10.
                tileNames[i] = code.substring(2 + i * 3, 5 + i * 3);
            }
            showImageList(downloadingId);
        }
    }
    protected void showSoundSettings() {
        try {
            soundSettings = new MMG_TextList(soundId, soundNames,
                    backgroundImage, this);
            // Setting 1 is shown as the sound switch and setting 2 as the vibrator switch; 1 means
            // ON and any other value OFF.
            soundSettings.setItem(0, "Sound : "
                    + (MMG_Effect.getSetting(1) == 1 ? "ON" : "OFF"));
            soundSettings.setItem(1, "Vibrator : "
                    + (MMG_Effect.getSetting(2) == 1 ? "ON" : "OFF"));
            display.setCurrent(soundSettings);
        } catch (Exception ex) {
        }
    }

    protected final void toggleSetting(int id) {
        // Assumes the sound list is the current screen; if not, the cast throws outside the try
        // blocks.
        MMG_TextList soundSettings = (MMG_TextList) display.getCurrent();
        switch (id) {
        case 0:
            try {
                // Flips the stored value: 1 becomes 0 and any other value becomes 1, then the row
                // label is redrawn from the saved value.
                MMG_Effect.setSetting(1,
                        MMG_Effect.getSetting(1) == 1 ? 0 : 1);
                soundSettings.setItem(0, "Sound : "
                        + (MMG_Effect.getSetting(1) == 1 ? "ON" : "OFF"));
            } catch (Exception e) {
            }
            break;
        case 1:
            try {
                MMG_Effect.setSetting(2, MMG_Effect.getSetting(2) == 1 ? 0 : 1);
                soundSettings.setItem(1, "Vibrator : "
                        + (MMG_Effect.getSetting(2) == 1 ? "ON" : "OFF"));
            } catch (Exception e) {
            }
        }
    }

    protected final void handleFullImageMenuAction(int id) {
        // Param is the chosen row of fullImageMenuItems, in the same order as that array.
        switch (id) {
        case 0:
            showWinImage();
            break;
        case 1:
            showDownloadInstructions();
            break;
        case 2:
            showCodeEntry();
            break;
        case 3:
            showDownloadedList();
            break;
        }
    }

    protected final void setDifficulty(int id) {
        try {
            // The marker is read back from storage so it shows what was saved, not only what was
            // chosen.
            MMG_Effect.setSetting(3, id);
            ((MMG_TextList) display.getCurrent())
                    .markedIndex = MMG_Effect.getSetting(3);
            // Changing difficulty disables item 0 of the main menu until menuEnabled is set again.
            menuEnabled = false;
        } catch (Exception e) {
        }
    }

    protected final void saveDownloadedImage(int index) {
        byte[] data = null;
        // Captured before the loading pane replaces it, so the confirmation returns to the image
        // list.
        final Displayable nextDisplay = display.getCurrent();
        try {
            MMG_Loading pane = new MMG_Loading(-13, "Downloading",
                    backgroundImage, this);
            pane.startAnimation();
            display.setCurrent(pane);
            // The full image URL is the thumbnail URL without "_tb"; index must be a position in
            // the last downloaded tileNames.
            data = MMG_Image.loadData(downloadPath + tileNames[index] + ".png");
            pane.stopAnimation();
        } catch (Exception e) {
            showError("downloading image.");
            return;
        }

        try {
            // Stores the full image together with the thumbnail bytes fetched for the same list
            // position.
            MMG_Image.saveImages(data, tileData[index]);
            // The loading pane's setCurrent is still queued, so the confirmation waits behind it.
            display.callSerially(new Runnable() {
                public final void run() {
                    display.setCurrent(new Alert("MMG", "New image has been saved.", null,
                            AlertType.CONFIRMATION), nextDisplay);
                    pauseFor(2000);
                }
            });
        } catch (Exception e) {
            showError("saving image");
        }
    }
    protected final void deleteImage(int id) {
        int count = 0;
        try
        {
            // The count is read after the delete; any failure in either call shows an error and
            // skips the menu.
            MMG_Image.deleteImage(id);
            count = MMG_Image.getImageCount();
        }
        catch (Exception ex) {
            showError("Delete Image");
            return;
        }
        
        // The full image menu is shown first so that the confirmation alert returns to it; its
        // setCurrent is queued, so the alert waits behind it.
        showFullImageMenu();
        display.callSerially(new Runnable() {
            public final void run() {
                display.setCurrent(new Alert("MMG", "Image Deleted", null,
                        AlertType.CONFIRMATION), display.getCurrent());
                pauseFor(3000);
            }
        });
    }

    /**
     * Called with true after a new default image is chosen and with false for the continue action.
     */
    protected abstract void returnToGame(boolean restart);

    protected final void setDefaultImage(int id) {
        try {
            // Saves the chosen image as the default, then restarts the game with it.
            MMG_Image.setSelectedId(id);
            returnToGame(true);
        } catch (Exception e) {
            showError("setting default image.");
        }
    }
    protected final void navigate(int keyCode) { 
        // The key code is turned into a game action by the current screen, which must be a Canvas.
        switch (((Canvas)display.getCurrent()).getGameAction(keyCode)) {
        case Canvas.UP:
        case Canvas.LEFT:
            // Moving left or up wraps from the first image to the last: with 3 ids, index 0
            // becomes -1 and then 2.
            winImageIndex--;
            if (winImageIndex < 0)
            {
                winImageIndex = winImages.length - 1;
            }
            showImage(winImages[winImageIndex]);
            break;
        case Canvas.RIGHT:
        case Canvas.DOWN:
        {
            log("winImgIndex = " + winImageIndex);
            // Moving right or down wraps past the last image back to 0.
            winImageIndex++;
            if (winImageIndex >= winImages.length)
            {
                winImageIndex = 0;
            }
            showImage(winImages[winImageIndex]);
            break;
        }
        }
    }
    
    protected final void dispatchAction(int index) {
        // Positions past the end of actionCodes are ignored, as are codes that match no case.
        if (index >= actionCodes.length)
            return;
        switch (actionCodes[index]) {
        case actionContinue:
            returnToGame(false);
            break;
        case actionSelect:
            showImageList(downloadId);
            break;
        case actionDifficulty:
            showDifficulty();
            break;
        case actionSound:
            showSoundSettings();
            break;
        case actionInstructions:
            showHelp();
            break;
        case actionAbout:
            showAbout();
            break;
        case actionImages:
            showFullImageMenu();
            break;
        }
    }

    public static final void log(String msg) {
        System.out.println(msg);
    }
    
    public final void handleEvent(int id, int type, int param) {
        // Type 4 acts on param as the chosen item of the screen named by id.
        if (type == 4) {
            switch (id) {
            case mainMenuId:
                dispatchAction(param);
                break;
            case winImageId:
                try {
                    // Re-reads the ids and finds the position of param; if it is absent,
                    // winImageIndex keeps its old value.
                    winImages = MMG_Image.getWinImages();
                    for (int i = 0; i < winImages.length; i++)
                    {
                        if (winImages[i] == param)
                        {
                            winImageIndex = i;
                            log("Win Image index=" + winImageIndex);
                            break;
                        }
                    }
                    showImage(winImages[winImageIndex]);
                } catch (Exception e) {
                    showError("getting win Image record");
                }
                break;
            case imageCanvasId:
                // Leaving the image canvas by selection disables main menu item 0.
                menuEnabled = false;
                showMainMenu();
                break;
            case difficultyId:
                setDifficulty(param);
                break;
            case fullImageMenuId:
                handleFullImageMenuAction(param);
                break;
            case downloadId:
                setDefaultImage(param);
                break;
            case downloadingId:
                saveDownloadedImage(param);
                break;
            case deleteId:
                deleteImage(param);
                break;
            case soundId:
                toggleSetting(param);
            }
        } 
        else if (type == 2) {
            switch (id) {
            case mainMenuId:
                notifyDestroyed();
                return;
            case winImageId:
                // Sets item 0 from param, then falls through to show the main menu.
                menuEnabled = param == 0;
            case difficultyId:
            case soundId:
            case helpInstructionsId:
            case aboutId:
            case fullImageMenuId:
            case downloadId:
            case imageCanvasId:
                showMainMenu();
                break;
            case downloadingId:
            case deleteId:
            case downloadInstructionsId:
                showFullImageMenu();
                break;
            }
        }
        else {
            // Any other type is treated as a key code and only matters on the image canvas.
            switch (id) {
            case imageCanvasId:
                navigate(type);
                break;
            }
        }
    }
    protected final void startApp() {
        // Resuming after a pause keeps the current screen; the splash runs on the first start only.
        if (loaded) {
            return;
        }
        loaded = true;
        showPreview();

        // Two seconds in, the full image replaces the preview, and the preview is released for
        // collection.
        timer.schedule(new TimerTask() {
            public final void run() {
                showFullImage();
                previewImage = null;
            }
        }, 2000);
        // Five seconds in, the main menu appears and unused memory is collected.
        timer.schedule(new TimerTask() {
            public final void run() {
                showMainMenu();
                System.gc();
            }
        }, 5000);
    }
    protected final void pauseApp() {}
    protected final void destroyApp(boolean unconditional) {}

}
