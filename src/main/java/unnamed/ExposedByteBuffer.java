package unnamed;

import java.io.ByteArrayOutputStream;

public final class ExposedByteBuffer extends ByteArrayOutputStream {
	public ExposedByteBuffer(int size) {
		super(size);
	}

	/**
	* Internal buffer, not copied
	*/
	public final byte[] getBuffer() {
		// Only the first getCount() bytes are valid; later writes may reallocate this array.
		return this.buf;
	}

	/**
	* Number of valid bytes in the buffer
	*/
	public final int getCount() {
		return count;
	}

}
