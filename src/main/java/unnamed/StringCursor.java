package unnamed;

public final class StringCursor extends MarkupReader
{
	private String source; //Markup to read through
	private int length;  //Length of markup
	private int position; //Position of reader

	public StringCursor(String s)
	{
		source = s;
		length = source.length();
	}

	public final int position()
	{
		return position;
	}

	/**
	 * There is no lower bound; stepping back from 0 leaves position negative.
	 */
	public final int stepBack()
	{
		return --position; //Step back one character
	}

	public final boolean atEnd()
	{
		if(position >= length)
		{
			return true;
		}
		return false;
	}

	public final char peek() //Peek char
	{
		// At the end this throws StringIndexOutOfBoundsException; check atEnd() first.
		return source.charAt(this.position);
	}

	public final char next() //Next char
	{
		current = this.peek();
		++position;
		return current;
	}

	public final String substring(int start, int end) //Return source string between two positions
	{
		// Out-of-range bounds are clamped to the source.
		if(start < 0) start = 0;
		if(end > length) end = length;
		return source.substring(start, end);
	}
}
