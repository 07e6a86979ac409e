package Control;

import unnamed.TrigTable;

public final class FrameAnimator {
	  public int currentFrame;
	  public int timer;
	  public byte mode;
	  public int speed;
	  private int timerStep;
	  public byte phase;
	  public byte frameIndex;
	  public byte cycleCount;
	  public int offset;
	  
	  public FrameAnimator(int initialFrame, int startTimer, byte mode, int speed)
	  {
	    this.timerStep = 5;
	    this.currentFrame = initialFrame;
	    this.timer = startTimer;
	    this.speed = speed;
	    this.mode = mode;
	    this.phase = 0;
	    if (mode == 0)
	    {
	      this.offset = 0;
	    }
	    else if (mode == 1)
	    {
	      this.offset = 0;
	    }
	    else if (mode == 2)
	    {
	      this.offset = -1;
	    }
	  }
	  
	  public final void advance()
	  {
	    this.timer += this.timerStep;
	    // frameIndex stops at the last index of curves[0], so the final value holds. Being a byte,
	    // it caps a usable curve at 128 entries.
	    if (this.frameIndex < TrigTable.curves[0].length - 1) {
	      this.frameIndex = ((byte)(this.frameIndex + 1));
	    }
	    // cycleCount counts frameIndex values that are multiples of 4 and stops at 4.
	    if ((this.cycleCount < 4) && (this.frameIndex % 4 == 0)) {
	      this.cycleCount = ((byte)(this.cycleCount + 1));
	    }
	    switch (this.mode)
	    {
	    case 0: 
	      this.currentFrame = TrigTable.curves[0][this.frameIndex];
	      break;
	    // Mode 2 reads curves[1] with an index bounded by curves[0], so curves[1] must be at least
	    // as long. Mode 1 never changes currentFrame.
	    case 2: 
	      this.currentFrame = TrigTable.curves[1][this.frameIndex];
	      break;
	    }
	  }
}
