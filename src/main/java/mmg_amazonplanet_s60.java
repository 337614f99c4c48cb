/*
 * Sets up the game's MIDlet: the constructor fills the inherited menu, help and about text, and
 * the menu's action codes, from a single table, prepares the preview and background images, and
 * builds the one GameCanvas. The overridden menu methods set colors and disable the second sound
 * setting before the inherited screens are shown. returnToGame switches the display to the canvas,
 * first stopping its thread, reloading the selected picture and starting a new thread when a new
 * game is asked for.
 */
import com.galsavan.MMG_Effect;
import com.galsavan.MMG_Image;
import com.galsavan.MMG_MIDlet;
import com.galsavan.nokia.MMG_FullCanvas;
import com.galsavan.nokia.MMG_List;
import com.galsavan.nokia.MMG_Text;
import com.galsavan.nokia.MMG_TextList;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Image;

public class mmg_amazonplanet_s60 extends MMG_MIDlet{
     GameCanvas gameCanvas;

             // Setup Menu, Instructions, and About Screens
             final int firstItem = 0;

                final int listColor = 0xFA0404;
                final int textColor = 0x757575;


             /**
              * Row firstItem holds the menu labels, row firstItem+1 the help lines and row
              * firstItem+2 the about lines, as read in the constructor.
              */
             final String[][] menuText = new String[][] {
              //Menu Items
              {
                "Continue",
                "New Game",
                "Images",
                "Settings",
                "Instructions",
                "About",
              },
              //Help lines
               {
                 "Instructions",
                 "    Turn over the pictures to find",
                 " pairs. Each correct pair will be ",
                 " eliminated from the board to",
                 "reveal a picture of a manga hottie.",
                 "    You can download more sexy ",
                 "pictures by the download function",
                 "on the main menu and set it as",
                 "the image to play." ,
                 "    Push the scroll key to move",
                 "the cursor and use the ok button",
                 "to turn over the pictures." ,
               },
         // About Lines
         {
           "Amazon of worms planet",
           "version 1.0",
           "Vendor: Example Studio",
         },
       };

              public mmg_amazonplanet_s60() {
                  imageWidth = 176;
                  imageHeight = 208;
                  baseUrl ="http://www.vendor.example/img/s60/aw/";
                  loaded = false; //images havenot loaded yet
                try {

                    previewImage = Image.createImage("/res/img/mmg.png");
                    fullImage = Image.createImage("/res/img/bg.png");
                    // The image is as wide as one screen, and its height is the width of fullImage
                    // minus four screen widths. fullImage is drawn into it with a 90-degree
                    // manipulation from DirectGraphics.
                    backgroundImage =  Image.createImage(imageWidth,fullImage.getWidth()-imageWidth*4);
                    DirectUtils.getDirectGraphics(backgroundImage.getGraphics()).drawImage(fullImage, 0, 0,0, 90 );

                   //Get Menu Items
                  mainMenuItems = menuText[firstItem];

                    //Get Help Screen Lines
                    helpLines = menuText[firstItem+1];

                    //Get About Screen Lines
                    aboutLines  = menuText[firstItem+2];


                    //Action Events Code for List Items
                 actionCodes= new int[6];
                 // Index i here must match menu label i in menuText, because the list returns the
                 // position of the chosen item.
                 actionCodes[0] = actionContinue; //Continue
                 actionCodes[1] = actionSelect; //New Game
                 actionCodes[2] = actionImages; //Images
                 actionCodes[3] = actionSound; //Settings
                 actionCodes[4] = actionInstructions;  //Instructions
                 actionCodes[5] = actionAbout;  //About
                 // The canvas gets fullImage as its background strip, which it uses to cut a
                 // picture when the selected one can't be loaded.
                 gameCanvas = new GameCanvas(winImageId,this,fullImage);

                } catch (Exception e) {
                  // Any failure above leaves the later steps undone, including creating the
                  // canvas, and shows an error instead.
                  log(e.toString());
                  showError("Error getting image.");
                }
              }

              //Disable the second settings item
              protected final void showSoundSettings(){
                super.showSoundSettings();
               // Item 1 is the second entry of the inherited sound settings list; repaint shows it
               // as disabled right away.
               soundSettings.setItemEnabled(1,false);
               soundSettings.repaint();
              }

               //Display MainMenu
              protected final void showMainMenu(){
                 //Set Colors
                 MMG_FullCanvas.backgroundColor = 0x00;
                 // These colors are static fields, so they must be set before super.showMainMenu
                 // builds the menu.
                 MMG_List.highlightColor = listColor;
                 MMG_Text.textColor = textColor;
                 super.showMainMenu();

              }

              protected final void returnToGame(boolean newGame) {
                try {
                   if(newGame) {
                     // Setting 3 is passed to the canvas as its level.
                     int level = MMG_Effect.getSetting(3);
                     // The old thread is told to stop before loadLevel resets the game, and only
                     // then does a fresh thread start. Resuming an existing game just shows the
                     // canvas with its thread unchanged.
                     gameCanvas.stopThread();
                     gameCanvas.loadLevel(MMG_Image.getSelectedId(),level);
                     gameCanvas.startThread();

                    }
                   display.setCurrent(gameCanvas);
                } catch (Exception e) {
                  showError("getting data.");
                }
              }
            }
