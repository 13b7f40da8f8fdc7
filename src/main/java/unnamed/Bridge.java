package unnamed;

/**
 * API-friendly wrapper
 */
public final class Bridge extends Screen2 {
   /**
    * Pauses and hands out the engine
    */
   public final Object getDisplayable() {
      Screen2.setPaused(true);
      return Screen2.engine;
   }


   public final void repaint() {
      Screen2.browser.markDirty();
   }


   /**
    * Trivial getter wrapper
    */
   public final String getNextCommand(boolean defaultOpaque) {
      return Screen2.browser.getLocation();
   }


   /**
    * Shortcut to refresh mechanism
    */
   public final void update() {
      Screen2.browser.tick();
   }


   public final void onKey(int key, int dash, int plusKey) {
      Screen2.browser.setMotionScaled(key, dash, plusKey);
   }
}
