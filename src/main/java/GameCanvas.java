/*
 * Runs a worm game on a full-screen canvas. A background thread wakes about every 100 ms, advances
 * the worm through updateGame and repaints, while key presses only set flags that moveWorm
 * consumes on its next step. The worm lives in the segments vector with the tail at index 0 and
 * the head last, on a grid of 35 columns of 5-pixel cells whose row count drops from 28 to 12 over
 * five boards. Apples grow the worm, and at set lengths a gate opens in the right wall; once the
 * tail passes it, advanceLevel slides in the next board or, after the last one, marks the game
 * won. boardImage must be set by loadLevel before the first paint, because drawBoard draws it
 * every frame.
 */
import AGX.AX_Image;
import AGX.AX_Sprite;
import AGX.Nokia.AX_NokiaEffect;

import com.galsavan.MMG_Image;
import com.galsavan.MMG_MIDlet;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Receives every handleEvent call from this canvas and supplies the scale used to crop the
     * fallback picture.
     */
    MMG_MIDlet midlet;
    int level;
    int screenId;
    int imageId;
    /**
     * Sound slot 1 holds the win effect and slot 2 the game-over effect, as loaded in the
     * constructor.
     */
    AX_NokiaEffect sound;
    /**
     * While true, the run loop blocks in wait() until resume() notifies it; loss, win, soft key 2
     * and hideNotify all set it.
     */
    boolean paused;


    AX_Image   boardImage;
    int           screenWidth;
    int           screenHeight;
    boolean       won;
    boolean       lost;

    final int     DIR_UP                = 0;
    final int     DIR_DOWN              = 1;
    final int     DIR_LEFT              = 2;
    final int     DIR_RIGHT             = 3;
    final int     COLUMNS               = 35;
    final int     ROWS_LEVEL1           = 28;
    final int     ROWS_LEVEL2           = 24;
    final int     ROWS_LEVEL3           = 20;
    final int     ROWS_LEVEL4           = 16;
    final int     ROWS_LEVEL5           = 12;
    final int     BASE_LENGTH           = 5;
    /**
     * Each board top is chosen so that top plus rows times 5 pixels equals the canvas height, for
     * example H-140 + 28*5 = H and H-60 + 12*5 = H, so every board ends at the bottom edge and
     * smaller boards start lower.
     */
    final int     Y_LEVEL1              = getHeight() - 140;
    final int     Y_LEVEL2              = getHeight() - 120;
    final int     Y_LEVEL3              = getHeight() - 100;
    final int     Y_LEVEL4              = getHeight() - 80;
    final int     Y_LEVEL5              = getHeight() - 60;
    /**
     * Together with LENGTH_STEP this sets when the gate opens: length 5 plus a multiple of 7,
     * above 7, that is 12, 19, 26 and so on.
     */
    final int     MIN_LENGTH            = 5;
    final int     LENGTH_STEP           = 7;
    /**
     * The length the worm grows to while entering; apples raise it, it carries over between
     * boards, and only reset() brings it back to MIN_LENGTH.
     */
    int           targetLength          = 5;
    int           boardTop              = Y_LEVEL1;
    int           rowCount              = ROWS_LEVEL1;
    AX_Sprite     sprite;
    final int     STATE_ENTERING        = 0;
    final int     STATE_PLAYING         = 1;
    final int     STATE_GATE_OPEN       = 2;
    final int     STATE_LEAVING         = 3;
    final int     STATE_OVER            = 4;
    final int     STATE_SLIDING         = 5;
    /**
     * The worm enters, plays with an apple shown, finds the right gate open, leaves tail last, and
     * the game ends won or lost; between boards, the old board slides to the next size.
     */
    int           state                 = STATE_ENTERING;
    final int     COLOR_WHITE           = 0xffffff;
    final int     COLOR_GRAY            = 0x7f7f7f;
    /**
     * Worm cells in order, tail at index 0 and head at the end; the run thread changes it and
     * paint reads it.
     */
    Vector        segments              = new Vector();
    /**
     * Time in milliseconds before which the worm takes no step; every step pushes it moveDelay
     * into the future.
     */
    long          nextMoveTime          = 0;
    Image         backgroundImage;
    Thread        gameThread;
    /**
     * Top and height of the old board while it shrinks; drawBoard moves the top down one pixel and
     * cuts the height by one each frame.
     */
    int           slideY;
    int           slideHeight;
    int           appleCol;
    int           appleRow;
    Font          font                  = Font.getFont( 0, Font.STYLE_BOLD,
            Font.SIZE_SMALL );
    /**
     * Direction of the next step, which may differ from the head's dir until that step is taken.
     */
    int           direction             = DIR_RIGHT;
    /**
     * reset() sets 250 ms, and each new board lowers it by 25, down to 150 ms on the last board.
     */
    long          moveDelay             = 300;

    private final void log(String msg) {
        System.out.println(msg);
    }

    /**
     * Falls back to a picture cut from the background strip when the selected one can't be loaded,
     * then restarts the game on the first board.
     */
    public final void loadLevel(int imageId, int level) {
        this.level = level;
        this.imageId = imageId;

        paused = false;
        try {
            Image image = MMG_Image.loadFullImage(this.imageId);

            if(image == null) {
                image = Image.createImage(screenWidth, screenHeight);
                // The strip is shifted left by one screen width for each step of scale plus
                // imageId, so only that part of the strip lands in the screen-sized image.
                image.getGraphics().drawImage(this.backgroundImage,-screenWidth*(midlet.scale+this.imageId), 0, Graphics.TOP|Graphics.LEFT);
            }
            boardImage = new AX_Image();
            boardImage.setImage(image);
        } catch (Exception e) {
            // If loading fails, boardImage keeps whatever picture it held before, and reset()
            // still runs.
            log(e.toString());
        }

        reset();
    }

     public final synchronized void startThread() {
                        // Start Thread
                        gameThread = new Thread(this);
                        gameThread.start();
    }

     public final synchronized void stopThread() {
                        // Clearing the field makes run() return at its next loop check; the thread
                        // is not interrupted.
                        gameThread = null;
    }

    public GameCanvas(int screenId,MMG_MIDlet midlet,Image backgroundImage){

        this.screenId = screenId;
        this.midlet = midlet;
        this.backgroundImage = backgroundImage;
        try {
            // The sprite's frames are used by number: 0 to 3 are heads by direction, 4 to 7 are
            // tails, 8 is the apple and 9 is a body cell.
            sprite = new AX_Sprite("/res/img/wormapple.png",4,3);
            sound = new AX_NokiaEffect();
            sound.loadSound("/res/snd/win.wav", 8628, 1);
            sound.loadSound("/res/snd/gameover.wav", 8836, 2);
        } catch (Exception e) {
            log(e.toString());
        }
        log("Init Done");
        // These sizes are set only after the sprite and sounds load, and loadLevel needs them for
        // the fallback picture.
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    /**
     * Clears the result flags and wakes the thread before going back to the first board, its speed
     * and a new worm and apple.
     */
    public final void reset() {
        won = false;
        lost = false;
        resume();
        state = STATE_ENTERING;
        targetLength = MIN_LENGTH;
        boardTop = Y_LEVEL1;
        rowCount = ROWS_LEVEL1;
        moveDelay = 250;
        nextMoveTime = 0;
        resetWorm();
        placeApple();
    }

    private final void advanceLevel() {
        // The old board's top and pixel height are saved for the slide. From board one, slideY
        // starts at H-140 and slideHeight at 140; after 20 frames slideY reaches H-120 and the
        // height is 120, which matches board two.
        slideY = boardTop;
        slideHeight = rowCount * BASE_LENGTH;

        if(rowCount == ROWS_LEVEL1) {
            boardTop = Y_LEVEL2;
            rowCount = ROWS_LEVEL2;
            // STATE_SLIDING makes drawBoard shrink the old board one pixel per frame before the worm
            // is reset.
            state = STATE_SLIDING;
            moveDelay = 225;
        } else if(rowCount == ROWS_LEVEL2) {
            boardTop = Y_LEVEL3;
            rowCount = ROWS_LEVEL3;
            state = STATE_SLIDING;
            moveDelay = 200;
        } else if(rowCount == ROWS_LEVEL3) {
            boardTop = Y_LEVEL4;
            rowCount = ROWS_LEVEL4;
            state = STATE_SLIDING;
            moveDelay = 175;
        } else if(rowCount == ROWS_LEVEL4) {
            boardTop = Y_LEVEL5;
            rowCount = ROWS_LEVEL5;
            state = STATE_SLIDING;
            moveDelay = 150;
        } else if(rowCount == ROWS_LEVEL5) {
            // Finishing the fifth board ends the game: the win sound plays, the phone vibrates,
            // and the picture is recorded as won, with any failure ignored.
            state = STATE_OVER;
            won = true;
            paused = true;

            sound.playSound(1);
            sound.vibrate();
            try{
                MMG_Image.addWinImage(imageId);
            }catch(Exception e) { }
        }
    }

    /**
     * Picks random cells until one is off the border rows and columns, off the gate row, and not
     * under any worm cell.
     */
    private final void placeApple() {
        boolean valid = true;
        Random random = new Random();
        // Seeding from the clock each call means two calls in the same millisecond start from the
        // same sequence; the loop still rejects repeats that land on the worm.
        random.setSeed(System.currentTimeMillis());

        do {
            // If at the gate
            valid = true;
            appleRow =
                java.lang.Math.abs(random.nextInt()) % rowCount;
            appleCol =
                java.lang.Math.abs(random.nextInt()) % COLUMNS;
            // Row rowCount/2 is the gate row, so an apple there could sit in the path the worm
            // must take in and out.
            if(
                    appleRow ==
                    rowCount / 2 || appleRow == 0 ||
                    appleRow == rowCount - 1) {
                valid = false;
            }

            if(appleCol == 0 || appleCol == COLUMNS - 1) {
                valid = false;
            }

            //If apple overlaps worm
            if(valid) {
                for(int i = 0; (i < segments.size()) && (valid == true); i++) {
                    Worm obj = (Worm)segments.elementAt(i);

                    if((obj.x == appleCol) && (obj.y == appleRow)) {
                        valid = false;
                        break;
                    }
                }
            }
        } while(!valid);
    }

    public final void drawBoard(Graphics g) {
        // Clears to white and draws the picture first, so the board and worm cover it until the
        // game is won.
        g.setFont(font);
        g.setColor(COLOR_WHITE);
        g.fillRect(0, 0, screenWidth, screenHeight);
        boardImage.draw(g, 0, 0);

        if(state == STATE_SLIDING) {
            g.setColor(COLOR_GRAY);
            // The board is 175 pixels wide, which is 35 columns of 5 pixels; the white inset
            // starts 5 pixels in, leaving a 5-pixel gray wall.
            g.fillRoundRect(1, slideY, 175, slideHeight, 5, 5);
            g.setColor(COLOR_WHITE);
            g.fillRoundRect(6, slideY + 5, 165, slideHeight - 10, 5, 5);
            slideY++;
            slideHeight--;
            // Until the slide reaches the new top, nothing else is drawn; on the frame it does,
            // the worm is reset to enter the new board.
            if(slideY < boardTop) {
                return;
            } else {
                resetWorm();
                placeApple();
            }
        }

        // The board is skipped while sliding and after a win, so a won picture shows without the
        // grid.
        if(!(state == STATE_SLIDING) && !( (state == STATE_OVER) && !lost)) {
            g.setColor(COLOR_GRAY);
            g.fillRoundRect(1, boardTop, 175, rowCount * 5, 5, 5);
            g.setColor(COLOR_WHITE);
            g.fillRoundRect(6, boardTop + 5, 165, (rowCount - 2) * 5, 5, 5);
        }

        if(state == STATE_ENTERING) {
            g.setColor(COLOR_WHITE);

            // The gate opening is at the middle row, the same row where resetWorm starts the worm.
            int y = boardTop + (rowCount / 2) * 5;
            g.fillRect(1, (y - 5) + 3, 5, 10);
            g.setColor(COLOR_GRAY);
            g.fillArc(1, y - 5, 5, 5, 1, 1);
            g.fillArc(1, y + 5, 5, 5, 1, 1);
        }

        if(state == STATE_GATE_OPEN) {
            g.setColor(COLOR_WHITE);

            int y = boardTop + (rowCount / 2) * 5;
            // 171 is 1 + 34*5, the pixel column of the last grid column, where the worm leaves.
            int x = 171;
            g.fillRect(x, (y - 5) + 3, 5, 10);
            g.setColor(COLOR_GRAY);
            g.fillArc(x + 1, y - 5, 5, 5, 1, 1);
            g.fillArc(x + 1, y + 5, 5, 5, 1, 1);
        }

        // Once the worm is fully in, draw the apple
        if(state == STATE_PLAYING) {
            int x = 1 + appleCol * 5;
            int y = boardTop + appleRow * 5;
            sprite.setFrame(8);
            sprite.paint(g,x,y);
        }

        // Paint Worm
        for(int i = 0; i < segments.size(); i++) {
            Worm tempObj = (Worm)segments.elementAt(i);
            int x = 1 + tempObj.x * 5;
            int y = boardTop + tempObj.y * 5;

            // Draw Tail End
            if((i == 0) && (segments.size() >= targetLength)) {
                sprite.setFrame(tempObj.dir + 4);
                sprite.paint(g,x,y);
            }

            // Draw Head
            else if(i == (segments.size() - 1)) {
                sprite.setFrame(tempObj.dir);
                sprite.paint(g,x,y);
            }

            // Draw Body
            else {
                sprite.setFrame(9);
                sprite.paint(g,x,y);
            }
        }

        if(won) {
            // Drawing the picture again covers the worm, so only the picture and the message
            // remain.
            boardImage.draw(g, 0, 0);
            g.setColor(0xff0000);
            g.drawString("YOU WIN HONEY!!!", screenWidth / 2,
                         screenHeight / 2,
                         Graphics.TOP | Graphics.HCENTER);
            return;
        } else if(lost) {
            g.setColor(0xff0000);
            g.drawString("I'M SORRY", screenWidth / 2,
                         (screenHeight / 2) - 15,
                         Graphics.TOP | Graphics.HCENTER);
            g.drawString("TRY AGAIN BABY.", screenWidth / 2,
                         (screenHeight / 2),
                         Graphics.TOP | Graphics.HCENTER);
        }

        // The pause text appears only while the game is still in play, not over the win or loss
        // messages.
        if((paused == true) && (lost == false) && (won == false)) {
            Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
            System.out.println("Pause");
            g.setColor(0xff0000);
            g.setFont(bigFont);
            g.drawString("PAUSE", screenWidth / 2,
                         (screenHeight / 2),
                         Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Puts a single head cell at the left gate, at column 0 in the middle row, facing right;
     * updateGame then grows it to targetLength.
     */
    private final synchronized void resetWorm() {
        state = STATE_ENTERING;
        direction = DIR_RIGHT;
        segments.removeAllElements();
        segments.addElement(new Worm(0, rowCount / 2, direction));
    }

    private final void setDirection(int dir) {
        // segments must not be empty here; resetWorm always leaves one cell, so it never is.
        Worm head = (Worm)segments.lastElement();

        if(state == (STATE_LEAVING)) {
            return;
        }

        // This compares against the direction of the last step taken, not the pending one. So
        // pressing up and then left before the next step, while heading right, still cannot
        // reverse the worm into itself.
        int oppositeDir = head.dir;

        switch(dir) {
        case DIR_LEFT:

            // Going right, forget it
            if(oppositeDir != DIR_RIGHT) {
                direction = dir;
            }
            break;

        case DIR_RIGHT:

            // Going left, forget it
            if(oppositeDir != DIR_LEFT) {
                direction = dir;
            }
            break;

        case DIR_UP:

            // Going down, forget it
            if(oppositeDir != DIR_DOWN) {
                direction = dir;
            }
            break;

        case DIR_DOWN:

            // Going up, forget it
            if(oppositeDir != DIR_UP) {
                direction = dir;
            }
            break;
        }
    }

    private final void moveWorm() {
        // At most one flag is used per call, in the order left, right, up, down; any other pressed
        // flag stays set for later calls.
        if (leftPressed) {
            setDirection(DIR_LEFT);
            leftPressed = false;
        } else if (rightPressed) {
            setDirection(DIR_RIGHT);
            rightPressed = false;
        } else if (upPressed) {
            setDirection(DIR_UP);
            upPressed = false;
        } else if (downPressed) {
           setDirection(DIR_DOWN);
           downPressed = false;
       }
        // Input is read on every tick, but the worm steps only once moveDelay has passed since the
        // last step.
        if(nextMoveTime < System.currentTimeMillis()) {
            Worm head = (Worm)segments.lastElement();
            int x = head.x;
            int y = head.y;

            // Move Head
            switch(direction) {
            case DIR_RIGHT:
                x++;
                break;

            case DIR_LEFT:
                x--;
                break;

            case DIR_UP:
                y--;
                break;

            case DIR_DOWN:
                y++;
                break;
            }

            // The new head carries the direction it moved in, which setDirection later uses to
            // block reversing.
            segments.addElement(new Worm(x, y, direction));
            nextMoveTime = System.currentTimeMillis() + moveDelay;

            // Head went through right gate
            if((state == STATE_GATE_OPEN) && (x == COLUMNS - 1) &&
               (y == rowCount / 2)) {
                state = STATE_LEAVING;
                return;
            }

            // Tail went through right gate
            if(state == STATE_LEAVING) {
                // In the leaving state the head keeps going right past the wall, and the level
                // ends only once the tail cell, before removal, sits in the gate.
                head =
                    (Worm)segments.
                    elementAt(0);

                if((head.x == COLUMNS - 1) &&
                   (head.y == rowCount / 2)) {
                    advanceLevel();
                    return;
                }
            }

            // Touching any border cell loses, except a head outside the grid while leaving, at
            // column 35 and beyond.
            lost = ((x == 0) || (y == 0) ||
                    (x == COLUMNS - 1) || (y == rowCount - 1));

            // Check if we bit ourselves
            for(int i = 0; ((i < segments.size() - 1) && (!lost)); i++) {
                head = (Worm)segments.elementAt(i);

                if((x == head.x) && (y == head.y)) {
                    lost = true;
                    break;
                }
            }

            if(lost) {
                sound.playSound(2);
                sound.vibrate();
                state = STATE_OVER;
                paused = true;
                return;
            }

            // Ate an apple
            if((appleCol == x) && (appleRow == y)) {
                // The new apple is placed while the head is already in the vector, so it cannot
                // land on the head.
                placeApple();
                targetLength++;

                // Starting from 5, the seventh apple gives length 12 and opens the gate; if no
                // gate has opened since, the next opening is at 19.
                if((targetLength > LENGTH_STEP) &&
                   (((targetLength - MIN_LENGTH) % LENGTH_STEP) == 0)) {
                    state = STATE_GATE_OPEN;
                }
                // Erase tail
            } else {
                // Without an apple, dropping the tail keeps the length the same after the head was
                // added.
                segments.removeElementAt(0);
            }
        }
    }

    private final void updateGame() {
        if(state == STATE_ENTERING) {
            // Entering adds one cell to the right of the head per moveDelay and never drops the
            // tail, so the worm unrolls from the gate until it reaches targetLength.
            if(segments.size() == targetLength) {
                state = STATE_PLAYING;
            } else if(nextMoveTime < System.currentTimeMillis()) { // Draw from left gate
                Worm head = (Worm)segments.lastElement();
                segments.addElement(new Worm(head.x + 1,head.y, DIR_RIGHT));
                nextMoveTime = System.currentTimeMillis() + moveDelay;
            }
        } else if(!(state == STATE_OVER)) {
            moveWorm();   // Move Worm
        }
    }

    /**
     * Reports hiding to the MIDlet with the same event that soft key 2 sends, and only once,
     * because paused is then set.
     */
    protected final void hideNotify() {
        if(paused == false) {
            midlet.handleEvent(screenId,2,0);
            paused = true;
        }
     }

    public final void resume() {
        paused = false;
        // notifyAll needs the monitor, and it wakes the run loop that is blocked in its untimed
        // wait().
        synchronized( this ) {
           notifyAll();
        }
     }

    public final void run() {
     while (true) {
        try {
           // The whole tick holds this object's monitor, which also keeps resetWorm, the other
           // synchronized method on this object, from running in the middle of a tick.
           synchronized( this ){
              if( gameThread ==Thread.currentThread() ){
                 // When paused, the loop blocks until notified. It then still waits up to 100 ms,
                 // which sets the pace of every tick.
                 if( paused) wait();
                 wait(100);
                 updateGame();
                 repaint();
              }else { return; }
           }
        }catch (InterruptedException e){ }
     }
  }


  /**
   * The flags are set by keyPressed through setKeyState, and moveWorm clears each one when it uses
   * it.
   */
  protected boolean leftPressed;
  protected boolean rightPressed;
  protected boolean upPressed;
  protected boolean downPressed;
  protected boolean firePressed;

  public final void setKeyState(int keyCode, boolean pressed) {
    switch (keyCode) {
      case Canvas.LEFT:
        leftPressed = pressed;
        break;
      case Canvas.RIGHT:
        rightPressed = pressed;
        break;
      case Canvas.UP:
        upPressed = pressed;
        break;
      case Canvas.DOWN:
        downPressed = pressed;
        break;
      case Canvas.FIRE:
        firePressed = pressed;
        break;
    }
  }

     /**
           * Method from Canvas.
           * Called when the game screen needs to be redrawn.
           */
          public final void paint(Graphics g) {
                drawBoard(g);
          }

       /**
        * After a win or loss only the two soft keys do anything. In play, any key first resumes
        * the game, and its game action is recorded for the next moveWorm.
        */
       public final void keyPressed(int k) {
           if(won) {
              switch (k) {
                     case FullCanvas.KEY_SOFTKEY2:
                            midlet.handleEvent(screenId,2,1);
                            break;
                        case FullCanvas.KEY_SOFTKEY1:
                            midlet.handleEvent(screenId,4,imageId);
                            break;
              }
              return;
           }else if(lost) {
              switch (k) {
                        case FullCanvas.KEY_SOFTKEY2:
                            System.out.println("Game Over");
                            midlet.handleEvent(screenId,2,1);
                            break;
                     case FullCanvas.KEY_SOFTKEY1:
                            reset();
                            break;
                    }

                    System.out.println("return");
                    return;
           }


           if(paused) resume();
           // getGameAction turns the raw key code into the Canvas constants that setKeyState
           // checks.
           this.setKeyState(this.getGameAction(k),true);

           switch (k) {
                 case FullCanvas.KEY_SOFTKEY2:
                        paused = true;
                        midlet.handleEvent(screenId,2,0);
                     break;
                  case FullCanvas.KEY_SOFTKEY1:
                        reset();
                     break;
           }
    }

    /**
     * One grid cell of the worm, holding its column, row and the direction of the step that made
     * it.
     */
    class Worm {

        public int x;
        public int y;
        public int dir;

        Worm(int x, int y, int dir) {
            this.x = x;
            this.y = y;
            this.dir = dir;
        }
    }
}
