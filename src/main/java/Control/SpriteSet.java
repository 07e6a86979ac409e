/*
 * Holds a group of Shot items that draw themselves, plus three single-frame image arrays built by
 * tinting the given images. The constructor scatters twenty Shots at random positions across the
 * screen into items. draw paints items while inPlay is false and activeItems while it is true, and
 * release empties all three vectors and drops the frames.
 */
package Control;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSet {
	  public int originX;
	  public int originY;
	  public int spriteWidth;
	  public int spriteHeight;
	  
	  public boolean visible;
	  public Vector items;
	  public Vector activeItems;
	  public Vector pool;
	  
	  public int state = 2;
	  public int timer;
	  public boolean inPlay;
	  public boolean finished;
	  public Image[] normalFrames;
	  public Image[] leafFrames;
	  public Image[] snowFrames;
	  
	  
	  public int anchor;
	  
	  public SpriteSet(int x, int y, int width, int height, 
			  Image normalFrameImage, Image leafFrameImage, Image snowFrameImage, 
			  int tintColor, int moveSpeed, int itemCount, int poolSize)
	  {
	    this.originX = x;
	    this.originY = y;
	    this.spriteWidth = width;
	    this.spriteHeight = height;
	    // state is already 2 from its initializer when this runs, so the three tinted frame arrays
	    // are always built.
	    if (this.state == 2)
	    {
	      this.normalFrames = new Image[] { Draw.tintImage(normalFrameImage, tintColor, 0, 0) };
	      this.leafFrames = new Image[] { Draw.tintImage(leafFrameImage, tintColor, 0, 0) };
	      this.snowFrames = new Image[] { Draw.tintImage(snowFrameImage, tintColor, 0, 0) };
	    }
	    this.anchor = Graphics.TOP | Graphics.HCENTER;
	    this.visible = true;
	    
	    this.items = new Vector();
	    this.activeItems = new Vector();
	    this.pool = new Vector();
	    
	    // Each of the twenty Shots keeps a reference back to this set and gets a random kind,
	    // vertical speed and screen position.
	    for (int i = 0; i < 20; i++)
	    {
	      Shot item = new Shot(this);
	      item.kind = Draw.randomInt(1, 3);
	      item.speedY = Draw.randomInt(1, 3);
	      item.posX = Draw.randomInt(0, Draw.screenWidth);
	      item.posY = Draw.randomInt(0, Draw.screenHeight);
	      this.items.addElement(item);
	    }
	  }
	  
	  public final void release()
	  {
	    this.normalFrames = null;
	    this.leafFrames = null;
	    this.snowFrames = null;
	    
	    Draw.clearVector(this.items);
	    Draw.clearVector(this.activeItems);
	    Draw.clearVector(this.pool);
	  }
	  
	  public final void draw(Graphics g)
	  {
	    Shot item;
	    // inPlay picks which one of items or activeItems is painted on each call; draw never
	    // paints pool.
	    if (this.inPlay)
	    {
	      for (int i = 0; i < this.activeItems.size(); i++)
	      {
	        item = (Shot)this.activeItems.elementAt(i);
	        item.draw(g);
	      }
	    }
	    else
	    {
	      for (int i = 0; i < this.items.size(); i++)
	      {
	        item = (Shot)this.items.elementAt(i);
	        item.draw(g);
	      }
	    }
	  }
}
