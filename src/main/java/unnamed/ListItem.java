package unnamed;

public final class ListItem extends DownloadThread {
  private boolean isOrdered;

  public final String toString() {
    return "LI-" + this.url;
  }

  public ListItem(String url, boolean isOrdered, int extraProps, ResultListener l) {
    super(url, extraProps, l);
    this.isOrdered = isOrdered;
  }

  public final boolean finish(int progress, boolean cached, String errMsg) {
    boolean r = super.finish(progress, cached, errMsg);

    if (progress == 0) {
      Screen2 s = Screen2.current();
      boolean tmpList = s instanceof TemplateScreen;
      if (tmpList == this.isOrdered)
        if (tmpList || !Screen2.isDemo())
          s.dirty = true;
    } 
    return r;
  }
}
