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
  private String[] args2; 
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
    return (Object) (page);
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
    int tiny = y * y;
    if (tiny == 16)
      delta /= 4;
    Link g = page.getSelected();
    page.scrollToLink(g, false);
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
    String s1 = page.submit(doubleTap);
    if (s1 != "")
      return s1;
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
    if ((args2 != null) && (args2.length > 0))
      args2[0] = String.valueOf(i);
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
  public final void onEvent(Document vcs)
  {
    if ((listener == vcs) || (null == vcs))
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
    args2 = new String[0];
    name = expand(s, f);
  }

  /**
   ** args[1] names the template, args[0] is the selected position.
   **/
  public TemplateScreen(String[] args)
  {
    this.args2 = args;
    templates = FMScreen.config;
    load();
  }

  private void load()
  {
    current = this;
    String markup2;
    int kind = 1;
    name = args2[1];
    if (name.startsWith("menu_"))
      kind++;
    if ("SLOG".equals(name))
    {
      FMScreen.counters[0] = (char) (48 + Thread.activeCount());
      FM.print(
        "atinhck,dh=" 
          + new String(FMScreen.counters));
      markup2 = 
        Util.replaceAll(FM.getLog(), "<", "&lt;", false) 
          + "<br/>" + "<a act=\"|POP\">back</a><p/>\n";
    } else
      markup2 = templates.getProperty(name);
    if (markup2 == null)
    {		//  name missing, substitute menu file;
      if (kind == 2)
      {
        if ((markup2 = templates.getProperty("menu_")) == null)
          markup2 = templates.getProperty("menu_FM");
      } else
        markup2 = errorPage(" not found");
    }
    if ((markup2 = expand(markup2, templates)) == null)
      markup2 = errorPage(" error");

    try
    {
      page = new HtmlForm(markup2, this.templates, kind, this);
    } catch (Throwable t)
    {
      FMScreen.reportError(t, 2111);
    }
    if (
      page != null 
        && !page.select(FMScreen.parseFirstInt(args2), false))
    {
      Util.debugPrint(2106, args2[0]); 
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
      if (++depth > 25)
        Util.debugPrint(2101, markup);	//  report deep nesting
      int firstChar = 0;					//  index of block start
      int lastChar = 0;					//  ...block end as...
      while (
        ((firstChar = Util.indexOfFrom(markup, "{=", lastChar)) > -1)
          && ((lastChar = Util.indexOfFrom(markup, "=}", firstChar)) > -1))
      {
        int outerStart = firstChar;
        String s2 = markup.substring(
          firstChar + 2, 
          lastChar); // [exclude both brackets] 
        int j4 = Util.lastIndexOfString(s2, "{=");
        if (j4 > -1)				// nested: expand the innermost block first
        {
          firstChar = firstChar + j4 + 2;
          s2 = markup.substring(firstChar + 2, lastChar);
        }
        s2 = MarkupParser.unescape(s2);
        String newString = "";
        lastChar += 2;
        String s3 = null;
        int snip = -1;
        int bloc = 0;
        int len = s2.length();
        int eq = Util.indexOfFrom(s2, "=", 1);
        int ii = Util.parseIntDefault(s2);
        if (ii >= 0)        //  numeric block: positional argument
        {
          newString = (ii < args2.length) ? args2[ii] : "";
        } else
        {
          if (s2.charAt(0) == '=')
          {
            newString = ExprNode.evaluateString(s2.substring(1, len));
            if (newString == null)	
              return leave(null);
          } 
          else if (s2.charAt(0) == '$')
          {		//  {=$end=12=}
            if (-1 < eq)
            {
              String s3d = "";
              String s4d = "";
              s3d = s2.substring(1, eq++);
              s4d = s2.substring(eq, len);
              if ("DELAY".equals(s3d))
              {
                int delay = ExprNode.evaluateInt(s4d) / 30;
                int j8 = 2 + delay;
                new ScheduledEvent(this, j8, null);
              } 
              else if ("ACT".equals(s3d))
              {
                pendingCommand = s4d;
              } 
              else
              {
                String value = ExprNode.evaluateString(s4d);
                if ("LOG".equals(s3d))	
                  FM.print(value);
                else
                  setVariable(s3d, value);
              }
            } else
            {
              newString = getVariable(s2.substring(1, len));
              if (newString == null)
                newString = "";
            }
          } else if (s2.equals("LOOP["))
          {
            if (-1 < (snip = findClose(markup, lastChar)))
            {
              while ((s3 = expand(markup.substring(lastChar, snip), globals)) != null)
                newString += s3;
              lastChar = skipBlock(markup, snip, false); 
            }
          } else if (s2.equals("IF["))
          {
            boolean matched = false;
            do {
              if (-1 >= (snip = findClose(markup, lastChar))) 
                break;
              if (matched == false)
              {
                s3 = expand(markup.substring(lastChar, snip), globals);
                if (s3 != null)
                {   //  if test true, value
                  matched = true;   //  remember its evaluated / used
                  newString += s3;
                }
              }
              bloc = snip;
              lastChar = skipBlock(markup, snip, true);
                //	lastChar=end snip &skip else
            } while (lastChar != bloc + 5);
          } else if (
            ((len > 4) && ((s2.substring(0, 4).equals("TEST")))))
          {
            if (!ExprNode.evaluateBool(s2.substring(4, len)))
              return leave(null);
          } else if (-1 < eq)
          {
            s3 = s2.substring(0, eq++);
            s2 = s2.substring(eq, len);
            s2 = ExprNode.evaluateString(s2);
            globals.setProperty(s3, s2);
          } else
          {
            newString = globals.getPropertyOrEmpty(s2);
            if (s2.endsWith("nkids"))
            {
              //  an empty count throws, aborting the expansion
              int ix = newString.charAt(0);
              ix++;ix--;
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
    String s2 = s.substring(i, j);
    Util.check(s2 != null, 2103);
    if (!(s2).equals("]") && 
          (!elseok || !(s2).equals("]ELSE[")))
      Util.debugPrint(2104, s2); 
    j += 2;
    return j;
  }
}
