package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Callbacks that each paint one screen of the game.
 */
public interface Painter {

    /**
     * Each method paints its screen onto the Graphics it is given.
     */
    public void paintLoading(Graphics graphics);

    public void paintMainMenu(Graphics graphics);

    public void paintPlayfield(Graphics graphics);

    public void paintLogo(Graphics graphics);

    public void paintPauseMenu(Graphics graphics);

    public void paintDialog(Graphics graphics);

    public void paintStory(Graphics graphics);

    public void paintPauseNotice(Graphics graphics);

    public void paintSongSelect(Graphics graphics);

    public void paintResults(Graphics graphics);

    public void paintTitle(Graphics graphics);

    public void paintTutorial(Graphics graphics);

    public void paintModeScreen(Graphics graphics);

    public void paintTrialEnd(Graphics graphics);
}
