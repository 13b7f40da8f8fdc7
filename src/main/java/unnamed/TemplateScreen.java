package unnamed;

import java.util.Hashtable;

import survol.FM.FM;

/**
 ** a TemplateScreen shows a page built from a markup template
 ** known by an ID - short file name, e.g. "shows" or "IFCA".
 **/
public final class TemplateScreen extends FMScreen
{
  //  specific data members pertinent to active model
  private HtmlForm page;
 
  public String name;
  private String[] args; 
  private Frame templates;
  //  the screen being loaded, if any
  private static TemplateScreen current = null;
  private Document listener;
  //	persistent global variables 
  private static Hashtable variables = new Hashtable(10);
  /** nesting depth of expand() */
  private int depth = 0;
  private static String savedString = null;

  /**
   ** return the html page that drawContent() will paint.
   **/
  public final Object getDisplayable()
  {
    setPaused(false);
    return page;
  }

  /** 
   ** move up/down in html page. <br>
   ** this assumes <select> links are sequential.<br> 
   **/
  private boolean scroll(int updown)
  {
    if (updown == 0)
      return false;
    return page.select(page.selectedIndex + updown, true);
  }

  /**
   ** move in either the page or table, and 
   **    scroll down to it if we're on fixed frame.
   **/
  public final void onKey(int x, int y, int repeat)
  {
    if (((x == y) && (x == 0)) || (page == null))
      return;
    int delta = y;
    // A y of 4 or -4 becomes a one-link step.
    if (y * y == 16)
      delta /= 4;
    page.scrollToLink(page.getSelected(), false);
    if (scroll(delta))    //  up/down, number keys scroll the menu
    {				//  also reseting the held-key counter
      if (repeat < -1)
        FMScreen.resetKeyRepeat();
    } else if (x < -1)
      FMScreen.goBack();
    else //  else scroll the form, or move across its options
    {
      if (
        (!(page.scroll(x, y, (repeat < -1))))
        &&
        (x != 0 && y == 0))
      {
        scroll(x);
      }
    }
  }

  //
  //	pass everything to the underlying form
  //
  public final boolean keyPressed(int code, int gameAction)
  {
    int match = 0;
    if (page != null)
    {
      if (page.dispatchKey(code, gameAction))
        return true;
      // Digits 0-9 select by code, then an event for this screen is scheduled 11 ticks later.
      match = code - '0';
      if (match >= 0 && match <= 9 && page.selectByCode(match))
      {
        new ScheduledEvent(this, 11, null);
        return true;      // and say we consumed it.
      }
    }
    return false; // pass up the line 
  }

  public final String getNextCommand(boolean doubleTap)
  {
    if (page == null)
      return null;
    String command = page.submit(doubleTap);
    if (command != "")
      return command;
    scroll(1);
    return null;
  }

  public final void onLeave()
  {
    if (page != null)
      page.clearItems();
    page = null;
    ScheduledEvent.removeFor(this);
  }

  public final void setFirstArg(int i)
  {
    // args[0] is the selected position that load() restores.
    if ((args != null) && (args.length > 0))
      args[0] = String.valueOf(i);
  }

  private String errorPage(String headline)
  {
    return 
      ("template " + name + headline 
        + "<br/>"
        + "<a act=\"|POP\">back</a><p/>\n");
  }

  public static void setListener(Document e)
  {
    if (current != null)
      current.listener = e;
  }

  /**
   ** reloads the page when the given document is the one
   **   listened to, or when none is given.
   **/
  public final void onEvent(Document doc)
  {
    if ((listener == doc) || (null == doc))
    {
      onLeave();
      load();
      super.activate();
    }
  }

  /**
   ** expands the given markup with the given frame.
   **/
  public TemplateScreen(String s, Frame f)
  {
    // Empty args make every numeric block expand to "".
    args = new String[0];
    name = expand(s, f);
  }

  /**
   ** args[1] names the template, args[0] is the selected position.
   **/
  public TemplateScreen(String[] args)
  {
    this.args = args;
    templates = FMScreen.config;
    load();
  }

  private void load()
  {
    current = this;
    String markup;
    int kind = 1;
    // Names starting with "menu_" load as kind 2, and a missing menu falls back to "menu_" and
    // then "menu_FM". Any other missing name gets an error page.
    name = args[1];
    if (name.startsWith("menu_"))
      kind++;
    if ("SLOG".equals(name))
    {
      // Stores the thread count as a character offset from '0', a single digit when under 10
      // threads.
      FMScreen.counters[0] = (char) (48 + Thread.activeCount());
      FM.print(
        "atinhck,dh=" 
          + new String(FMScreen.counters));
      markup = 
        Util.replaceAll(FM.getLog(), "<", "&lt;", false) 
          + "<br/>" + "<a act=\"|POP\">back</a><p/>\n";
    } else
      markup = templates.getProperty(name);
    if (markup == null)
    {		//  name missing, substitute menu file;
      if (kind == 2)
      {
        if ((markup = templates.getProperty("menu_")) == null)
          markup = templates.getProperty("menu_FM");
      } else
        markup = errorPage(" not found");
    }
    if ((markup = expand(markup, templates)) == null)
      markup = errorPage(" error");

    try
    {
      page = new HtmlForm(markup, this.templates, kind, this);
    } catch (Throwable t)
    {
      FMScreen.reportError(t, 2111);
    }
    if (
      page != null 
        && !page.select(FMScreen.parseFirstInt(args), false))
    {
      Util.debugPrint(2106, args[0]); 
      // An out-of-range saved position falls back to the first link.
      page.select(0, false);	// trap error if passed invalid index
    }
    current = null;
  }

  public static String getVariable(String name)
  {
    return (String) variables.get(name);
  }

  public static void setVariable(String name, String value)
  {
    variables.put(name, value);
  }

  private String leave(String retval)
  {
    // Every return from expand() goes through here so depth stays balanced across recursion.
    depth--;
    return retval;
  }

  //	replaces each {=...=} block in the markup by its value;
  //  returns null when a test fails.
  private String expand(String markup, Frame globals)
  {			
    try
    {
      Util.check(markup != null, 2102);
      // Deep nesting is reported but not stopped.
      if (++depth > 25)
        Util.debugPrint(2101, markup);	//  report deep nesting
      int firstChar = 0;					//  index of block start
      int lastChar = 0;					//  ...block end as...
      while (
        ((firstChar = Util.indexOfFrom(markup, "{=", lastChar)) > -1)
          && ((lastChar = Util.indexOfFrom(markup, "=}", firstChar)) > -1))
      {
        int outerStart = firstChar;
        String block = markup.substring(
          firstChar + 2, 
          lastChar); // [exclude both brackets] 
        // With an inner "{=" inside the block, the innermost block is expanded first. The search
        // restarts from outerStart, so the enclosing block is seen again with the result in place.
        int nested = Util.lastIndexOfString(block, "{=");
        if (nested > -1)				// nested: expand the innermost block first
        {
          firstChar = firstChar + nested + 2;
          block = markup.substring(firstChar + 2, lastChar);
        }
        block = MarkupParser.unescape(block);
        String newString = "";
        lastChar += 2;
        String part = null;
        int closeAt = -1;
        int lastCloseAt = 0;
        int len = block.length();
        int eq = Util.indexOfFrom(block, "=", 1);
        int position = Util.parseIntDefault(block);
        // A non-negative parse selects an argument, and an index past the end gives "".
        if (position >= 0)        //  numeric block: positional argument
        {
          newString = (position < args.length) ? args[position] : "";
        } else
        {
          if (block.charAt(0) == '=')
          {
            newString = ExprNode.evaluateString(block.substring(1, len));
            if (newString == null)	
              return leave(null);
          } 
          else if (block.charAt(0) == '$')
          {		//  {=$end=12=}
            if (-1 < eq)
            {
              String variable = block.substring(1, eq++);
              String expr = block.substring(eq, len);
              if ("DELAY".equals(variable))
              {
                // The value is divided by 30 and 2 ticks are added: 300 fires 12 ticks later. It
                // also replaces any event already pending for this screen.
                int delay = ExprNode.evaluateInt(expr) / 30;
                new ScheduledEvent(this, 2 + delay, null);
              } 
              else if ("ACT".equals(variable))
              {
                pendingCommand = expr;
              } 
              else
              {
                String value = ExprNode.evaluateString(expr);
                if ("LOG".equals(variable))	
                  FM.print(value);
                else
                  setVariable(variable, value);
              }
            } else
            {
              newString = getVariable(block.substring(1, len));
              if (newString == null)
                newString = "";
            }
          } else if (block.equals("LOOP["))
          {
            if (-1 < (closeAt = findClose(markup, lastChar)))
            {
              // The body repeats until its expansion returns null, usually when a TEST inside
              // fails. A body that never fails does not end.
              while ((part = expand(markup.substring(lastChar, closeAt), globals)) != null)
                newString += part;
              lastChar = skipBlock(markup, closeAt, false); 
            }
          } else if (block.equals("IF["))
          {
            boolean matched = false;
            do {
              if (-1 >= (closeAt = findClose(markup, lastChar))) 
                break;
              if (matched == false)
              {
                part = expand(markup.substring(lastChar, closeAt), globals);
                if (part != null)
                {   //  if test true, value
                  matched = true;   //  remember its evaluated / used
                  newString += part;
                }
              }
              lastCloseAt = closeAt;
              lastChar = skipBlock(markup, closeAt, true);
                //	lastChar=end of the block, past any else
            } while (lastChar != lastCloseAt + 5);
          } else if (
            ((len > 4) && ((block.substring(0, 4).equals("TEST")))))
          {
            if (!ExprNode.evaluateBool(block.substring(4, len)))
              return leave(null);
          } else if (-1 < eq)
          {
            part = block.substring(0, eq++);
            block = block.substring(eq, len);
            block = ExprNode.evaluateString(block);
            globals.setProperty(part, block);
          } else
          {
            newString = globals.getPropertyOrEmpty(block);
            if (block.endsWith("nkids"))
            {
              //  an empty count throws, aborting the expansion
              newString.charAt(0);
            }
          }
        }
        
        markup = markup.substring(0, firstChar) + newString 
                  + markup.substring(lastChar, markup.length());
        lastChar = outerStart; // search again from the block's start
      }
      return leave(markup);	// return new/substitution
    } catch (Throwable t)
    {
      FMScreen.reportError(t, 2112);
      return leave(null);
    }
  }

  /**
   * Returns the index of the "{=]" that closes the block opened before i. Nested openers, which
   * end in "[=}", are skipped by recursion. The result is -1 if there is no close.
   */
  private int findClose(String s, int i)
  {
    int j = -1;
    int k;
    while (
      -1 < (j = Util.indexOfFrom(s, "{=]", i))
        && -1 < (k = Util.indexOfFrom(s, "[=}", i))
        && k < j)
    {
      if (0 > (i = findClose(s, k + 1)))
        return i;
      i++;	// past the close.
    }
    if (j < 0)
      Util.debugPrint(2105, s.substring(i));
    return j;
  }

  /**
   * i points at "{=". The result is the index just past the "=}", or i + 5 if there is none. Only
   * "]" is expected, or "]ELSE[" when elseok is set.
   */
  private static int skipBlock(String s, int i, boolean elseok)
  {
    int j = Util.indexOfFrom(s, "=}", i);
    if (j < 0)    //  0  1  2  3  4
    {
      Util.debugPrint(2104, s.substring(i));	
      i += 5;  //  {=]=}
      return i;
    }
    i += 2;
    String block = s.substring(i, j);
    Util.check(block != null, 2103);
    if (!(block).equals("]") && 
          (!elseok || !(block).equals("]ELSE[")))
      Util.debugPrint(2104, block); 
    j += 2;
    return j;
  }
}
