package unnamed;

import java.io.InputStream;

interface DataCallback {
	void onData(int queue_index, String name, String value, InputStream s);
} //
