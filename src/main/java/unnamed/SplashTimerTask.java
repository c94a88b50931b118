package unnamed;

import java.util.TimerTask;

  /**
   * Response to the timer task
   */
  public final class SplashTimerTask
    extends TimerTask 
  {
    private final SplashCanvas canvas;

    /**
     * Holds the canvas only to reach its client when the timer fires.
     */
    public SplashTimerTask(SplashCanvas canvas) {
      this.canvas = canvas;
    }

    public final void run() {
      // Does nothing if the canvas has no client.
      if(SplashCanvas.getClient(this.canvas) != null) {
        SplashCanvas.getClient(this.canvas).splashDone();
      }
      // The timer fires only once, so it is cancelled here to end its thread.
      SplashCanvas.getTimer(this.canvas).cancel();
    }
  }
