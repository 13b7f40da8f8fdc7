/*
 * Background task that loads a URL with a referrer for a NetUtil owner, acting as its own data
 * callback so each response goes straight to the owner's handleData.
 */
package unnamed;

import java.io.InputStream;

final class UrlLoader extends BackgroundTask implements DataCallback
{
  private final String url;
  private final String referrer;

  public UrlLoader(NetUtil owner, String url, String referrer)
  {
    super(owner);
    this.url = url;
    this.referrer = referrer;
  }

  protected final void execute()
  {
    NetUtil.load(owner, this, url, referrer);
  }

  public final void onData(
    int code,
    String responseType,
    String location,
    InputStream contents)
  {
    owner.handleData(code, responseType, location, contents);
  }
}
