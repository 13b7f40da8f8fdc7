/*
 * Static helpers used by the rest of the program: color setting from a palette and a frame drawer
 * built on GraphicsUtil, coded debug and assertion output through FM.print, and small parsers for
 * integers, colors and size suffixes. The string helpers search, replace, truncate, percent-encode
 * text as UTF-8 and resolve "../" prefixes against a base path. The only state is the public
 * palette, which the color methods index directly, so an index outside 0 to 7 throws.
 */
package unnamed;

import survol.FM.FM;

public final class Util
{
	//Redefining the color palette.
	public static int[][] palette =
	{
		{0, 0, 0}, //Black
		{51, 51, 51}, //Medium Black
		{187, 187, 187}, //Light gray
		{247, 247, 247}, //Almost white
		{204, 102, 0}, //Orange
		{238, 238, 238}, //White gray
		{102, 102, 102}, //Darkish gray
		{51, 51, 51} //Medium Black
	};

	//Set color based on RGB array, typically from palette[].
	public static void setColor(final Object o, final int[] rgb)
	{
		GraphicsUtil.setColor(o, rgb[0], rgb[1], rgb[2]);
	}

	//Set color based on index on palette[].
	public static void setColorIndex(final Object o, final int index)
	{
		setColor(o, palette[index]);
	}

	//Pick black or almost white depending on whether palette[colorIndex] is bright or dark
	public static void setContrastColor(final Object o, final int colorIndex)
	{
		// Sums the channels: orange gives 204 + 102 + 0 = 306, not above 384, so almost white
		// (index 3) is chosen; light gray sums to 561 and picks black.
		final int[] sumColor = palette[colorIndex];
		setColorIndex(o, sumColor[0] + sumColor[1] + sumColor[2] > 384 ? 0 : 3);
	}

	public static void drawFrame(final Object o, final int topEdge, final  int bottomEdge, final int leftEdge, final int rightEdge)
	{
		// Each edge stops one pixel short of the corners; on canvases at least 150 wide a second
		// ring one pixel outside, inset further at the corners, thickens the frame.
		setColorIndex(o, 4);
		GraphicsUtil.drawLine(o, 1 + leftEdge, topEdge, rightEdge - 1, topEdge);
		GraphicsUtil.drawLine(o, 1 + leftEdge, bottomEdge, rightEdge - 1, bottomEdge);
		GraphicsUtil.drawLine(o, leftEdge, 1 + topEdge, leftEdge, bottomEdge - 1);
		GraphicsUtil.drawLine(o, rightEdge, 1 + topEdge, rightEdge, bottomEdge - 1);
		if(HtmlForm.canvasWidth >= 150)
		{
			GraphicsUtil.drawLine(o, 2 + leftEdge, topEdge - 1, rightEdge - 2, topEdge - 1);
			GraphicsUtil.drawLine(o, 2 + leftEdge, bottomEdge + 1, rightEdge - 2, bottomEdge + 1);
			GraphicsUtil.drawLine(o, leftEdge - 1, 2 + topEdge, leftEdge - 1, bottomEdge - 1);
			GraphicsUtil.drawLine(o, rightEdge + 1, 2 + topEdge, rightEdge + 1, bottomEdge - 1);
		}
	}

	//Print debug code number
	public static void debugPrint(final int code, final String text)
	{
		// Printed as "DE=code: text", with "?" when text is null.
		FM.print(new StringBuffer().append("DE=").append(code).append(": ").append(null == text ? "?" : text).toString());
	}

	//Basic debugPrint()
	public static void debug(final int code)
	{
		debugPrint(code, null);
	}

	//Print failure assertion number
	public static boolean check(final boolean assertion, final int code)
	{
		// Returns the assertion as given so callers can test it; only false prints "FA=code".
		if(assertion) return true;
		FM.print(new StringBuffer().append("FA=").append(code).toString());
		return false;
	}

	public static boolean isSpace(char c)
	{
		// Space and control characters count, except 26 and 27, which both mask with 0xFFFE to 26.
		if(c <= ' ' && c >= 0 && 26 != (c & 0xFFFE))
		{
			return true;
		}
		return false;
	}

	private static int parseRadix(String s, int start, int end, int base)
	{
		// Reads digits from the right, each times a growing power of base: "1F" in base 16 gives
		// 15 + 1 * 16 = 31. A negative end means the string's end, an empty range gives 0, and any
		// invalid digit gives -1. Letters A to F in either case count only when base is above 10,
		// and int overflow wraps.
		int result = 0, exponent = 1, value = 0;
		int index = (end < 0) ? s.length() : end;
		while (index > start)
		{
			char digit = s.charAt(--index);
			if (digit < 48 || digit > 57)
			{
				if (base <= 10)
				{
					value = -1;
				}
				else if (digit >= 65 && digit <= 70)
				{
					value = 10 + (digit - 65);
				}
				else if (digit >= 97 && digit <= 102)
				{
					value = 10 + (digit - 97);
				}
				else
				{
					value = -1;
				}
			}
			else
			{
				value = digit - 48;
			}
			if (value == -1) return value;
			result = (exponent * value) + result;
			exponent *= base;
		}
		return result;
	}

	private static int parseNumber(String s, int start, int end)
	{
		if (start >= s.length()) return -1;
		// A leading 'x' selects hexadecimal, so "x1F" gives 31; a start at or past the end gives
		// -1.
		if (s.charAt(start) == 'x') return parseRadix(s, start + 1, end, 16);
		return parseRadix(s, start, end, 10);
	}

	public static int parseInt(String text, int start, int end)
	{
		// Integer.MIN_VALUE marks failure; a leading '-' negates, so "-x10" gives -16.
		if (start >= text.length()) return Integer.MIN_VALUE;
		boolean flag = '-' == text.charAt(start);
		if (flag) ++start;
		int result = parseNumber(text, start, end);
		if (result < 0) return Integer.MIN_VALUE;
		if (flag) result = 0 - result;
		return result;
	}

	public static int parseIntDefault(String text)
	{
		if (null == text) return Integer.MIN_VALUE;
		return parseInt(text, 0, text.length());
	}

	public static void splitBytes(int mask, final int[] rgb)
	{
		for (int i = 2; i >= 0; --i)
		{
			// Stores the low 24 bits as red, green and blue: 0xCC6600 gives {204, 102, 0}.
			rgb[i] = mask & 255;
			mask >>= 8;
		}
	}

	public static int[] parseColor(String text)
	{
		// Accepts decimal or 'x'-prefixed hex, so "xCC6600" gives {204, 102, 0}; null marks empty
		// or unparsable text.
		if (null == text || 0 == text.length()) return null;
		int mask = parseIntDefault(text); //Get numerical value
		if(mask == Integer.MIN_VALUE) return null;
		int[] rgb = new int[3];
		splitBytes(mask, rgb);
		return rgb;
	}

	public static boolean parseSize(String text, final int[] sizeArray)
	{
		int startIndex, endStartIndex, endEndIndex;
		// Needs a '_' after index 0, then an 'x', then a '.': "icon_16x24.png" fills {16, 24}.
		// Both numbers must be positive, and sizeArray may be partly written even when false is
		// returned.
		if (0 < (startIndex = text.lastIndexOf('_')) && startIndex < (endStartIndex = text.indexOf("x", startIndex)) && endStartIndex < (endEndIndex = text.indexOf(".", endStartIndex)))
		{
			if (0 < (sizeArray[0] = parseNumber(text, startIndex + 1, endStartIndex)) && 0 < (sizeArray[1] = parseNumber(text, endStartIndex + 1, endEndIndex)))
			{
				return true;
			}
		}
		return false;
	}

	public static int parentSlash(String text, int startOffset)
	{
		int length, slash = -1;
		if (null != text && 1 < (length = text.length()))
		{
			// The last character is left out so a trailing slash is skipped: "a/b/c/" gives 3.
			// Null or strings shorter than 2 give -1.
			slash = lastIndexOfChar(text.substring(0, length - 1), '/');
		}
		return slash;
	}

	public static int indexOfFrom(String a, String b, int start)
	{
		if (null == a || null == b) return -1;
		int length = b.length();
		int i;
		// Tries each start up to the last one where b still fits.
		for (i = a.length() - length; start <= i; ++start)
		{
			int index;
			for (index = 0; index < length && a.charAt(start + index) == b.charAt(index); ++index);
			if (index == length) return start;
		}
		return -1;
	}

	public static int lastIndexOfString(String text, String query)
	{
		if (null == text) return -1;
		int lastIndex = -1, offset = 0, index;
		// Moving on by one finds overlapping matches, so "aa" in "aaa" gives 1.
		while (-1 < (index = indexOfFrom(text, query, offset)))
		{
			lastIndex = index;
			offset = index + 1;
		}
		return lastIndex;
	}

	public static int lastIndexOfChar(String text, char query)
	{
		if (null == text) return -1;
		for (int i = text.length(); --i >= 0;)
		{
			if (text.charAt(i) == query) return i;
		}
		return -1;
	}

	public static String replaceAll(String text, String query, String replacement, boolean firstOnly)
	{
		int i = 0, lastIndex = 0;
		// Text without a match is returned as it is; firstOnly stops after the first replacement.
		if (0 > (i = text.indexOf(query)))
		{
			return text;
		}
		StringBuffer buffer = new StringBuffer(text.length() + 40);
		do
		{
			buffer.append(text.substring(lastIndex, i)).append(replacement);
			lastIndex = i + query.length();
		} while (!firstOnly && -1 < (i = text.indexOf(query, lastIndex)));
		buffer.append(text.substring(lastIndex));
		return buffer.toString();
	}

	public static String truncate(String text, int length)
	{
		if (null == text) return "";
		if (text.length() <= length) return text;
		return text.substring(0, length);
	}

	private static char hexDigit(int index)
	{
		return "0123456789ABCDEF".charAt(index & 15);
	}

	private static String percentEncodeChar(int code)
	{
		char c = (char)code;
		char[] ac;
		// Codes from 256 up get four hex digits after '%', smaller ones two: 47 gives "%2F".
		if (c >= 256)
		{
			ac = new char[] {
				'%',
				hexDigit(c >> 12),
				hexDigit(c >> 8),
				hexDigit(c >> 4),
				hexDigit(c)
			};
		}
		else
		{
			ac = new char[] {
				'%',
				hexDigit(c >> 4),
				hexDigit(c)
			};
		}
		return new String(ac);
	}

	public static String urlEncode(String s)
	{
		StringBuffer stringbuffer = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Printable ASCII from 33 to 126 is kept unless it is one of the listed marks; space,
			// controls and those marks each become one %XX.
			if (c > 32 && c <= 126 && "%&'*+,./<=>?#:;".indexOf(c) < 0)
			{
				stringbuffer.append(c);
				continue;
			}
			if (c < 128)
			{
				stringbuffer.append(percentEncodeChar(c));
				continue;
			}
			// Higher characters are written as UTF-8 bytes: 233 gives 192 + 3 and 128 + 41, that
			// is "%C3%A9".
			if (c < 2048)
			{
				stringbuffer.append(percentEncodeChar(192 + c / 64));
				stringbuffer.append(percentEncodeChar(128 + (c & 63)));
			}
			else
			{
				stringbuffer.append(percentEncodeChar(224 + c / 4096));
				stringbuffer.append(percentEncodeChar(128 + (c / 64 & 63)));
				stringbuffer.append(percentEncodeChar(128 + (c & 63)));
			}
		}
		return stringbuffer.toString();
	}

	public static int indexOfInArray(String[] a, String b)
	{
		// Scans from the end, so the last duplicate wins; -1 when absent.
		int i = a.length;
		do {
			if (--i < 0) break;
		} while (!a[i].equals(b));
		return i;
	}

	public static String resolveRelative(String url, String relative)
	{
		int slash;
		// Each leading "../" removes one directory from url: "a/b/c/" with "../d" gives "a/b/d".
		// Once url has no parent slash left, any remaining "../" stays in the result.
		while (0 == indexOfFrom(relative, "../", 0) && -1 < (slash = parentSlash(url, 1)))
		{
			relative = relative.substring(3, relative.length());
			url = url.substring(0, slash + 1);
		}
		return new StringBuffer().append(url).append(relative).toString();
	}

	public static String trimAfterMarker(String url)
	{
		int end = url.indexOf("zZ=");
		// Keeps the text up to and including the first "zZ="; a missing marker, or one at index 0,
		// leaves url unchanged: "p?zZ=abc" gives "p?zZ=".
		if (1 > end) return url;
		return url.substring(0, end + 3);
	}

	public static int abs(int i)
	{
		// Integer.MIN_VALUE has no positive counterpart, so 0 - i returns it unchanged.
		if (i >= 0) return i;
		return 0 - i;
	}
}
