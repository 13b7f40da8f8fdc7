/*
 * Receives a numeric code, a type, a location and an input stream of contents.
 */
package unnamed;

import java.io.InputStream;

interface DataCallback {
	void onData(int code, String type, String location, InputStream contents);
} //
