package unnamed;

import survol.FM.FM;

/**
* Loads an HTML/XML page into a fragment data layer.
* The fragments are built based on tags.
*/

public final class XmlLoader extends DownloadThread
{
    private Frame frame;

    private int depth;

        private boolean inBody;

    private Frame[] levels;


/**
 * Registers a pending request to fetch some content
 * @param callbackTo   the frame that receives the parsed content
 * @param url   the resource address to fetch
 */
 public XmlLoader(Frame callbackTo, String url, int priority)
    {
    super(url, priority, callbackTo.request);
    frame = callbackTo;
    depth = frame.depth;
    }



    private void reportError(int err) {
      Util.debugPrint(err, url);
    }



 /**
* Verifies whether processing will continue or must be canceled
*/
    private boolean checkAbort()
    {
        // A missing request or a state of zero or less cancels the load with code 1024.
        if((frame.request == null)
            || (frame.request.state <= 0))
        {
            abort(1024);
            return true;
        }
        return false;
    }



/**
* Aborts the operation in order to clean up the resources
*/
    private void abort(int reason)
    {
        // With a request, the frame is released and finished gently. Without one, only the
        // connection is closed.
        synchronized(FMScreen.browser)
        {
            if(frame.request != null)
            {
                frame.release(false);
                finish(reason, true, null);
            }
            else if(connection != null)
            {
                connection.close();
            }
        }
        FM.print("LN.abort "+reason);
    }




    public final boolean finish(int err, boolean gentle, String msg)
    {
        super.finish(err, gentle, msg);

        // record the outcome message on the request
        frame.request.message = msg;

        // A gentle finish sends no event to the screen.
        if(!gentle)
        {
            FMScreen screen;
            if((screen = FMScreen.current()) != null)
                screen.onEvent(frame.request);
        }

        return true;
    }



 /**
* thread entry function;
* if resources are available, fetches data and parses the tags inside
*/
    public final void run()
    {

        int lev;
        int hidden = 0;     // open levels of a frame left out by its condition
        // counters[3] counts running loaders. Every return below decrements it, so any new exit
        // must do the same.
        FMScreen.counters[0x3]++;

        try
        {
            if(checkAbort())
            {
                FMScreen.counters[0x3]--;
                return;
            }

            // connect and authenticate
            if(
                super.connect())
            {
        FMScreen.counters[0x3]--;
                return;
            }

            // The request can be cancelled while connecting, so it is checked again.
            if(checkAbort())
            {
                FMScreen.counters[0x3]--;
                return;
            }

            // here we have a valid connection and we can start parse the incoming byte stream

            handler = new MarkupParser(connection);
            lev = depth;

            // the first level is the target frame
            Frame h;

            levels = new Frame[16];
            levels[0] = frame;

            // before we start writing into the frame, we must erase whatever old content it contained
             if(frame.firstChild != null)
            {
                synchronized(FMScreen.browser)
                {
                    frame.release(false);
                }
            }

            for(;;)
            {
                if(checkAbort())
                {
        FMScreen.counters[0x3]--;
                    return;
                }

                // only parse when the source can be read

                if(!connection.canRead())
                {
                    // If waitRetry gives up, the load ends gently with 1023.
                    if(super.waitRetry())
                    {
                        finish(1023, true, "not ready");
        FMScreen.counters[0x3]--;
                        return;
                    }
                }
                else
                {
                    if (handler.parseNext())
{
                    // A null tag name ends the input. Levels still open are reported as 1004, but
                    // the load still finishes as success.
                    if(handler.tagName == null)
                    {
                        if(lev >= depth)
                            reportError(1004);
                        finish(0, false, null);
        FMScreen.counters[0x3]--;
                        return;
                    }

                    int tagType;    // we need to distinguish between 2 meanings of "tag index"...
                    int tagIndex;
                    // Tags outside tagNames are ignored.
                    if((tagIndex = handler.tagIndex(tagNames)) < 0)
                        continue;
                    tagType = handler.tagType;

                    // tags are only processed once the TI_BODY tag has been seen
                    if(tagIndex == TI_BODY)
                    {
                        inBody = true;
                    }


                    // Everything before the body tag is skipped, closing tags included.
                    if(inBody)
                    {
                    	// hidden counts open levels of a frame left out by its condition: +1 per
                    	// opening frame, -1 per closing one, 0 for self-closing. Processing
                    	// resumes at 0.
                    	if(hidden > 0 && tagIndex == TI_FRM)
                    	{
                            hidden += tagType;  // frames inside it are left out with it
                            continue;
                    	}
                    	if(tagIndex <= TI_BODY)
                    	{
                    		// depending on tag type, either enter, leave or not affect the current frame
							h = levels[lev-depth];
                            if(tagType == -1) // '/'
                            {
                                 // Closing below the starting level ends the document: a body
                                 // close is success, and a frame close is error 1005.
                                 if(--lev < depth)
                                 {
                                     if(tagIndex == TI_BODY)
                                     {
                                         finish(0, false, null);
                                     }
                                     else
                                     {
                                         finish(1005, false, "XML syntax");
                                     }
        FMScreen.counters[0x3]--;
                                     return;
                                 }
                                continue;
                            }
                            if(tagIndex == TI_FRM)     // frame
                            {
								String s;
								boolean isOK = true;
								// The condition tests a property of the parent frame; a leading
								// "!" negates it.
								if((s = handler.getAttribute("if")) != null)
								{
									if(s.startsWith("!"))
									{
										isOK = !h.hasProperty(s.substring(1));
									}
                                    else
									{
										isOK = h.hasProperty(s);
									}
								}
								if(!isOK)
								{
									// A self-closing frame left out sets hidden to 0, so nothing
									// after it is hidden.
									hidden = tagType;
									continue;
								}

                                // Since lev stays below 15, index lev + 1 - depth fits the 16
                                // slots when depth is zero or more.
                                if(lev >= 15)
                                {
                                    finish(1006, false, "XML syntax");
        FMScreen.counters[0x3]--;
                                    return;
                                }
                                if(lev > 11)
                                    FM.print("LEVs="+lev+" in "+url);

                                h = Browser.newPage();
                                if(null == h)
                                {
                                    try
                                    {
                                        FMScreen.reportError(null, 1025);
                                    }
                                    catch(Throwable t2)
                                    {
                                        FM.print(t2.toString());
                                    }
                                    abort(1019);
						        FMScreen.counters[0x3]--;
                                    return;
                                }
                                 // The new frame is attached to its parent before it becomes the
                                 // current level.
                                 levels[lev-depth].adoptChild(h);
                                 frame.request.rank++;
                                 levels[++lev-depth] = h;
                            }

                            // For a body tag h is the current level, so its attributes go to the
                            // existing frame.
                            if(h != null)
                            {
                                h.setAttributes(handler.attributes);
                            }
                            // eat inline closure ?
                            if(tagType == 0)
                                lev--;

                            continue;
                    	}
                    	else    // parameter (property)
                    	{
                    		// A parameter without content is reported as 1007, but its block is
                    		// still read.
                    		if(tagType <= 0)
                                reportError(1007);

                            String key;
                    		if((key = handler.getAttribute("name")) == null)
                    		{
                                finish(1002, false, "XML syntax");
        FMScreen.counters[0x3]--;
                                return;
                    		}
                            String value = connection.readCpBlock();
                            if(value == null)
                            {
                                finish(1022, false, "XML syntax");
        FMScreen.counters[0x3]--;
                                return;
                            }

                            // Parameters inside a hidden frame are still read so the stream stays
                            // in step, then dropped.
                            if(hidden == 0)
                                levels[lev-depth].assignAttr(key, value);
						}
					}
                }
                }
            }
        }
        catch(Throwable t)
        {
            // A failing error report must not skip abort or the counter decrement.
            try
            {
                FMScreen.reportError(t, 1025);
            }
            catch(Throwable t2)
            {
                FM.print(t2.toString());
            }
            abort(1019);
		        FMScreen.counters[0x3]--;
            return;
        }
        // this point should never be reached
    }



    // the equivalent attribute index is given between parentheses
    private static final int TI_FRM = 0;
    private static final int TI_BODY = 1;

    /**
     * Order must match TI_FRM and TI_BODY. Any index above TI_BODY is treated as a parameter.
     */
    private static String[] tagNames = new String[]
        {
            "n",         // 0 (TI_FRM)
            "hie",       // 1 (TI_BODY)
            "cp",        // 2
        };

}
