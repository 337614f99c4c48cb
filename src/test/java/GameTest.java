/*
 * Plays the worm game through its canvas: choosing a picture, eating apples until the gate opens,
 * leaving each board for the next, winning on the last board, pausing, losing against a wall or
 * the worm's own body, and ignored reversals. Tests read and set the canvas's fields directly,
 * taking its lock for writes and for reads of the segment list so they don't interleave with a
 * game step. A step is detected by the last segment becoming a different object. steerTo plans
 * with the breadth-first search in distancesTo and presses at most one arrow per step.
 */
import com.galsavan.MMG_Image;
import com.nokia.mid.sound.Sound;

import java.util.Arrays;
import java.util.LinkedList;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class GameTest extends Harness {
    /** Arrow keys by the game's directions: up, down, left, right. */
    static final int[] KEYS = { UP, DOWN, LEFT, RIGHT };
    /**
     * Moves per direction in KEYS order; up/down and left/right sit at indexes 0/1 and 2/3, so d ^
     * 1 is the reverse of d.
     */
    static final int[][] STEPS = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
    /**
     * Centre colours of built-in pictures 0 to 2.
     */
    static final int[] PICTURES = { 0xc62828, 0x1565c0, 0xf9a825 };

    GameCanvas game;

    @Before
    public void newGame() throws Exception {
        game = midlet.gameCanvas;
        toMainMenu();
        menu(1);
        awaitScreen(NEW_GAME);
        // SOFT1 on the new-game list starts with the highlighted picture.
        press(SOFT1);
        assertSame(game, current());
    }

    @Test
    public void newGameListStoresTheChosenPicture() throws Exception {
        // SOFT2 during play leaves to the main menu.
        press(SOFT2);
        menu(1);
        Object list = awaitScreen(NEW_GAME);
        assertEquals(3, ((Object[]) get(list, "items")).length);
        press(RIGHT, RIGHT);
        // Two RIGHTs move the highlight two places with wrap-around from the stored selection:
        // from 2, (2 + 2) % 3 = 1.
        assertEquals((MMG_Image.getSelectedId() + 2) % 3, get(list, "selectedIndex"));
        int chosen = (Integer) get(list, "selectedIndex");
        press(SOFT1);
        assertSame(game, current());
        assertEquals(chosen, MMG_Image.getSelectedId());
        assertEquals(PICTURES[chosen], color((Image) get(game.boardImage, "image")));
        press(SOFT2);
        menu(1);
        // Reopening the list highlights the picture last played.
        assertEquals(chosen, get(awaitScreen(NEW_GAME), "selectedIndex"));
        press(SOFT2);
        assertTrue(isScreen(MAIN_MENU));
    }

    @Test
    public void wormEntersEatsAndLeavesForTheNextSmallerFasterBoard() throws Exception {
        awaitState(game.STATE_PLAYING);
        GameCanvas.Worm head = head();
        assertEquals(game.MIN_LENGTH, game.segments.size());
        // The head starts at column MIN_LENGTH - 1 on the middle row.
        assertEquals(game.ROWS_LEVEL1 / 2, head.y);
        assertEquals(game.MIN_LENGTH - 1, head.x);
        eatApple();
        assertEquals(game.MIN_LENGTH + 1, game.targetLength);
        assertEquals(game.STATE_PLAYING, game.state);
        // With this length, one more apple reaches MIN_LENGTH + LENGTH_STEP, which opens the gate.
        synchronized (game) {
            game.targetLength = game.MIN_LENGTH + game.LENGTH_STEP - 1;   // six apples eaten
        }
        eatApple();
        assertEquals(game.STATE_GATE_OPEN, game.state);
        leaveThroughTheGate();
        assertEquals(game.ROWS_LEVEL2, game.rowCount);
        // The next board is smaller and moveDelay drops.
        assertEquals(225, game.moveDelay);
        awaitState(game.STATE_ENTERING);
    }

    @Test
    public void pauseReturnsToTheMenuAndContinueGoesOn() throws Exception {
        awaitState(game.STATE_PLAYING);
        press(SOFT2);
        Object menu = awaitScreen(MAIN_MENU);
        // While a game runs, Continue (item 0) is enabled.
        assertTrue(((boolean[]) get(menu, "itemEnabled"))[0]);
        menu(0);
        assertSame(game, current());
        assertTrue(game.paused);
        GameCanvas.Worm head = head();
        // A paused game takes no step, so the head object is unchanged after 600 ms.
        Thread.sleep(600);
        assertSame(head, head());
        // An arrow both resumes and turns.
        press(DOWN);
        assertFalse(game.paused);
        awaitStep(head);
        assertEquals(game.DIR_DOWN, head().dir);
    }

    @Test
    public void leavingTheSmallestBoardWinsThePicture() throws Exception {
        // Board 4, one apple short, so the gate opens; leaving it gives board 5 with moveDelay
        // 150.
        startLevel(game.ROWS_LEVEL4, game.Y_LEVEL4);
        leaveThroughTheGate();
        assertEquals(game.ROWS_LEVEL5, game.rowCount);
        assertEquals(150, game.moveDelay);
        startLevel(game.ROWS_LEVEL5, game.Y_LEVEL5);
        leaveThroughTheGate();
        // Leaving board 5 ends the game as won instead of giving another board.
        assertTrue(game.won);
        assertTrue(sound(1).playing);
        assertTrue(contains(MMG_Image.getWinImages(), game.imageId));
        press(SOFT1);
        // (88, 104) is the centre of the 176 by 208 screen.
        assertEquals(PICTURES[game.imageId], pixel(awaitScreen(IMAGE), 88, 104));
        press(SOFT2);
        // After a won game Continue is disabled.
        assertFalse(((boolean[]) get(awaitScreen(MAIN_MENU), "itemEnabled"))[0]);
    }

    @Test
    public void crashIntoTheWallEndsTheGameAndSoftKeysRestartOrLeave() throws Exception {
        awaitState(game.STATE_PLAYING);
        // Stopped first, so playing below can only come from this loss.
        sound(2).stop();
        // Heading up from the middle row meets the top wall; the loop waits up to 5 s for the
        // loss.
        turn(game.DIR_UP);
        for (int i = 0; i < 100 && !game.lost; i++) Thread.sleep(50);
        assertTrue(game.lost);
        assertEquals(0, head().y);
        assertEquals(game.STATE_OVER, game.state);
        assertTrue(sound(2).playing);
        // Arrows are ignored once the game is over.
        press(DOWN);
        assertEquals(game.STATE_OVER, game.state);
        press(SOFT1);
        assertFalse(game.lost);
        awaitState(game.STATE_PLAYING);
        turn(game.DIR_UP);
        for (int i = 0; i < 100 && !game.lost; i++) Thread.sleep(50);
        press(SOFT2);
        assertFalse(((boolean[]) get(awaitScreen(MAIN_MENU), "itemEnabled"))[0]);
    }

    @Test
    public void biteIntoItselfEndsTheGame() throws Exception {
        awaitState(game.STATE_PLAYING);
        // Down, left, then up is a tight U-turn that puts the head on the segment just behind
        // where it was.
        turn(game.DIR_DOWN);
        turn(game.DIR_LEFT);
        assertFalse(game.lost);
        turn(game.DIR_UP);
        for (int i = 0; i < 20 && !game.lost; i++) Thread.sleep(50);
        assertTrue(game.lost);
    }

    @Test
    public void theWormNeverTurnsBackOntoItsNeck() throws Exception {
        awaitState(game.STATE_PLAYING);
        GameCanvas.Worm head = awaitStep(head());
        // LEFT is the reverse of the worm's rightward move and is ignored.
        press(LEFT);
        head = awaitStep(head);
        assertEquals(game.DIR_RIGHT, head.dir);
        // Up, then left before the worm has stepped up: left is still the reverse of its last step.
        for (int tries = 0; tries < 5; tries++) {
            head = awaitStep(head);
            // Waiting for upPressed, then leftPressed, to clear means the game has read each key.
            press(UP);
            while (game.upPressed) Thread.sleep(5);
            press(LEFT);
            while (game.leftPressed) Thread.sleep(5);
            // If the worm stepped between the keys, the up step already happened, so this retries
            // from a fresh step.
            if (head() != head) continue;
            head = awaitStep(head);
            // LEFT was still the reverse of the last step taken, so it was dropped and the worm
            // went up.
            assertEquals(game.DIR_UP, head.dir);
            assertFalse(game.lost);
            return;
        }
        fail("the worm stepped before both keys were read");
    }

    /** As the game's own level change does: the board at these rows, one apple short of the gate. */
    void startLevel(int rows, int top) throws Exception {
        awaitState(game.STATE_PLAYING);
        // rowCount, boardTop and slideY change together under the lock, so no step or paint sees
        // parts of two boards.
        synchronized (game) {
            game.rowCount = rows;
            game.boardTop = top;
            game.slideY = top;
            game.state = game.STATE_SLIDING;
            game.targetLength = game.MIN_LENGTH + game.LENGTH_STEP - 1;
        }
        awaitState(game.STATE_PLAYING);
        eatApple();
        assertEquals(game.STATE_GATE_OPEN, game.state);
    }

    void eatApple() throws Exception {
        // The length before the apple; the loop waits up to 200 ms for it to rise by one.
        int length = game.targetLength;
        steerTo(game.appleCol, game.appleRow);
        for (int i = 0; i < 20 && game.targetLength == length; i++) Thread.sleep(10);
        assertEquals(length + 1, game.targetLength);
    }

    void leaveThroughTheGate() throws Exception {
        int rows = game.rowCount;
        // The gate is in the right wall, column COLUMNS - 1, on the middle row.
        steerTo(game.COLUMNS - 1, rows / 2);
        // Waits up to 6 s for a new board or a win.
        for (int i = 0; i < 300 && game.rowCount == rows && !game.won; i++) Thread.sleep(20);
        synchronized (game) {
            // The game's step that changed the board, a won picture's record included, is over.
        }
    }

    /**
     * Presses the arrow that starts the shortest free path to (col, row), one step at a time. The
     * game's lock is held but while waiting, so the worm takes no step before the key for it.
     */
    void steerTo(int col, int row) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        GameCanvas.Worm last = null;
        synchronized (game) {
            while (true) {
                GameCanvas.Worm head = head();
                if (head.x == col && head.y == row) return;
                if (game.lost || System.currentTimeMillis() > end) fail("worm lost its way");
                // The path is worked out once per worm step, since the head object changes only
                // when the worm moves.
                if (head != last) {
                    last = head;
                    int[][] distance = distancesTo(col, row);
                    int best = -1, bestDistance = Integer.MAX_VALUE;
                    for (int d = 0; d < 4; d++) {
                        int x = head.x + STEPS[d][0], y = head.y + STEPS[d][1];
                        // Skips the reverse of the heading, which the game ignores, and cells off
                        // the board; wall cells stay candidates but keep MAX_VALUE unless they are
                        // the target.
                        if (d == (head.dir ^ 1) || x < 0 || y < 0 || x >= game.COLUMNS
                                || y >= game.rowCount) continue;
                        int steps = distance[x][y];
                        // Ties go to the current heading, so no key is pressed needlessly.
                        if (best < 0 || steps < bestDistance
                                || steps == bestDistance && d == game.direction) {
                            best = d;
                            bestDistance = steps;
                        }
                    }
                    if (best != game.direction) press(KEYS[best]);
                }
                // wait releases the lock so the game thread can step, then takes it back.
                game.wait(5);
            }
        }
    }

    /** Steps from each cell to (col, row) over cells off the walls and the worm. */
    int[][] distancesTo(int col, int row) {
        int[][] distance = new int[game.COLUMNS][game.rowCount];
        for (int[] column : distance) Arrays.fill(column, Integer.MAX_VALUE);
        // The target is seeded even when it is a wall cell, which is how the gate in the right
        // wall is reached; the search itself crosses only inner cells.
        distance[col][row] = 0;
        LinkedList<int[]> queue = new LinkedList<int[]>();
        queue.add(new int[] { col, row });
        while (!queue.isEmpty()) {
            int[] cell = queue.removeFirst();
            for (int[] step : STEPS) {
                int x = cell[0] + step[0], y = cell[1] + step[1];
                // Border rows and columns are walls. Reached cells and cells under the worm are
                // skipped, with the body taken where it is now, not where it will be.
                if (x <= 0 || y <= 0 || x >= game.COLUMNS - 1 || y >= game.rowCount - 1
                        || distance[x][y] != Integer.MAX_VALUE || onWorm(x, y)) continue;
                // Breadth-first order gives shortest step counts: the target's neighbours get 1
                // and theirs 2, and unreachable cells keep MAX_VALUE.
                distance[x][y] = distance[cell[0]][cell[1]] + 1;
                queue.add(new int[] { x, y });
            }
        }
        return distance;
    }

    /** Called by steerTo, which holds the game's lock. */
    boolean onWorm(int x, int y) {
        for (int i = 0; i < game.segments.size(); i++) {
            GameCanvas.Worm w = (GameCanvas.Worm) game.segments.elementAt(i);
            if (w.x == x && w.y == y) return true;
        }
        return false;
    }

    /** Presses the arrow for dir and waits for the step the worm takes that way. */
    void turn(int dir) throws Exception {
        press(KEYS[dir]);
        GameCanvas.Worm head = head();
        while (head.dir != dir) head = awaitStep(head);
    }

    GameCanvas.Worm awaitStep(GameCanvas.Worm head) throws Exception {
        // Up to 1 s; returns the same head if the worm didn't move, or on a loss.
        for (int i = 0; i < 200 && head() == head && !game.lost; i++) Thread.sleep(5);
        return head();
    }

    void awaitState(int state) throws Exception {
        // Up to 6 s.
        for (int i = 0; i < 300 && game.state != state; i++) Thread.sleep(20);
        assertEquals(state, game.state);
    }

    GameCanvas.Worm head() {
        synchronized (game) {
            // Under the lock, so the segment list isn't read in the middle of a step.
            return (GameCanvas.Worm) game.segments.lastElement();
        }
    }

    Sound sound(int slot) {
        // The Sound array of the game's sound player; the tests above use slot 1 on a win and slot
        // 2 on a loss.
        return ((Sound[]) get(game.sound, "sounds"))[slot];
    }

    static boolean contains(int[] ids, int id) {
        for (int i : ids) if (i == id) return true;
        return false;
    }
}
