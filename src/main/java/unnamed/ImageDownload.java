package unnamed;

public final class ImageDownload extends DownloadThread {
  private boolean isOrdered;

  public final String toString() {
    return "LI-" + this.url;
  }

  public ImageDownload(String url, boolean isOrdered, int extraProps, ResultListener l) {
    super(url, extraProps, l);
    this.isOrdered = isOrdered;
  }

  public final boolean finish(int progress, boolean cached, String errMsg) {
    boolean r = super.finish(progress, cached, errMsg);

    if (progress == 0) {
      FMScreen s = FMScreen.current();
      boolean tmpList = s instanceof TemplateScreen;
      if (tmpList == this.isOrdered)
        if (tmpList || !FMScreen.isDemo())
          s.dirty = true;
    } 
    return r;
  }
}
