package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import survol.FM.FM;

/**
 * Tries to fill a file-sized buffer with bytes from a file or URL
 * @see JarResource
 * @see HttpFetcher
 */
public class DataSource extends MarkupReader
{
	/**
	 * True while loading or once loaded
	 */
	public final boolean isLoaded()
	{
		// True for both loading (0) and loaded (1).
		return state >= 0;
	}


	/**
	 * Loading state
	 */
	public final boolean isLoading()
	{
		return state == 0;
	}


	/**
	 * Missing resource state
	 */
	public final boolean isMissing()
	{
		return state == -1;
	}


	/**
	 * Results extraction
	 */
	public final String getResult()
	{
		// Anything not loading or loaded gets the "Err: " prefix.
		return (this.isLoaded() ? this.content : "Err: " + this.content);
	}


	/**
	 * Cleanup
	 */
	public void close()
	{
		if (null != this.stream)
		{
			try
			{
				this.stream.close();
			}
			catch (IOException e) {}
		}

		// Pairs with the increment in the JarResource constructor.
		FMScreen.counters[8]--;
	}


	/**
	 * Raw data conversion
	 *
	 * @return null means the encoding is unsupported
	 */
	public final String decode(String encoding)
	{
		try
		{
			// A null encoding decodes with the platform default charset.
			return encoding == null ? new String(this.data, 0, this.length) : new String(this.data, 0, this.length, encoding);
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}


	/**
	 * Connects to the data source and reads it (to be overridden)
	 *
	 * @return my new state
	 */
	public int fill()
	{
		// Leaves state untouched, so a plain DataSource stays at its initial -2.
		return -2;
	}


	/**
	 * Says if there are enough data to fill up a display chunk
	 *
	 * @return true if no longer loading or at least 1024 bytes are buffered
	 */
	public final boolean canRead()
	{
		if (this.state == 0)
		{
			this.fill();
		}

		// Example: length 3000, position 2500 leaves 500 bytes, below 1024, so false while still
		// loading.
		return this.state != 0 || this.length - this.position >= 1024;
	}


	public final int freeSpace()
	{
		// Capacity is the fixed 12288-byte data array; 0 means full.
		return 12288 - this.length;
	}


	/**
	 * Current read offset
	 */
	public final int position()
	{
		return this.position;
	}


	/**
	 * Moves back to the start of the character read last
	 *
	 * @return the restored read offset
	 * @see next
	 */
	public final int stepBack()
	{
		// mark is set by next at the start of each character, so this undoes a whole multi-byte
		// character.
		return this.position = this.mark;
	}


	/**
	 * Whether no more text to read, fetching more first when it runs low
	 *
	 * @return true if no bytes to read
	 * @see readByte
	 */
	public final boolean atEnd()
	{
		// Refills only while loading and with fewer than 1024 unread bytes.
		if (this.state == 0 && this.length - this.position < 1024)
		{
			this.fill();
		}

		if (this.position >= this.length)
		{
			return true;
		}

		return false;
	}


	// ..........
	// BYTE cache

	// Read offset and start of the character read last
	private int position;
	private int mark;

	private byte lastByte;

	/**
	 * Next raw byte
	 *
	 * @return next byte, -1 at the end
	 * @see readContinuation
	 */
	private byte readByte()
	{
		if (this.atEnd())
		{
			this.lastByte = -1;
		}
		else
		{
			this.lastByte = this.data[this.position++];
		}
		return this.lastByte;
	}


	/**
	 * Appends the low six bits of the next byte (UTF-8 continuation)
	 *
	 * @param c
	 *   bits decoded so far
	 * @return the combined character code
	 */
	private char readContinuation(int c)
	{
		// Example: lead 0xC3 gives 0x03, continuation 0xA9 gives 0x29, so 0x03 << 6 | 0x29 = 0xE9.
		return (char) (c << 6 | this.readByte() & 0x3F);
	}


	/**
	 * Character read without advancing
	 *
	 * @return next character or '\uffff' at the end
	 */
	public final char peek()
	{
		// Only position is restored; mark stays at the current position.
		int temp = this.position;
		char c = next();
		this.position = temp;
		return c;
	}


	/**
	 * Character extraction and UTF-8 decoding
	 * @return '\uffff' if past the end
	 * @see DataSource.readByte
	 */
	public final char next()
	{
		this.mark = this.position;
		if (this.atEnd())
		{
			return '\uffff';
		}

		// Masks the signed byte to 0..255. Values 192-223 start two-byte sequences; 224 and above
		// are read as three-byte ones from the low four bits.
		char c = (char) (this.readByte() & 255);

		// Single-byte character
		if (c < 192)
		{
			// Covers ASCII and also bytes 128-191, which pass through unchanged.
			return c;
		}

		// Two-byte or three-byte sequence
		return (c < 224
		 ? this.readContinuation(c & 0x1F) : this.readContinuation(this.readContinuation(c & 0xF)));
	}


	/**
	 * Marked region extraction
	 */
	public final String substring(int begin, int end)
	{
		// begin is clamped to 0 and end to length.
		if (begin < 0)
		{
			begin = 0;
		}
		if (end > this.length)
		{
			end = this.length;
		}
		StringBuffer s = new StringBuffer(end - begin);
		// The read offset is restored afterwards, so callers keep their place.
		int savedMark = this.position;
		this.position = begin;
		while (this.position < end)
		{
			// Multi-byte safe
			s.append(super.advance());
		}
		this.position = savedMark;
		return s.toString();
	}


	/**
	 * Source description
	 */
	public final String context()
	{
		// location needs at least seven characters; the rest is cut to 40.
		return super.context() + "(" + Util.truncate(this.location.substring(7), 40);
	}


	// CONTENT API

	public String location;
	public int length;
	public String content;
	public InputStream stream;
	public static String extraQuery = null;
	// -2 error, -1 missing, 0 loading, 1 loaded
	public int state = -2;
	public String postData;
	/**
	 * length never exceeds this fixed 12288-byte buffer.
	 */
	public byte[] data = new byte[12288];


	/**
	 * Content source factory
	 *
	 * @param uri
	 *   resource
	 * @return resolved object
	 */
	public static DataSource open(String uri, int priority)
	{
		// Type detection
		int schemePos = uri.indexOf(":");
		int query = uri.indexOf("?");
		DataSource source;

		// Needs a colon followed by at least four characters; "ab:cd" fails and yields a plain
		// DataSource in error state.
		if (schemePos < 0 || schemePos > uri.length() - 5)
		{
			Util.debugPrint(1501, uri);
			source = new DataSource();
		}
		// JAR assets
		else if (uri.startsWith("fake:"))
		{
			// "fake:/x" and "fake:x" both name resource "x".
			source = new JarResource(uri.substring('/' == uri.charAt(5) ? 6 : 5));
		}
		else
		{
			String glue = "&";
			// query is taken before extraQuery is appended, so it marks the original '?' or end.
			if (query < 0)
			{
				query = uri.length();
				glue = "?";
			}
			if (extraQuery != null)
			{
				uri += glue + extraQuery;
			}
			String encodedPostData = null;

			// A leading '!' marks a POST: the query part becomes the body
			if (uri.charAt(0) == '!')
			{
				// query was measured with the '!' present. Example: "!a?b=1" gives body "b=1\n"
				// and URL "a".
				String stripped = uri.substring(1);
				encodedPostData = stripped.substring(query) + '\n';
				uri = stripped.substring(0, query - 1);
			}

			if (SettingsParser.addressLog)
			{
				if (encodedPostData != null)
				{
					FM.print(uri + " +" + encodedPostData.length());
				}
				else
				{
					FM.print(uri);
				}
			}

			// Resolve the scheme shortcut
			String target = resolveUrl(uri, priority);

			// Unresolved gives null, "" gives a plain DataSource in error state, anything else an
			// HttpFetcher.
			source = null == target ? null : target.length() == 0 ? new DataSource() : new HttpFetcher(
			 target, encodedPostData);
		}

		// Start immediately
		if (source != null && source.state == 0)
		{
			// Only sources still loading are filled here; missing or failed ones are returned as
			// is.
			source.fill();
		}

		return source;
	}


	/**
	 * Shortcut finder
	 *
	 * @param name
	 *   resource as shortcut:path
	 * @return concrete URL, "" without a shortcut prefix (or for an unknown
	 *   one below depth 2), null if unresolved or out of space
	 */
	static public String resolveUrl(String name, int priority)
	{
		// Shortcut prefix is type:
		int pos;
		String resolved;

		// No colon, or a colon first, means no shortcut prefix.
		if ((pos = name.indexOf(":")) < 1)
		{
			resolved = "";
		}
		// Shortcut definition check
		else if ((resolved = Browser.rootPage.getProperty(name.substring(0, pos))) == null)
		{
			Util.debugPrint(1502, name);
			// Above request state 1 an unknown shortcut gives "", otherwise null.
			resolved = (Browser.rootPage.request.state > 1 ? "" : null);
		}
		else if (!FMScreen.hasSpace(priority))
		{
			resolved = null;
		}
		else
		{
			resolved = FM.passThrough(resolved + name.substring(pos + 1));
		}

		return resolved;
	}


}
