package Control;

import javax.microedition.lcdui.Graphics;

/**
 * A moving sprite drawn from its owner's frames.
 */
final class Shot {
    /**
     * The current coordinates.
     */
    int posX, posY;

    /**
     * The movement counter.
     */
    int moveCounter;

    /**
     * The maximum coordinates.
     */
    int limitY;

    /**
     * The vertical speed.
     */
    int speedY;

    /**
     * The type of the shot.
     */
    int kind;

    /**
     * The parent handler.
     */
    private SpriteSet owner;

    /**
     * Creates the shot.
     *
     * @param parent the parent handler
     */
    public Shot(final SpriteSet parent) {
        // Instantiate the parent handler
        owner = parent;
    }

    /**
     * Moves and prunes the shot.
     *
     * @return whether the shot is still active
     */
    public final boolean move() {
        // In state 2, drop the shot once it has passed the owner's height
        if (owner.state == 2 && posY > owner.spriteHeight) {
            // Destroy the shot
            return false;
        }

        // Move the shot
        // Only vertical movement; speedY's sign sets the direction, and only state 2 ever removes
        // the shot.
        posY += speedY;

        // Return success
        return true;
    }

    /**
     * Draws the shot.
     *
     * @param g
     */
    public final void draw(final Graphics g) {
        // Only drawn in state 2
        if (owner.state == 2) {
            // kind picks the frame set: 3 snow, 2 leaf, 1 normal; any other kind draws nothing.
            if (kind == 3) {
                // The index is 0 whenever timer is nonzero; a timer of 0 throws
                // ArithmeticException.
                g.drawImage(owner.snowFrames[0 /
                  owner.timer],
                  posX, posY,
                  owner.anchor);

            } else if (kind == 2) {
                g.drawImage(owner.leafFrames[0 /
                  owner.timer],
                  posX, posY,
                  owner.anchor);

            } else if (kind == 1) {
                // Only normal frames are shifted by owner.originX.
                g.drawImage(owner.normalFrames[0 /
                  owner.timer],
                  posX + owner.originX, posY, owner.anchor);
            }
        }
    }
}
