/*
 * Static drawing helpers for a 240 by 320 MIDP screen: outlined and markup text, tiled frames,
 * mirrored strips, tinted images and translucent boxes. Translucent fills go through one cached
 * 240 by 40 RGB tile image that is rebuilt only when the requested colour changes, and drawBox and
 * drawBufferTiles share it. Methods that set a clip restore it to the full screenWidth by
 * screenHeight area before returning, so callers lose any clip they had set. The markup layout
 * works on a fixed grid of charSpacing by lineHeight cells, both taken from smallFont.
 */
package Control;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw 
{
    public static int screenWidth = 240, screenHeight = 320;
    public static byte SCALE = 2;
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private static Random generator = new Random();
    private static Hashtable animationCache = new Hashtable();
    // Black with increasing alpha, indexed by box alpha level
    public static int[] alphaLevels = {
        0x00000000,
        0x11000000,
        0x22000000,
        0x33000000,
        0x44000000,
        0x55000000,
        0x66000000,
        0x77000000,
        0x88000000,
        0x99000000,
        0xAA000000,
        0xBB000000,
        0xCC000000,
        0xDD000000,
        0xEE000000,
        0xFF000000,
        0xFF000000
    };
    /**
     * White in nine alpha steps, from fully transparent to opaque.
     */
    public static int[] fadeColors =
    {
        0x00FFFFFF,
        0x22FFFFFF,
        0x44FFFFFF,
        0x66FFFFFF,
        0x88FFFFFF,
        0xAAFFFFFF,
        0xCCFFFFFF,
        0xDDFFFFFF,
        0xFFFFFFFF
    };
    private static int[] buffer;
    private static Image bufferImage;
    private static int bufferWidth = 240, bufferHeight = 40, bufferColor = 0xFFFFFFFF;
    /**
     * One grid cell per character, sized from a wide glyph plus 2 pixels so narrow and wide
     * characters take the same width; the value is cast to byte.
     */
    public static byte charSpacing = (byte) (smallFont.charWidth('国') + 2); 
    public static byte lineHeight = (byte) (smallFont.getHeight());
    
    /**
     * Fills from the origin, so W and H are the covered width and height.
     */
    public static void fillArea(Graphics g, int color, int W, int H)
    {
        g.setColor(color);
        g.fillRect(0, 0, W, H);
    }
    
    /**
     * Centres on the full screen width, not on any clip or box.
     */
    public static int centerX(Font font, String text)
    {
        int textWidth = font.stringWidth(text);
        return (screenWidth - textWidth) / 2;
    }
    
    public static final int randomInt(int min, int max)
    {
        // nextInt() % range lies between -(range-1) and range-1, and negating a negative result
        // folds it into 0..range-1. With min 1 and max 6, -4 becomes 4 and then 5.
        int value = generator.nextInt() % (max - min + 1);        

        if (value >= 0) return value + min;
        else return -value + min;
    }
    
    static Image loadMapImage(String filename)
    {
        if(filename == null) return null;

        Image image = null;
        
        try {
            // Resources are looked up as /map/<filename>.png. On IOException the name is printed
            // and null is returned.
            image = Image.createImage("/map/" + filename + ".png");
        } catch (IOException exception)
        {
            System.out.println(filename);
             exception.printStackTrace();
        }

        return image;
    }
    
    static Image tintImage(Image source, int color, int num_colors, int unused)
    {
        int W = source.getWidth(), H = source.getHeight();
        int[] rgb = new int[W * H];
        
        source.getRGB(rgb, 0, W, 0, 0, W, H);
        
        int alpha;
        
        for(int i = 0; i < rgb.length; i++)
        {
            // The low byte of each pixel, its blue channel, becomes the new alpha, and color is
            // ORed into the result. A grayscale mask therefore turns into a single-colour image
            // whose opacity follows the mask's brightness.
            alpha = (rgb[i] & 0xFFFFFF) & 0xFF;
            if(alpha < 0) alpha = 0;
            rgb[i] = (alpha << 24) | color;
        }
        
        return Image.createRGBImage(rgb, W, H, true);
    }
    
    static void clearVector(Vector vector)
    {
        if (vector != null) vector.removeAllElements();
    }

    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int oColor, int fColor, Font font) 
    {
        // The text is drawn in oColor at four one-pixel offsets, then drawn in fColor on top,
        // which gives a one-pixel outline around each glyph.
        g.setFont(font);
        g.setColor(oColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(fColor);
        g.drawString(text, x, y, anchor);
    }
    
    public static void drawImageStrip(Graphics g, Image image, int x, int y, int color)
    {
        if(image == null) return;
        
        int w = image.getWidth(), h = image.getHeight();
        
        for(int i = 0; i < w; i++)
        {
            // Screen column x+i shows source column w-1-i, so the image appears mirrored starting
            // at x. With x = 174 and w = 10, i = 9 draws the image at 183 and shows its column 0.
            g.setClip(x + i, y, 1, h);
            g.drawImage(
                image, //image
                x - w + 1 + (i*2), //x
                y, //y
                0
            );
        }
    
        // Drawing the strip changes the clip once per column, so the full-screen clip has to be
        // put back afterwards.
        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    public static void drawFrame(Graphics g, Image[] FRAME, int x, int y, int W, int H) {
        // Draw the background
        g.setColor(0xD12466);
        // The background is inset 7 pixels on each side so the border images cover its edges.
        g.fillRect(x + 7, y + 7, W - 14, H - 14);
        
        // Draw the frame
        g.setClip(x, y, W, H);
        // FRAME is indexed as four corners (0 top-left, 1 bottom-left, 2 top-right, 3
        // bottom-right), then the top, left, bottom and right edges (4 to 7). One tile is added to
        // the count so the last tile overruns the gap and the clip trims it. With W 100, corners 8
        // wide and edge tiles 10 wide, (100-16)/10+1 = 9 tiles run from x+8 to x+98.
        int nx = (W - (FRAME[0].getWidth() << 1)) / FRAME[4].getWidth() + 1, ny = (H
                - (FRAME[0].getHeight() << 1)) / FRAME[5].getHeight() + 1;
        int i;
        
        // Draw the top and left edges
        for (i = 0; i < nx; ++i) 
        {
            g.drawImage(FRAME[4], x + FRAME[0].getWidth() + i * FRAME[4].getWidth(), y,
                    Graphics.TOP | Graphics.LEFT);
        }
        
        for (i = 0; i < ny; ++i) 
        {
            g.drawImage(FRAME[5], x, y + FRAME[0].getHeight() + i * FRAME[5].getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }
        
        // Draw the bottom and right edges
        for (i = 0; i < nx; ++i) {
            g.drawImage(FRAME[6], x + FRAME[0].getWidth() + i * FRAME[4].getWidth(), y + H,
                    Graphics.BOTTOM | Graphics.LEFT);
        }
        for (i = 0; i < ny; ++i) {
            g.drawImage(FRAME[7], x + W, y + FRAME[0].getHeight() + i * FRAME[5].getHeight(),
                    Graphics.RIGHT | Graphics.TOP);
        }
        
        // Draw the corners
        g.drawImage(FRAME[0], x, y, Graphics.TOP | Graphics.LEFT);
        // The corners are drawn after the edges so they cover the overrun of the edge tiles.
        g.drawImage(FRAME[2], x + W, y, Graphics.RIGHT | Graphics.TOP);
        g.drawImage(FRAME[1], x, y + H, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(FRAME[3], x + W, y + H, Graphics.BOTTOM | Graphics.RIGHT);
        
        // Release the clipping
        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    /**
     * Rebuilds the whole 240 by 40 pixel array and creates a new image from it with alpha enabled,
     * so the cost is paid only on a colour change.
     */
    public static void setBufferColor(int color)
    {
        bufferColor = color;
        buffer = new int[bufferWidth * bufferHeight];
        for(int i = 0; i < buffer.length; i++)
            buffer[i] = bufferColor;
        bufferImage = Image.createRGBImage(buffer, bufferWidth, bufferHeight, true);
    }
    
    public static void drawBufferTiles(Graphics g, int x, int y, int w, int h, int color)
    {
        // The tile image is rebuilt only when the colour differs from the last one, which keeps
        // repeated boxes of the same alpha cheap.
        if(bufferColor != color)
            setBufferColor(color);
        
        bufferColor = color;
        g.setClip(x, y, w, h);
        
        // Whole tiles are drawn and the clip trims the overflow; w 241 by h 41 draws 2 x 2 tiles.
        // The tiles are drawn as an image: MicroEmulator's drawRGB copies the pixels without
        // blending their alpha and without the clip.
        for(int i = 0; i < w; i += bufferWidth)
            for(int j = 0; j < h; j += bufferHeight)
                g.drawImage(bufferImage, x+i, y+j, Graphics.TOP | Graphics.LEFT);
        
        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    //------------------------------MARKUP TEXT------------------------------//
    
    private static void drawOutline(Graphics g, int x, int y, int w, int h, int color)
    {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }
    
    /**
     * Uses whatever font g already has. '$' switches between fontColor and red and also takes up
     * one cell. '|' starts a new line only when the cursor is not already at the line start, so a
     * run of '|' gives a single break.
     */
    public static void drawMarkupText(Graphics g, String text, int x, int y, int w, int fontColor)
    {
        if(text == null || text.length() == 0)
            return;
        
        // With charSpacing 16 and w 200, 200 % 16 = 8, so each line starts 4 pixels in.
        int spaces_x = (w % charSpacing) / 2;
        int offset_x = x + spaces_x, offset_y = y;
        int color = fontColor;
        
        int oldColor = color;
        g.setColor(color);
        
        char[] chars = text.toCharArray(); //for detecting markup tags
        for(int i = 0; i < chars.length; i++)
        {
            char thisChar = chars[i];
            
            //DETECT TAG, CHANGE COLOR
            if(thisChar == '$')
            {
                color = (oldColor == color) ? 0xFF0000 : oldColor; //toggle color
                offset_x += charSpacing;
                // A line wraps once the next cell would start past x + w - charSpacing. With x 0,
                // w 200 and spacing 16, the cursor moves from 180 to 196, and 196 > 184, so it
                // wraps.
                if(offset_x > x + w - charSpacing) //wrap to next line
                {
                    offset_x = x + spaces_x;
                    offset_y += lineHeight;
                }
                
                g.setColor(color);
            }else if(thisChar == '|') {
                if(offset_x > x + spaces_x)
                {
                    offset_x = x + spaces_x;
                    offset_y += lineHeight;
                }
            }else{
                g.drawChar(thisChar, offset_x, offset_y, Graphics.TOP | Graphics.LEFT);
                offset_x += (charSpacing);
                if(offset_x > x + w - charSpacing) //wrap to next line
                {
                    offset_x = x + spaces_x;
                    offset_y += lineHeight;
                }
            }
        }
    }
    
    /**
     * Lays text out like drawMarkupText, except that '$' changes colour without taking a cell.
     * Each character goes through drawOutlinedText in smallFont with a black outline, which means
     * five draws per character.
     */
    public static void drawMarkupChars(Graphics g, String text, int x, int y, int w, int fontColor)
    {
        if(text == null || text.length() == 0)
            return;
        
        int spaces_x = (w % charSpacing) / 2;
        int offset_x = x + spaces_x, offset_y = y;
        int color = fontColor;
        
        int oldColor = color;
        g.setColor(color);
        
        char[] chars = text.toCharArray(); //for detecting markup tags
        for(int i = 0; i < chars.length; i++)
        {
            char thisChar = chars[i];
            
            //DETECT TAG, CHANGE COLOR
            if(thisChar == '$')
            {
                color = (oldColor == color) ? 0xFF0000 : oldColor; //toggle color
                g.setColor(color);
            }else if(thisChar == '|'){
                if(offset_x > x + spaces_x)
                {
                    offset_x = x + spaces_x;
                    offset_y += lineHeight;
                }
            }else{
                // Anchor 0 is treated by MIDP as TOP | LEFT.
                drawOutlinedText(g, thisChar+"", offset_x, offset_y, 0, 0, color, Draw.smallFont);
                offset_x += (charSpacing);
                if(offset_x > x + w - charSpacing) //wrap to next line
                {
                    offset_x = x + spaces_x;
                    offset_y += lineHeight;
                }
            }
        }
    }
    
    //-----------------------------------------------------------------------//
    //------------------------------BOX-DRAWING------------------------------//
    
    public static void drawBox(Graphics g, int x, int y, int w, int h, byte alphaLevel)
    {
        // Alpha level 0 fills with opaque black instead of using the transparent tile.
        if(alphaLevel == 0)
        {
            g.setColor(0);
            // The fill is w+1 by h+1 because drawRect(x, y, w, h) also covers w+1 by h+1 pixels.
            g.fillRect(x, y, w+1, h+1);
        }
        else
            Draw.drawBufferTiles(g, x, y, w+1, h+1, alphaLevels[alphaLevel]);
        // Three nested one-pixel outlines are inset by 1, 2 and 3 pixels. Each inset shrinks the
        // size by twice the offset, so the rings stay centred inside the fill.
        Draw.drawOutline(g, x+1, y+1, w-2, h-2, 0xB27602);
        Draw.drawOutline(g, x+2, y+2, w-4, h-4, 0x1C0000);
        Draw.drawOutline(g, x+3, y+3, w-6, h-6, 0x211900);
    }
}
