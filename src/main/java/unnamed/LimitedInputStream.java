package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * An input stream that reads no more than a given number of bytes
 * from an underlying stream.
 *
 */

final class LimitedInputStream
extends InputStream {

//
// Fields
//

    private final InputStream in;
    private final int length;
    private int bytesRead;

    /**
     * Creates an InputStream with the specified size from the parental stream
     * @param in the parental InputStream
     * @param limit the maximum number of bytes to read
     */
    public LimitedInputStream(InputStream in, long limit) {
        this.in = in;
        this.length = (int) limit;
    }

    /**
     * Reads a byte.
     *
     * @return the byte read or -1 if the end of the stream has been
     * reached.
     * @throws IOException if the end of stream has not been reached yet and any I/O error occurs.
     */
  public final int read() throws IOException {
    // Once the limit is reached, end of stream is reported without reading the underlying stream,
    // so bytes past the limit stay unread there.
    if (bytesRead >= length) {
        return -1;
    }
    int r = in.read();
    // Only a real byte is counted; -1 from the underlying stream leaves the count unchanged.
    if (r >= 0)
        ++bytesRead;
    return r;
  }

    /**
     * Reads a block of bytes. Attempting to read more bytes than are 
     * left in the input stream results in reading to the end of input 
     * stream.
     *
     * @param b the byte buffer for the data read.
     * @param o the start offset of where to read data
     * @param n the max length of data returned
     *
     * @return the number actual length of the data read.
     * @throws IOException if the end of stream has not been reached yet and any I/O error occurs.
     */
  public final int read(byte []b, int o, int n) throws IOException {
    if (bytesRead >= length) {
        return -1;
    }
    // The request is cut to what remains. For example, a limit of 100 with 90 bytes read turns a
    // request for 32 into 10.
    if (bytesRead + n >= length) {
        n = length - bytesRead;
    }
    int r = in.read(b, o, n);
    // A result of 0 or -1 is not counted.
    if (r > 0)
        bytesRead += r;
    return r;
  }

    /**
     * Skip no more than n bytes where n is less than or equal to the 
     * remaining bytes in the stream
     *
     * @param n the max number of bytes to skip. 
     * @return the actual number of bytes skipped
     * @throws IOException if an I/O error occurs.
     */    
  public final long skip(long n) throws IOException {
    // Skipped bytes count toward the limit too, so a skip never passes the limit.
    if (n + bytesRead > length) {
        n = length - bytesRead;
    }
    long r = in.skip(n);
    bytesRead += r;
    return r;
  }


    /**
     * Get the number of bytes read or skipped so far.
     * @return the number of bytes read
     */
public final int getBytesRead() {
    return bytesRead;
}

}
