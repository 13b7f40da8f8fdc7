/*
 * Opens an HTTP connection in the constructor, posting form data when given and checking status
 * and length; fill() then reads the body into the inherited buffer slice by slice. Every state
 * change passes through closeWith(), which releases stream and connection once the state is
 * nonzero: 0 means more to read, 1 complete, negative failed.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import survol.FM.FM;

/**
 ** fetches a URL over HTTP, posting the form data if given;
 ** fill() pulls each slice in.<br>
 **/
public final class HttpFetcher extends DataSource
{
  private HttpConnection connection;
  /**
   * Body bytes still expected; stays negative when the server gives no length, which makes fill()
   * read up to the free buffer space.
   */
  private int remaining;
  /**
   * Shared by all fetchers: it is 1 only while the first connection is opening, so fetchers built
   * in that window skip opening.
   */
  private static int throttleCount = 0;

  public static boolean isThrottled()
  {
    return (1 == throttleCount);
  }

  public HttpFetcher(String url, String formData)
  {
    this.remaining = -1;
    this.location = url;
    this.postData = formData;
    FMScreen.counters[8]++;

    // Starts at -1 so any early exit, skipped open or exception ends as a failure.
    this.state = -1;
    if (isThrottled())
    {
      FM.print("IDH throtl");
    } else
    {
      try
      {
        throttleCount++;
        try
        {
          this.connection = 
            (HttpConnection) Connector.open(
              this.location);
        } finally
        {
          // Counting again once open returns moves past 1, ending the window; reaching exactly 2
          // marks the browser for a redraw.
          if (2 == ++throttleCount)
          {
            FM.print("IDH UNthrotl");
            FMScreen.browser.markDirty();
          }
        }

        if (this.connection == null)
        {
          Util.debugPrint(1609, this.location);
        } else
        {
          FMScreen.counters[9]++;
          if (this.postData != null)
          {
            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty(
              "Content-Type", 
              "application/x-www-form-urlencoded");
            byte[] buf = this.postData.getBytes();
            this.connection.setRequestProperty(
              "Content-Length", 
              String.valueOf(buf.length));
            OutputStream ostream = 
              ((OutputConnection) 
                connection).openOutputStream();
            try
            {
              ostream.write(buf);
            } finally
            {
              ostream.close();
            }
          }
          this.stream = 
            ((InputConnection) this.connection)
              .openInputStream();

          if (this.stream != null)
          {
            int rc = this.connection.getResponseCode();
            // Any status outside 200-299 fails: 404 gives 404/100 = 4, so state becomes -2 and
            // content reads status 404; codes above 501 set -1 instead.
            if ((rc / 100) != 2)
            {
              Util.debugPrint(1606, rc + " on " + this.location);
              this.state = -2;
              if (rc > 501)
                this.state = -1;
              this.content = "status " + rc;
            } 
            else
            {
              this.remaining = 
                (int) 
                  ((ContentConnection) 
                    this.connection).getLength();
              this.state = 0;
              int maxSize = 12288;

              // Bodies over 12288 bytes are cut to that size, and a URL containing .png fails
              // outright with content file size.
              if (this.remaining > maxSize)
              {
                Util.debug(1511);
                this.remaining = maxSize;
                if (
                  0 < this.location.indexOf(".png"))
                {
                  this.state = -2;
                  this.content = "file size";
                }
              }
            }
          }
        }
      } catch (IOException e)
      {
        Util.debugPrint(1603, this.location + e);
      } 
      catch (Throwable t)
      {
        FMScreen.reportError(t, 1607);
      }
    }
    // Any nonzero state releases everything here; only 0 keeps the connection for fill().
    closeWith(this.state); // close on failure and set the state
  }

  private int closeWith(int rc)
  {
    this.state = rc;
    try
    {
      if (state != 0)  //  failure or done
      {
        if (this.stream != null)
        {
          this.stream.close();
          this.stream = null;
        }
        if (this.connection != null)
        {
          this.connection.close();
          this.connection = null;
          FMScreen.counters[9]--;
        }
      }
    } 
    catch (IOException e)
    {
    }
    return this.state;
  }

  public final void close()
  {
    // A fetch still open is marked failed so its stream and connection are released before the
    // base close.
    if (state == 0)
      closeWith(-1);
    super.close();
  }

  /**
   ** reads the next slice into the buffer and returns the new state:
   **    1 when filled, 0 while more is to come, negative on failure.
   **/
  public final int fill()
  {
    int toRead = this.remaining;
    if (toRead == 0)
      return closeWith(1);  //  nothing left
    else
    {
      if (toRead < 0) // length unknown: use the free buffer space
        toRead = super.freeSpace();
      if (toRead <= 0)
      {
        return closeWith(this.state); // nop - failed to prepare buffer.
      }  
      int count = 0;
      try
      {
        // With no known length, reads byte by byte until end of stream or the free space is full,
        // then counts the body complete even if the buffer filled first.
        if (this.remaining < 0)
        {
          count = 0;
          int read;
          while (
            (count < toRead) 
              && ((read = this.stream.read()) 
                > -1))
          {
            this.data[this.length + count] = (byte) read;
            count++;
          }

          if (count == toRead)
            Util.debug(1511);
          this.state = 1;
        } 
        else
        {
          // Known length: one read, asking for no more than the bytes still expected; it may
          // return fewer, leaving state 0 for the next call.
          if (toRead > this.remaining)
            toRead = this.remaining;
          count = this.stream.read(this.data, this.length, toRead);
        }
      } catch (Throwable t)
      {
        FMScreen.reportError(t, 1608);
        count = -1;
      }
      // A failed or empty read still succeeds if earlier slices buffered data, else fails with -1.
      if (count <= 0)
        return closeWith(this.length > 0 ? 1 : -1);
      else
      {
        this.length += count;
        // Example: length 5000 and a first read of 1500 leave 3500 and state 0; only reaching 0
        // sets state 1.
        this.remaining -= count;
        if (0 == this.remaining)
          this.state = 1;
        if (this.location.indexOf("Fcnn_showb") > 0)
          FM.print("lMor " + this.state + "," + this.length);
        return closeWith(this.state);
      }
    }
  }
}
