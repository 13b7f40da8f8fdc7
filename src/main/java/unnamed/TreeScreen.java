package unnamed;

/**
 * The menu tree's screen: hands keys and ticks to the browser
 */
public final class TreeScreen extends FMScreen {
   /**
    * Pauses and hands out the engine
    */
   public final Object getDisplayable() {
      FMScreen.setPaused(true);
      return FMScreen.engine;
   }


   /**
    * Only marks the browser dirty; the drawing is left to it.
    */
   public final void repaint() {
      FMScreen.browser.markDirty();
   }


   /**
    * Trivial getter wrapper
    */
   public final String getNextCommand(boolean cancel) {
      return FMScreen.browser.getCurrentAction();
   }


   /**
    * Shortcut to refresh mechanism
    */
   public final void update() {
      FMScreen.browser.tick();
   }


   /**
    * Key motion and repeat count go to the browser unchanged.
    */
   public final void onKey(int x, int y, int repeat) {
      FMScreen.browser.setMotionScaled(x, y, repeat);
   }
}
