/*
 * Image download that, on success, sets the current screen's dirty flag, but only when the
 * screen's template status matches forTemplate, and non-template screens only outside demo mode.
 */
package unnamed;

public final class ImageDownload extends DownloadThread {
  private boolean forTemplate;

  public final String toString() {
    return "LI-" + this.url;
  }

  public ImageDownload(String url, boolean forTemplate, int priority, ResultListener l) {
    super(url, priority, l);
    this.forTemplate = forTemplate;
  }

  public final boolean finish(int resultCode, boolean alreadyPrinted, String resultMsg) {
    // The base class result is returned unchanged.
    boolean r = super.finish(resultCode, alreadyPrinted, resultMsg);

    if (resultCode == 0) {
      FMScreen s = FMScreen.current();
      boolean onTemplate = s instanceof TemplateScreen;
      if (onTemplate == this.forTemplate)
        if (onTemplate || !FMScreen.isDemo())
          s.dirty = true;
    } 
    return r;
  }
}
