package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * Closes a connection and its streams on a separate thread
 */
final class StreamCloser extends Thread {
   HttpConnection connection;
   OutputStream output;
   InputStream input;


   public final void run() {
      // Closes connection, then output, then input; a blocking close stalls only this thread.
      NetUtil.closeConnection(this.connection);
      NetUtil.closeStream(this.output);
      NetUtil.closeInput(this.input);
   }
}
