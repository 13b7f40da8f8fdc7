package unnamed;

import java.util.Hashtable;

//	a markup parser: each call to parseNext() reads one tag or one run of text.
public final class MarkupParser
{
  //	my copy of the source; the parse state
  private MarkupReader reader;

  //	each call to next() sets these values:
  public boolean pendingSpace = false; 
    //  the parser here converts HTML-conventional whitespace (mostly CR/LF) 
    //  to spaces (32).   Normally, leading/trailing 
    //  spaces are trimmed from TEXT, but pendingSpace remembers.
  public int tagType;	//	<1 (if </x), =0 (if <x/), or >0 (if <x)
  public String tagName; //	if > 0, identify the tag saw
  public String text; //    alternatively, we were in the middle of some text
  public Hashtable attributes; // e.g., href="..."

  private static String[] entities = // see unescape()
    { "&amp;", "&quot;", "&gt;", "&lt;", "\032", "\033" };
  /**
   * isTrueAttribute treats an absent attribute, "", "0" and "false" as false; any other value is
   * true.
   */
  private static String[] falseValues = { "", "0", "false" };

  // State used only within an iteration of next()
  private char current;

  public MarkupParser(MarkupReader r)
  {
    reader = r;
  }

  //	find out if i am at '>'
  private boolean atTagClose()
  {
    if (current == '>')
      return true;
    return false;
  }

  //	each call to advance() reads a character.
  //	methods call advance() and compare to current.
  private char advance()
  {
    return current = reader.advance();
  }

  //	read til quote, skipping escaped chars, remove CR/LF, return (for attributes)
  private String readQuoted()
  {
    int start = reader.position();
    do
    {
      if (advance() == '\\')
        advance();
    } while ((current != '"') && (current != '\uFFFF'));
    String attr = reader.substring(start, reader.position() - 1);
    attr = Util.replaceAll(attr, "\n", "", false);
    attr = Util.replaceAll(attr, "\r", "", false);
    return attr;
  }

  /* is current a character of a tag or attribute name? */
  private boolean isNameChar()
  {
    return (
      ((current >= '0') && (current <= '9')) || 
      ((current >= 'A') && (current <= 'Z')) || 
      ((current >= 'a') && (current <= 'z')) || 
      ("_-+.$").indexOf(current) > -1);
  }

  private boolean fail(int code)
  {
    Util.debugPrint(code, reader.context());
    return true;
  }

  private String readName()
  {
    // current already holds the first name character, so the name starts one position back.
    int start = reader.position() - 1;
    do
      advance();
    while (isNameChar());
    // stepBack ends the name before the character that failed isNameChar.
    return reader.substring(start, reader.stepBack());
  }

  /**
   *  converts entity references and &#N; codes into chars.
   */
  public static String unescape(String s)
  {
    int i = entities.length;
    // Each entry is replaced by the character at the same index of the replacement string.
    while (--i >= 0)
      s = Util.replaceAll(s, entities[i], "&\"><><".substring(i, i + 1), false);
    if (-1 < s.indexOf("&#"))
    {
      int j = 0, ii = 0, last = 0;
      StringBuffer b = new StringBuffer(s.length());
      // Since i is -1 after the loop above, the first indexOf starts from 0. A reference that
      // lacks ';' or fails to parse ends the loop, and the rest is copied unchanged.
      while (
        ((j = s.indexOf("&#", i)) > -1) 
        && ((i = s.indexOf(";", j)) > j) 
        && ((ii = Util.parseInt(s, j + 2, i)) >= 0))
      {
        b.append(s.substring(last, j)).append((char) ii);
        last = ++i;
      }
      b.append(s.substring(last));
      return b.toString();
    }
    return s;
  }

  //	advance the position/depth to 
  // the next start/end tag, or the end of input.
  public final boolean parseNext()
  {
    // Are we done yet?
    tagName = null;
    text = null;
    // Returns false only after a run of text. It returns true after a tag, at input end, or on a
    // malformed tag, so callers check tagName and text.
    if (reader.atEnd())
      return true;

    if (reader.peek() != '<')
    {
      //  collect the text up to the next tag, folding whitespace runs into one space
      MarkupReader r = reader;
      // A space owed from the previous text run is put before this run's first word.
      boolean space = pendingSpace;
      StringBuffer buffer = new StringBuffer(150);
      while (!r.isAtTagEnd())
      {
        r.current = '\0';
        r.skipUntil(true);
        int start = r.position();
        if (space && r.current != '\0')
          buffer.append(' ');
        space = true;
        r.skipUntil(false);
        if (r.position() > start)
          buffer.append(r.substring(start, r.position()));
      }
      text = (buffer.length() == 0) ? null : buffer.toString();
      int len = 0;
      if (text != null)
        len = text.length();
      pendingSpace = (len == 0) || (' ' != text.charAt(len - 1));
      if (text != null)
      {
        text = unescape(text);
        return false;
      }
      return current == '\uFFFF';
    }
    advance();
    tagType = 1;  	//	open (by default)
    attributes = null;

    if (advance() == '\uFFFF')
      return true;

    if (current == '?' || current == '!')
    {
      //  skip a declaration, processing instruction or comment
      if (current == '!')
        advance();
      char quot = 0, prev = 0;
      // For "<!--" and "<?", '>' ends the skip only when the character before it is '-' or '?'
      // respectively. "<!DOCTYPE ...>" ends at the first '>'.
      quot = (current == '?' || current == '-') ? current : 0;
      while ((advance() != '\uFFFF') && (!(atTagClose()) || (quot != 0 && quot != prev)))
        prev = current;
      return current == '\uFFFF';
    }
    if (current == '/')
    {
      tagType = -1;	//	negative (close)
      advance();
    }

    if (!isNameChar())
      return fail(1409);

    tagName = readName();

    while (true)
    {
      reader.skipUntil(true);
      /*	handle eof */
      if ((advance() == '\uFFFF'))
        return fail(1408);
      if (current == '/')
      {   //	self-closing tag
        // '/' after the name is allowed only in an open tag, and it turns that tag into a
        // self-closing one.
        if (tagType != 1)
          return fail(1410);   //	"/" in a close tag; malformed
        tagType = 0;	//	don't open
        advance();  	// get to >
      }			
      if (atTagClose())	//	if its ">", save state and return.
        return true;

      if (!isNameChar())
        return fail(1409);
      String key = readName();	//	parse 1 (key="value")
      // Attributes must be exactly key="value", with no spaces around '='; unquoted or valueless
      // attributes fail.
      if (advance() != '=')  	//	'="'
        return fail(1411);
      if (advance() != '"')
        return fail(1412);

      if (attributes == null)
        attributes = new Hashtable();
      attributes.put(key, unescape(readQuoted()));
    }
  }

  public final int tagIndex(String[] names)
  {
    return Util.indexOfInArray(names, tagName);
  }

  public final String getAttribute(String n)
  {
    //  the value, or null
    return (attributes == null) ? null : ((String) attributes.get(n));
  }

  public final int getIntAttribute(String key)
  {
    return Util.parseIntDefault(getAttribute(key));
  }

  public final boolean isTrueAttribute(String key)
  {
    String value = getAttribute(key);
    if (value == null)
      value = "";
    return Util.indexOfInArray(MarkupParser.falseValues, value) < 0;
  }

}
