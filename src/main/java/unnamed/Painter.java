package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Callbacks that each paint one part of the screen.
 */
public interface Painter {

    /**
     * Each method paints one layer onto the Graphics it is given; the interface fixes no call
     * order.
     */
    public void paintBackground(Graphics graphics);

    public void paintTerrain(Graphics graphics);

    public void paintSky(Graphics graphics);

    public void paintHud(Graphics graphics);

    public void paintMenu(Graphics graphics);

    public void paintPlayer(Graphics graphics);

    public void paintEnemies(Graphics graphics);

    public void paintEffects(Graphics graphics);

    public void paintOverlay(Graphics graphics);

    public void paintPause(Graphics graphics);

    public void paintDialog(Graphics graphics);

    public void paintCursor(Graphics graphics);

    public void paintFooter(Graphics graphics);

    public void paintDebug(Graphics graphics);
}
