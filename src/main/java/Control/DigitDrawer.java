/*
 * Draws a non-negative integer as a row of digit images, taking the image for each decimal digit
 * from an array indexed by that digit's value. setValueAt stores the number and anchor point, and
 * draw reads them on every call, so setValueAt must run before draw shows the intended number. The
 * constructor fixes the layout: either the units digit's right edge sits on x and the number grows
 * leftward, or the digits spread around x. Each digit is taken out with modulo and division and
 * placed one digit width from its neighbour.
 */
package Control;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitDrawer {
	/**
	 * Images indexed by digit value, so digits[d] must exist for every digit d that can appear; a
	 * digit with no image throws ArrayIndexOutOfBoundsException.
	 */
	private Image[] digits;
	private int x;
	private int y;
	private int value;
	/**
	 * Horizontal step between neighbouring digits. It is the width of the image at index 2 and is
	 * used for every digit, so images of other widths would overlap or leave gaps.
	 */
	private int digitWidth;
	/**
	 * Graphics horizontal anchor that also picks the branch in draw. A constructor size other than
	 * 0 or 1 leaves it at 0, which matches no branch, so nothing is drawn.
	 */
	private int alignment;
	/**
	 * Vertical anchor, OR-ed with alignment in every drawImage call.
	 */
	private int anchorFlags;
	
	public DigitDrawer(Image[] numberImages, byte size) {
		this.digits = numberImages;
		// Reading index 2 needs an array of at least three images; a shorter array throws here,
		// before any drawing.
		this.digitWidth = numberImages[2].getWidth();
		// Size 0 centres each digit image on its point both ways; size 1 hangs each image from the
		// top, with its right edge on the point.
		if (size == 0) {
			this.alignment = Graphics.HCENTER;
			this.anchorFlags = Graphics.VCENTER;
		} else if (size == 1) {
			this.anchorFlags = Graphics.TOP;
			this.alignment = Graphics.RIGHT;
		}
	}
	
	/**
	 * Only stores the number and the anchor point; nothing is painted until draw runs with them.
	 */
	public final void setValueAt(int number, int x, int y) {
		this.value = number;
		this.x = x;
		this.y = y;
	}
	// 绘制数字, 根据value值的大小来确定每位数字的x位置, 以确定从正确的起始位置开始绘制
	public final void draw(Graphics g) {
		if (this.digits == null) return ;
		// Left mode draws the leading digit at x and steps right by one width per digit, handling
		// up to four digits; from 10000 up no branch matches.
		if (this.alignment == Graphics.LEFT) {
			if (value < 10) {
				g.drawImage(this.digits[value],this.x,this.y,alignment | anchorFlags);
			} else if (value < 100) {
				g.drawImage(this.digits[value/10],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value%10],this.x + digitWidth,this.y,alignment | anchorFlags);
			} else if (value < 1000) {
				g.drawImage(this.digits[value/100],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100)/10],this.x + digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value%10],this.x + 2*digitWidth,this.y,alignment | anchorFlags);
			} else if (value < 10000) {
				g.drawImage(this.digits[value/1000],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000)/100],this.x + digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100)/10],this.x + 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value%10],this.x + 3*digitWidth,this.y,alignment | anchorFlags);
			}
		} else if (this.alignment == Graphics.RIGHT) {
			// Right mode draws the units digit at x and steps left, so the number's right edge
			// stays at x as it grows: 345 puts 5 at x, 4 at x - w and 3 at x - 2w.
			if (value < 10) {
				g.drawImage(this.digits[value],this.x,this.y,alignment | anchorFlags);
			} else if (value < 100) {
				// With two digits the units image goes at x and the tens image one width to its
				// left.
				g.drawImage(this.digits[value%10],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value/10],this.x - digitWidth,this.y,alignment | anchorFlags);
			} else if (value < 1000) {
				g.drawImage(this.digits[value%10],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100)/10],this.x - digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value/100],this.x - 2*digitWidth,this.y,alignment | anchorFlags);
			} else if (value < 10000) {
				g.drawImage(this.digits[value%10],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100)/10],this.x - digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000)/100],this.x - 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value/1000],this.x - 3*digitWidth,this.y,alignment | anchorFlags);
			} else if (value < 100000) {
				g.drawImage(this.digits[value%10],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100)/10],this.x - digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000)/100],this.x - 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%10000)/1000],this.x - 3*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value/10000],this.x - 4*digitWidth,this.y,alignment | anchorFlags);
			} else if (value < 1000000) {
				g.drawImage(this.digits[value%10],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100)/10],this.x - digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000)/100],this.x - 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%10000)/1000],this.x - 3*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100000)/10000],this.x - 4*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value/100000],this.x - 5*digitWidth,this.y,alignment | anchorFlags);
			} else if (value < 10000000) {
				g.drawImage(this.digits[value%10],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100)/10],this.x - digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000)/100],this.x - 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%10000)/1000],this.x - 3*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100000)/10000],this.x - 4*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000000)/100000],this.x - 5*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value/1000000],this.x - 6*digitWidth,this.y,alignment | anchorFlags);
			} else if (value < 100000000){
				g.drawImage(this.digits[value%10],this.x,this.y,alignment | anchorFlags); // 1
				g.drawImage(this.digits[(value%100)/10],this.x - digitWidth,this.y,alignment | anchorFlags); // 2
				g.drawImage(this.digits[(value%1000)/100],this.x - 2*digitWidth,this.y,alignment | anchorFlags); // 3
				g.drawImage(this.digits[(value%10000)/1000],this.x - 3*digitWidth,this.y,alignment | anchorFlags); // 4
				g.drawImage(this.digits[(value%100000)/10000],this.x - 4*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000000)/100000],this.x - 5*digitWidth,this.y,alignment | anchorFlags); // 6
				g.drawImage(this.digits[(value%10000000)/1000000],this.x - 6*digitWidth,this.y,alignment | anchorFlags); // 7
				g.drawImage(this.digits[value/10000000],this.x - 7*digitWidth,this.y,alignment | anchorFlags); // 8
			} else if (value < 1000000000){
				// Nine digits is the largest case here; 1000000000 and above fall through every
				// branch and draw nothing.
				g.drawImage(this.digits[value%10],this.x,this.y,alignment | anchorFlags); // 1
				g.drawImage(this.digits[(value%100)/10],this.x - digitWidth,this.y,alignment | anchorFlags); // 2
				g.drawImage(this.digits[(value%1000)/100],this.x - 2*digitWidth,this.y,alignment | anchorFlags); // 3
				g.drawImage(this.digits[(value%10000)/1000],this.x - 3*digitWidth,this.y,alignment | anchorFlags); // 4
				g.drawImage(this.digits[(value%100000)/10000],this.x - 4*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000000)/100000],this.x - 5*digitWidth,this.y,alignment | anchorFlags); // 6
				g.drawImage(this.digits[(value%10000000)/1000000],this.x - 6*digitWidth,this.y,alignment | anchorFlags); // 7
				g.drawImage(this.digits[(value%100000000)/10000000],this.x - 7*digitWidth,this.y,alignment | anchorFlags); // 8
				g.drawImage(this.digits[value/100000000],this.x - 8*digitWidth,this.y,alignment | anchorFlags); // 9
			}
		} else if (this.alignment == Graphics.HCENTER) {
			// Centre mode centres each digit image on its own x, so a single digit sits directly
			// on x.
			if (value < 10) {
				g.drawImage(this.digits[value],this.x,this.y,alignment | anchorFlags);
			} else if (value < 100) {
				// The two centres lie half a width either side of x. For 42 with width 10, the 4
				// is at x - 5 and the 2 at x + 5. An odd width truncates: width 11 gives a step of
				// 5, so the centres are 10 apart and the images overlap by one pixel.
				g.drawImage(this.digits[value/10],this.x - digitWidth/2,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value%10],this.x + digitWidth/2,this.y,alignment | anchorFlags);
			} else if (value < 1000) {
				// Three digits sit at x - w, x and x + w, which puts the middle digit on x.
				g.drawImage(this.digits[value/100],this.x - digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100)/10],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value%10],this.x + digitWidth,this.y,alignment | anchorFlags);
			} else if (value < 10000) {
				g.drawImage(this.digits[value/1000],this.x - 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000)/100],this.x - digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100)/10],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value%10],this.x + digitWidth,this.y,alignment | anchorFlags);
			} else if (value < 100000) {
				// Five digits run from x - 2w to x + 2w, with the hundreds digit on x.
				g.drawImage(this.digits[value/10000],this.x - 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%10000)/1000],this.x - digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000)/100],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100)/10],this.x + digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value%10],this.x + 2*digitWidth,this.y,alignment | anchorFlags);
			} else if (value < 1000000) {
				g.drawImage(this.digits[value/100000],this.x - 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100000)/10000],this.x - digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%10000)/1000],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000)/100],this.x + digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100)/10],this.x + 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value%10],this.x + 3*digitWidth,this.y,alignment | anchorFlags);
			} else if (value < 10000000) {
				g.drawImage(this.digits[value/1000000],this.x - 3*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000000)/100000],this.x - 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100000)/10000],this.x - digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%10000)/1000],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000)/100],this.x + digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100)/10],this.x + 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value%10],this.x + 3*digitWidth,this.y,alignment | anchorFlags);
			} else if (value < 100000000) {
				g.drawImage(this.digits[value/10000000],this.x - 4*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%10000000)/1000000],this.x - 3*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000000)/100000],this.x - 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100000)/10000],this.x - digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%10000)/1000],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000)/100],this.x + digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100)/10],this.x + 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value%10],this.x + 3*digitWidth,this.y,alignment | anchorFlags);
			} else if (value < 1000000000) {
				// Nine digits run from x - 4w to x + 4w, the last case handled; larger values draw
				// nothing.
				g.drawImage(this.digits[value/100000000],this.x - 4*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100000000)/10000000],this.x - 3*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%10000000)/1000000],this.x - 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000000)/100000],this.x - digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100000)/10000],this.x,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%10000)/1000],this.x + digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%1000)/100],this.x + 2*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[(value%100)/10],this.x + 3*digitWidth,this.y,alignment | anchorFlags);
				g.drawImage(this.digits[value%10],this.x + 4*digitWidth,this.y,alignment | anchorFlags);
			}
		}
		
	}
}
