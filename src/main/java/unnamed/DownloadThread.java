/*
 * Downloads one URL on its own thread and reports the outcome once through finish. connect opens a
 * DataSource and, while priority is zero or below and the screen is not in demo mode, retries
 * every 100 ms. run then polls the source until it stops loading. Both loops draw on the same
 * retryCount budget.
 */
package unnamed;

public class DownloadThread extends Thread
{
  /**
   * Shared by connect and run: the first 99 calls to waitRetry sleep, and the 100th returns true
   * without sleeping.
   */
  private int retryCount = 100;
  public String url;
  public DataSource connection;
  public MarkupParser handler;
  private ResultListener listener;
  private int priority;
  public int resultCode = -1;

  public DownloadThread(String url, int priority, ResultListener listener)
  {
    this.url = url;
    this.priority = priority;
    this.listener = listener;
  }

  public final boolean waitRetry()
  {
    --retryCount;
    if (retryCount <= 0)
      return true;

    try {
      Thread.sleep(100);
    } catch (InterruptedException ex) {
    }
    return false;
  }

  /**
   * Returns true once finish has been called; false leaves connection open for run to poll.
   */
  public final boolean connect()
  {
    for (;;) {
      connection = DataSource.open(url, priority);
      if (connection != null) {
        if (!connection.isLoaded())
          return finish(1022, connection.isMissing(), connection.getResult());
        else
          return false;

      } else if (priority <= 0 && !FMScreen.isDemo() && !waitRetry()) {
        continue;

      } else {
        return finish(1020, true, "no connection");
      }
    }
  }

  public boolean finish(int resultCode, boolean alreadyPrinted, String resultMsg) // called when finished
  {
    this.resultCode = resultCode;
    if (resultCode != 0 && resultCode != 1020) {
      Util.debugPrint(resultCode, url);
    }
    if (connection != null)
      connection.close();

    // The listener gets "s" for code 0, "ris" when alreadyPrinted is set, and "fris" otherwise.
    if (listener != null)
      listener.onResult("fris".substring(resultCode == 0 ? 3 : alreadyPrinted ? 1 : 0));
    return true;
  }

  public void run()
  {
    FMScreen.counters[2]++;
    try {
      if (connect())
        return;

      do {
        if (!connection.isLoading()) {
          finish(connection.isLoaded() ? 0 : 1022, connection.isMissing(), connection.getResult());
          return;
        }
      } while (connection.canRead() || !waitRetry());
      finish(1020, true, "not ready");

    } catch (Throwable ex) {
      FMScreen.reportError(ex, 1026);
      finish(1026, false, "unknown");
    } finally {
      FMScreen.counters[2]--;
    }
  }

}
