package unnamed;

import java.util.TimerTask;

import survol.FM.FM;

/**
 * Timer task that ticks the screen unless the app is paused
 */
public final class RefreshTask extends TimerTask {
   public final void run() {
      // A paused tick is skipped, not queued; the timer keeps firing.
      if (FM.paused)
         return;
      FMScreen.tick();
   }
}
