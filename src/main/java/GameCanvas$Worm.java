/**
 * One worm cell in board coordinates, with the direction it was moving when it was added.
 */
public class GameCanvas$Worm {

    public int x;
    public int y;
    public int dir;
   private final GameCanvas owner;

    GameCanvas$Worm(GameCanvas owner,int x, int y, int dir) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.dir = dir;
    }
}
