package Control;

final class ProgressThread extends Thread
{
  private GameScreen owner;
  
  ProgressThread(GameScreen screen)
  {
    this.owner = screen;
  }
  
  public final void run()
  {
    while (this.owner.playing)
    {
      // getMediaTime is in microseconds, so dividing by 1000 and then 100 gives tenths of a
      // second: 2,345,000 µs becomes 23.
      this.owner.songTime = (this.owner.player.getMediaTime() / 1000L / 100L);
      if (this.owner.fallingItems != null) {
        this.owner.checkBeatSpawn();
      }
      try
      {
        // Polls about 25 times a second. An interrupt does not end the loop; only playing
        // does.
        Thread.sleep(40L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }
}
