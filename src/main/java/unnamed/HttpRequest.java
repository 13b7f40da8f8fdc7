/*
 * Performs an HTTP request on a separate thread while the caller waits at most thirty seconds.
 * getResponseCode starts run on a new thread and waits on this object's monitor; run sets the
 * method and headers, writes any body as a form post, reads the response code, and records any
 * exception before setting done and notifying under the same lock. The connection, method, url and
 * screen must be set before getResponseCode is called.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

/**
 * Sends an HTTP request on its own thread
 */
final class HttpRequest implements Runnable {
   String method, body;
   String url;
   private int responseCode;
   private boolean done = false;
   private Exception error;
   HttpConnection connection = null;
   NetUtil screen;
   int mode;


   /**
    * Runs the request on a new thread and waits for it
    *
    * @exception Exception the request failure, or TIMEOUT if it did not finish
    * @see run
    */
   public final int getResponseCode() throws Exception {
      synchronized(this) {
         try {
            new Thread(this).start();
            // The lock is taken before the thread starts, so run cannot reach its notifyAll until
            // this wait has released the lock.
            this.wait(30000L);
         }
         catch (Exception ie) {
         }
      }
      if (!done)
         throw new IOException("TIMEOUT");
      if (error != null)
         throw error;
      return responseCode;
   }


   public final void run() {
      try {
         screen.setTitle(AppStrings.sendingText);
         connection.setRequestMethod(method);

         StringBuffer sb = new StringBuffer();
         NetUtil.appendUrl(url, sb);
         connection.setRequestProperty("Url", sb.toString());

         connection.setRequestProperty("X-Hovr-User-Agent", "HovrBrowserV3.3");
         // A "Device" application property replaces the default agent
         String device = NetUtil.midlet(screen).getAppProperty("Device");
         if (device != null)
            connection.setRequestProperty("X-Hovr-User-Agent", device);
         if (NetUtil.hackType(screen) != null)
            connection.setRequestProperty("Content-Type-Hack", NetUtil.hackType(screen));
         if (this.body != null) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            this.outputStream = ((OutputConnection) connection).openOutputStream();
            this.outputStream.write(this.body.getBytes());
         }
         // Any exception from the earlier steps, including the body write, is stored in error and
         // rethrown by getResponseCode.
         responseCode = connection.getResponseCode();
      }
      catch (Exception e) {
         error = e;
      }
      synchronized(this) {
         try {
            done = true;
            notifyAll();
         }
         catch (Exception e2) {
         }
      }
   }


   OutputStream outputStream = null;
}
