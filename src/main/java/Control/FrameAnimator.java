package Control;

import unnamed.TrigTable;

public final class FrameAnimator {
	  public int x;
	  public int y;
	  public byte lane;
	  public int height;
	  private int yStep;
	  public byte phase;
	  public byte curveStep;
	  public byte sizeStep;
	  public int xOffset;
	  
	  public FrameAnimator(int x, int y, byte lane, int height)
	  {
	    this.yStep = 5;
	    this.x = x;
	    this.y = y;
	    this.height = height;
	    this.lane = lane;
	    this.phase = 0;
	    if (lane == 0)
	    {
	      this.xOffset = 0;
	    }
	    else if (lane == 1)
	    {
	      this.xOffset = 0;
	    }
	    else if (lane == 2)
	    {
	      this.xOffset = -1;
	    }
	  }
	  
	  public final void advance()
	  {
	    this.y += this.yStep;
	    // curveStep stops at the last index of curves[0], so the final value holds. Being a byte,
	    // it caps a usable curve at 128 entries.
	    if (this.curveStep < TrigTable.curves[0].length - 1) {
	      this.curveStep = ((byte)(this.curveStep + 1));
	    }
	    // sizeStep counts curveStep values that are multiples of 4 and stops at 4.
	    if ((this.sizeStep < 4) && (this.curveStep % 4 == 0)) {
	      this.sizeStep = ((byte)(this.sizeStep + 1));
	    }
	    switch (this.lane)
	    {
	    case 0: 
	      this.x = TrigTable.curves[0][this.curveStep];
	      break;
	    // Lane 2 reads curves[1] with an index bounded by curves[0], so curves[1] must be at least
	    // as long. Lane 1 never changes x.
	    case 2: 
	      this.x = TrigTable.curves[1][this.curveStep];
	      break;
	    }
	  }
}
