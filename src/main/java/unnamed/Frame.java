/*
 * Keeps a tree of display nodes, each with a doubly linked list of children, a lazily created
 * attribute table and an optional Document request that loads the node's content. Attribute writes
 * and reads go through assignAttr and getProperty, which use a leading prefix such as "p." or
 * "k[n]." to route a name to a related node, and a "ref" value creates or resets the request.
 * startFetch then launches an XmlLoader. Layout code in animateScroll and scrollBetween gives
 * nodes on-screen spans through CachedView objects and uses the static browser for drawing. Most
 * tree changes, such as adopting a child or reclaiming memory, run while holding the browser's
 * lock.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import survol.FM.FM;

public final class Frame implements ResultListener
{
    /**
     * Zero for a root; attachChild sets each child to its parent's depth plus one.
     */
    public int depth;

    public Frame parent;

    /**
     * Together with nextSibling this forms a doubly linked list whose ends are the parent's
     * firstChild and lastChild.
     */
    private Frame previousSibling;
    
    public Frame nextSibling;
    
    public Frame firstChild;
    
    private Frame lastChild;
    
    /**
     * Stays null until the first setAttr. A frame with no table counts as content in hasContent
     * but not in hasAttributes, which is how an empty placeholder child is recognised.
     */
    private Hashtable attributes;
    
    /**
     * Its state is below 1 before loading starts, is set to 1 by startFetch, and counts as
     * complete above 1.
     */
    public Document request;

    public CachedView view;
    
    public String imageUrl;
    
    /**
     * The order matters: resolveTarget switches on the index of the matching prefix.
     */
    private static String[] prefixes;
    
    /**
     * Names listed here are read only from the frame's own table and are never inherited from
     * ancestors.
     */
    private static String[] specialAttrs;
    
    /**
     * liveCount goes up in adoptChild and down in release(true).
     */
    public static int liveCount, minWidth;
    
    public static Browser browser; 

    
    static
    {
        prefixes = new String[] { 
            "next.", 
            "prev.", 
            "p.", 
            "eve.", 
            "k[", 
            "@." 
        };
        
        specialAttrs = new String[] { 
            "ref", 
            "act", 
            "img", 
            "cont", 
            "hint" 
        };
    }
    
    public Frame()
    {
        depth = 0;
        firstChild = lastChild = previousSibling = nextSibling = null;
    }
    
    /**
     * Returns false after making the node the only child when the list was empty. Returns true
     * when children already exist, in which case the caller must link the node into the list.
     */
    private boolean attachChild(Frame node)
    {
        node.parent = this;
        node.depth = depth + 1;
        if (firstChild != null)
        {
            return true;
        }
        lastChild = node;
        firstChild = node;
        return false;
    }

    /**
     * If the current first child is a placeholder with no attribute table and the newcomer has
     * content, the newcomer replaces it. It takes over the placeholder's successor, the current
     * page and the first grandchild. Otherwise the newcomer is appended at the tail.
     */
    public final void adoptChild(Frame child)
    {
        liveCount++;
        synchronized (browser)
        {
            if (attachChild(child))
            {
                if (!firstChild.hasAttributes() && child.hasContent())
                {
                    // the new child takes the place of the empty placeholder child
                    Frame next = firstChild.nextSibling;
                    child.nextSibling = next;
                    if (null != next)
                    {
                        next.previousSibling = child;
                    }
                    else
                    {
                        lastChild = child;
                    }
                    // Moves the current page onto the replacement so the browser does not keep
                    // pointing at the detached placeholder.
                    if (browser.getCurrentPage() == firstChild)
                    {
                        browser.setPage(child);
                    }
                    if (firstChild.view != null)
                    {
                        firstChild.view.complete();
                    }
                    // Only the placeholder's first grandchild is reparented, and it becomes both
                    // the first and the last child of the newcomer.
                    Frame grandChild;
                    if ((grandChild = firstChild.firstChild) != null)
                    {
                        grandChild.parent = child;
                        child.lastChild = grandChild;
                        child.firstChild = grandChild;
                    }
                    firstChild = child;
                }
                else
                {
                    child.previousSibling = lastChild;
                    lastChild.nextSibling = child;
                    lastChild = child;
                }
            }
        }
    }

    /**
     * Returns the number of children with content. When there are none, it adds a placeholder
     * child, which counts as content because it has no attribute table, and returns 1.
     */
    public final int addEmptyChild(boolean top)
    {
        int n;
        if ((n = countVisibleKids()) > 0)
        {
            return n;
        }
        
        Frame newFrame = new Frame();
        if (attachChild(newFrame))
        {
            // Code 400: reaching here means children exist but none has content, so the
            // placeholder is prepended ahead of them.
            Util.check(!firstChild.hasContent()
                    && lastChild != null, 400);
            newFrame.nextSibling = firstChild;
            firstChild.previousSibling = newFrame;
            firstChild = newFrame;
        }
        return 1;
    }
    
    /**
     * With node set, it first guarantees a content child through addEmptyChild, so the result is
     * never null; otherwise it returns the raw firstChild, which may be null.
     */
    private Frame firstVisibleChild(boolean node)
    {
        if (!node)
        {
            return firstChild;
        }
        addEmptyChild(true);
        return firstChild.findNext(false, true, true);
    }

    private Frame lastVisibleChild(boolean node)
    {
        if (!node)
        {
            return lastChild;
        }
        addEmptyChild(true);
        return lastChild.findPrev(false, true, true);
    }
    
    /**
     * Scans from this frame, or from its next sibling when advance is set, for the first sibling
     * that passes the filter. If none is found and climbing is allowed, it steps to the parent's
     * next sibling (climbing further as needed) and takes that frame's first child, repeating
     * until one is found. For example, from the last child of P it returns the first child of P's
     * next sibling Q. With visibleOnly, that step may create a placeholder under Q.
     */
    private Frame findNext(boolean advance, boolean noParents, boolean visibleOnly)
    {
        Frame node = this;
        if (advance)
        {
            node = nextSibling;
        }
        while (node != null)
        {
            if (!visibleOnly || node.hasContent())
            {
                return node;
            }
            node = node.nextSibling;
        }
    
        if (noParents || parent == null)
        {
            return null;
        }

        Frame p = parent;
        do
        {
            if (null == (p = p.findNext(true, false, visibleOnly)))
            {
                return null;
            }
        } while ((node = p.firstVisibleChild(visibleOnly)) == null);
        
        return node;
    }

    /**
     * Mirror of findNext that walks backwards and lands on the last child of the preceding cousin
     * frame.
     */
    private Frame findPrev(boolean advance, boolean noParents, boolean visibleOnly)
    {
        Frame node = this;
        if (advance)
        {
            node = previousSibling;
        }
        while (node != null)
        {
            if (!visibleOnly || node.hasContent())
            {
                return node;
            }
            node = node.previousSibling;
        }
    
        if (noParents || parent == null)
        {
            return null;
        }
    
        Frame p = parent;
        do
        {
            if (null == (p = p.findPrev( true, false, visibleOnly)))
            {
                return null;
            }
        } while ((node = p.lastVisibleChild( visibleOnly)) == null);
        return node;
    }
    
    public final Frame nextVisible()
    {
        return findNext(true, false, true);
    }
    
    public final Frame previousVisible()
    {
        return findPrev(true, false, true);
    }
    
    /**
     * Placeholder children count, because hasContent is true for frames without an attribute
     * table.
     */
    public final int countVisibleKids()
    {
        Frame node = firstChild;
        int count = 0;
        while (node != null)
        {
            if (node.hasContent())
            {
                count++;
            }
            node = node.nextSibling;
        }
        return count;
    }
    
    /**
     * The starting node itself is tested. With hasContentOnly it skips nodes without content, and
     * otherwise it skips nodes without an attribute table.
     */
    public static Frame findVisible(Frame node, boolean hasContentOnly)
    {
        while (node != null && (hasContentOnly && !node.hasContent()
            || !hasContentOnly && !node.hasAttributes()))
        {
            node = node.nextSibling;
        }
        return node;
    }
    
    private boolean hasAttributes()
    {
        if (attributes != null)
        {
            return true;
        }
        return false;
    }
    
    /**
     * False only when an attribute table exists and has no "l" entry.
     */
    public final boolean hasContent()
    {
        if (attributes != null && getAttr( "l") == null)
        {
            return false;
        }
        return true;
    }
    
    private boolean isLabeled()
    {
        if (getAttr("l") != null)
        {
            return true;
        }
        return false;
    }
    
    /**
     * A frame without a request is treated as already loaded.
     */
    private boolean isFetchComplete()
    {
        if (request == null || request.state > 1)
        {
            return true;
        }
        return false;
    }

    /**
     * Counts only siblings that pass the findVisible filter. For siblings A (labeled), B
     * (attributes, no label), then this frame: the result is 1 with hasContentOnly and 2 without.
     * Returns 0 for a root, or when this frame itself is filtered out.
     */
    public final int indexAmongSiblings(boolean hasContentOnly)
    {
        if (parent == null)
        {
            return 0;
        }
        
        int index = 0;
        Frame node = findVisible(parent.firstChild, hasContentOnly);
        while (node != null && node != this)
        {
            node = findVisible(node.nextSibling, hasContentOnly);
            index++;
        }

        if (node == null)
        {
            return 0;
        }
        return index;
    }
    
    /**
     * Returns -1 while the request is still loading and -2 when no match is found. Only children
     * that have both an attribute table and a label are counted toward the index.
     */
    public final int indexOfLabel(String query)
    {
        if (!isFetchComplete())
        {
            return -1;
        }
        
        int index = 0;
        Frame child = firstChild;
        while (child != null)
        {
            if (child.hasAttributes() && child.hasContent())
            {
                if (child.labelOrEmpty().equals(query))
                {
                    return index;
                }
                index++;
            }
            child = child.nextSibling;
        }
        return -2;
    }

    /**
     * Creates the view on first layout or brings the existing one to the front of its queue, then
     * starts loading with the given priority.
     */
    private void placeView(int startPos, int endPos, int centerX, boolean highlighted, int priority)
    {
        if (view == null)
        {
            view = new CachedView(this);
        }
        else
        {
            view.moveToFront();
        }
        view.setPosition(startPos, endPos, centerX, highlighted);
        startFetch(priority);
    }

    public final boolean hasActionAttr()
    {
        if (getAttr( "act") != null)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Finds the Document owning this frame while holding the browser lock and asks it to free
     * memory.
     */
    public final void reclaimMemory(int minFreeKb)
    {
        Document owner;
        synchronized (browser)
        {
            if ((owner = Document.findOwner(this)) != null)
            {
                owner.reclaim(null, minFreeKb);
            }
        }
    }
    
    public final void onResult(String result)
    {
        FMScreen.executeCommands(result);
    }
    
    /**
     * A null value fails check 411 and is ignored, and dotted names are never stored locally. An
     * empty value removes the key but keeps the table, so hasAttributes stays true.
     */
    public final void setAttr(String name, String value)
    {
        if (!Util.check(value != null, 411))
        {
            return;
        }
        if (-1 < name.indexOf("."))
        {
            return;
        }
        if (attributes == null)
        {
            attributes = new Hashtable(1);
        }
        if (value.length() == 0)
        {
            attributes.remove(name);
            return;
        }
        // on the root page, insert the suffix between host and path of URLs without a port
        if (this == Browser.rootPage && null != SettingsParser.hostSuffix)
        {
            int i = 3 + value.indexOf("://");
            int slash;
            if (3 < i && 0 > value.indexOf(":", i) && 0 < (slash = value.indexOf("/", i)))
            {
                value = value.substring(0, slash) + SettingsParser.hostSuffix + value.substring(slash);
            }
        }
        attributes.put(name, value);
    }
    
    /**
     * "onload" is scheduled as an event and not stored. Prefixed names are forwarded to the target
     * with the first segment removed, so "p.p.x" climbs two levels through recursion.
     */
    public final String assignAttr(String name, String value)
    {
        if ("onload".equals(name))
        {
            new ScheduledEvent(this, 33, value);
            return value;
        }

        Frame target = resolveTarget(name, false);
        if (target != null)
        {
            if (attributes != null)
            {
                attributes.remove(name);
            }
            String key = lastSegment(name);
            // On the root page, "uid" also becomes the extra query for data requests. "uid" and
            // keys starting with '*' or '_' are persisted through FM.putSetting.
            if (target == Browser.rootPage)
            {
                char prefix = key.charAt(0);
                if (key.equals("uid"))
                {
                    DataSource.extraQuery = "uid=" + value;
                    FM.putSetting(key, value);
                }
                else if (prefix == '*' ||
                         prefix == '_')
                {
                    FM.putSetting(key, value);
                }
            }
            return target.assignAttr(key, value);
        }
        
        // Dotted names without a known prefix are dropped.
        if (-1 < name.indexOf("."))
        {
            return value;
        }
        else if (name.equals("l") || name.equals("img"))
        {
            // Discards the cached view so it is rebuilt with the new label or image.
            if (view != null)
            {
                view.complete();
                view = null;
            }
            
            if (name.equals("img"))
            {
                imageUrl = resolveUrl(value);
            }
        }
        else if (name.equals("ref"))
        {
            boolean hadRequestBeforeUpdate = request != null;
            if (this == Browser.rootPage)
            {
                browser.reset();
            }

            // numeric period from an "rPER=" parameter, else from a trailing '^' suffix
            int i, j, k = 0;
            // The period comes from an "rPER=N" parameter that is not at index 0; otherwise it
            // comes from a trailing "^N", which is stripped and multiplied by 33. "a?rPER=5" gives
            // k = 5 and then 170. "page^2" gives 66, then 2244, with value "page".
            if (0 >= (i = value.indexOf("rPER=")) ||
                0 >= (j = (value + '&').indexOf('&', i)) ||
                0 >= (k = Util.parseInt(value, i + 5, j)))
            {
                if (0 < (i = value.lastIndexOf('^'))
                    && 0 < (k = Util.parseInt(value, i + 1, value.length()) * 33))
                {
                    value = value.substring(0, i);
                }
            }
            if (k > 0)
            {
                k *= 34;
            }

            String base;
            // An empty ref creates no request, and the final setAttr then removes "ref".
            if (value.length() > 0)
            {
                if (request != null)
                {
                    request.reset(value, k);
                }
                else
                {
                    request = new Document(this, value, k);
                }
                
                value = Util.trimAfterMarker(value);
                
                // For a relative reference, the directory part chosen by Util.parentSlash is
                // resolved against the parent's codebase. The result is stored as this frame's
                // codebase so that children resolve relative URLs against it.
                if ((base = baseOf(value)) == null)
                {
                    int marker = Util.parentSlash(value, 1);
                    
                    base = -1 < marker ? value.substring(0, marker + 1) : null;
                    
                    if (base != null)
                    {
                        base = Util.resolveRelative(
                            getPropertyOrEmpty("p.codebase"), base);
                    }
                }
                
                if (base != null)
                {
                    setAttr( "codebase", base);
                }
            }
            // Loads at once when an existing request was re-pointed or for the top three depths.
            // Deeper frames wait until placeView requests them.
            if (hadRequestBeforeUpdate || depth < 3)
            {
                startFetch(0);
            }
        }
        
        setAttr(name, value);
        return value;
    }

    /**
     * A prefix matches only at position 0. forRead relaxes the "eve." rule: reads always reach the
     * root page, but writes need a codebase starting with "fm:" or "fake:". "next." and "prev."
     * stay among siblings without content filtering.
     */
    private Frame resolveTarget(String text, boolean forRead)
    {
        int i;
        for (i = 0; i < prefixes.length; i++)
        {
            if (0 == Util.indexOfFrom(text, prefixes[i], 0))
            {
                break;
            }
        }
        
        if (i == prefixes.length)
        {
            return null;
        }
        
        int n;
        Frame node;

        int bracket = Util.indexOfFrom(text, "].", 0);
        switch (i)
        {
        case 0:     // "next."
            return findNext(true, true, false);
        case 1:     // "prev."
            return findPrev( true, true, false);
        case 2:     // "p."
            return parent;
        case 3:     // "eve."
            if (!forRead)
            {
                String codebase = getProperty("codebase");
                if (codebase == null || !codebase.startsWith("fm:") && !codebase.startsWith("fake:"))
                {
                    return null;
                }
            }
            return Browser.rootPage;
        case 4:     // "k["
            startFetch(0);
            // "k[2].l" parses 2 between index 2 and the "]." and returns the third child that has
            // an attribute table, starting its fetch. Until the request has loaded, the result is
            // null and the request is registered with TemplateScreen.
            if (bracket >= 0 && -1 < (n = Util.parseInt(text, 2, bracket)))
            {
                if (isFetchComplete())
                {
                    node = firstChild;
                    while (node != null)
                    {
                        if (node.hasAttributes() && n-- == 0)
                        {
                            node.startFetch( 1);
                            return node;
                        }
                        node = node.nextSibling;
                    }
                }
                TemplateScreen.setListener( request);
            }
            break;
        case 5:     // "@."
            return browser.getCurrentPage();
        }   
        
        return null;
    }

    /**
     * Expands any template in the text before assigning it. Null text is logged with code 411 and
     * yields null.
     */
    public final String setProperty(String attr, String templateText)
    {
        String result = null;
 
        if (templateText != null)
        {
            result = assignAttr( attr, expandTemplate(templateText));
        }
        else
        {
            Util.debugPrint(411, attr);
        }

        return result;
    }
    
    /**
     * Prefixed names go to their target. "f", "i", "l" and "nkids" are computed, not stored. Names
     * beginning with '-' or listed in specialAttrs are read locally, and a leading '.' reads the
     * local name without the dot. Any other name is inherited, with the nearest ancestor holding
     * it winning.
     */
    public final String getProperty(String attr)
    {
        String value;
        if (attr.equals("referr"))
        {
            return request == null ? null : request.message;
        }

        Frame target;
        if ((target = resolveTarget(attr, true)) != null)
        {
            return target.getProperty(lastSegment(attr));
        }
        
        // A leading dot is excluded here by the 0 < test so the '.' case below can handle it.
        if (0 < attr.indexOf("."))
        {
            return null;
        }
        char initial;
        int attrLen = attr.length();
        switch (initial = attr.charAt(0))
        {
            case 'f':
                if (attrLen == 1)
                {
                    return getPath();
                }
                break;
            
            case 'i':
                if (attrLen == 1)
                {
                    int i;
                    synchronized (browser)
                    {
                        i = indexAmongSiblings(false);
                    }
                    return String.valueOf(i);
                }
                break;
                
            case 'l':
                if (attrLen == 1)
                {
                    return labelOrEmpty();
                }
                break;
            
            case 'n':
                if (attr.equals("nkids"))
                {
                    startFetch(0);
                    // Stays -1 while loading; otherwise counts the children that have an attribute
                    // table.
                    int n = -1;
                    if (isFetchComplete())
                    {
                        n++;
                        Frame child = firstChild;
                        while (child != null)
                        {
                            if (child.hasAttributes())
                            {
                                n++;
                            }
                            child = child.nextSibling;
                        }
                    }
                    return String.valueOf(n);
                }
                break;
            default:
                break;
        }
        
        if (initial == '-' || -1 < Util.indexOfInArray( specialAttrs, attr))
        {
            return getAttr(attr);
        }
        else if (initial == '.')
        {
            return getAttr(attr.substring(1));
        }
        
        Frame current = this;
        while (current != null)
        {
            if ((value = current.getAttr( attr)) != null)
            {
                return value;
            }
            current = current.parent;
        }

        return null;
    }
    
    public final String getAttr(String key)
    {
        if (attributes == null)
        {
            return null;
        }
        return (String) attributes.get(key);
    }
    
    /**
     * Returns null for text without a colon, meaning relative. Otherwise, with any query removed,
     * it returns the text up to and including the slash reported by Util.lastIndexOfChar, or up to
     * the colon when none is reported.
     */
    private static String baseOf(String text)
    {
        int len = text.indexOf("?");
        if (-1 < len)
        {
            text = text.substring(0, len);
        }
        int sep;
        if ((sep = text.indexOf(":")) < 0)
        {
            return null;
        }

        if ((len = Util.lastIndexOfChar(text, '/')) < 0)
        {
            len = sep;
        }
        return text.substring(0, len + 1);
    }

    /**
     * The codebase read through "p." is inherited upward from the parent, so the nearest
     * ancestor's codebase is used.
     */
    public final String resolveUrl(String text)
    {
        if (null != baseOf(text))
        {
            return text;
        }

        String codebase = getPropertyOrEmpty("p.codebase");
        return Util.resolveRelative(codebase, text);
    }

    public final String getAction()
    {
        return getAttr("act");
    }

    /**
     * Drops everything through the first dot, so "p.p.bgcolor" becomes "p.bgcolor".
     */
    private static String lastSegment(String text)
    {
        int i = 1 + Util.indexOfFrom(text, ".", 0);
        return text.substring(i, text.length());
    }
    
    private String labelOrEmpty()
    {
        String label = getAttr("l");
        if (label != null)
        {
            return label;
        }
        return "";
    }
    
    public final String getLabel()
    {
        return getAttr("l");
    }
    
    /**
     * Applies only entries whose value does or does not contain "{=", as chosen by
     * resolveTemplatesOnly, and reports whether any entry was skipped.
     */
    private boolean applyAttributes(Hashtable table, boolean resolveTemplatesOnly)
    {
        boolean hasTemplateVariant = false;
        Enumeration keyEnum = table.keys();
        while (keyEnum.hasMoreElements())
        {
            String key = (String) keyEnum.nextElement();
            String value = (String) table.get(key);
            if (-1 < value.indexOf("{=") == resolveTemplatesOnly)
            {
                setProperty(key, value);
            }
            else
            {
                hasTemplateVariant = true;
            }
        }
        return hasTemplateVariant;
    }

    /**
     * Plain values are applied first so templates applied in the second pass can refer to them.
     * The second pass runs only when a template was skipped.
     */
    public final void setAttributes(Hashtable table)
    {
        if (table != null && applyAttributes(table, false))
        {
            applyAttributes(table, true);
        }
    }

    /**
     * Positions are in thousandths of a screen unit. m counts the levels up to the nearest labeled
     * frame. Unlabeled frames get a span from minWidth / 625, computed as integer division first;
     * labeled frames get one from computeDelay with at least 1 kid. relPos 0..1000 places basePos
     * within the span: basePos 10000, relPos 500 and delta 4000 give a span of 8000 to 12000.
     */
    public final void animateScroll(int basePos, int relPos)
    {
        int kids = countVisibleKids();
        int m = 0;
        Frame origin;
        for (origin = this; origin != null && !origin.isLabeled(); origin = origin.parent)
        {
            m++;
        }
        
        int bias, delta;
        if (m > 0)
        {
            delta = minWidth / 625 * (m * 1000 + browser.subPosition);
        }
        else 
        {
            delta = browser.computeDelay(kids < 2 ? 1 : kids);
        }
        
        int startPos = basePos - relPos * delta / 1000;
        int endPos = startPos + delta;
        
        bias = scrollDelta(startPos, endPos);
        browser.drawScrollbar(startPos, endPos,
                         request != null 
                            && request.state <= 1, getBgColor());
        
        // Children are laid out from the unclamped start, while this frame's own view is clamped
        // to -1 and scrollLimit.
        int spawnPos = startPos;
        if (startPos < -1)
        {
            startPos = -1;
        }
        if (endPos > browser.scrollLimit)
        {
            endPos = browser.scrollLimit;
        }
        placeView(startPos, endPos, browser.centerMarker,
                       (relPos != 0) && (relPos != 1000) && hasActionAttr(), bias / 200);
        
        if (isLabeled() && kids > 0)
        {
            // m is reused as the width of each child's slot. Child views are placed only when the
            // left marker is set and a slot is at least minWidth wide.
            m = delta / kids;
            boolean spawnChildren = browser.leftMarker >= 0 && m >= minWidth;
    
            int slot;
            Frame child;
            if ((child = firstChild).isLabeled())
            {
                // The child pointer advances only when panels are drawn, that is for slots wider
                // than 2000. Layout stops after all kids or once a slot starts below
                // browser.height.
                boolean drawPanels = m > 2000;
                slot = 0;
                while (slot < kids && spawnPos / 1000 < browser.height)
                {
                    int slotEnd = spawnPos + m;
                    if (drawPanels)
                    {
                        browser.drawSide(spawnPos, slotEnd, 
                            m > 10000 && null != child.getAttr( "bgcolor") 
                                                        ? getBgColor() : null);
                        if (spawnChildren && slotEnd > minWidth && 
                            spawnPos < browser.scrollLimit - minWidth)
                        {
                            child.placeView( spawnPos, slotEnd,
                                browser.leftMarker, false, bias / 100);
                        }
                        child = child.nextSibling;
                    }
                    slot++;
                    spawnPos = slotEnd;
                }
            }
        }
        
        if (!isLabeled())
        {
            return;
        }
        
        // For depth 2, bias 10 and children present: 2000 - (50 - 900) = 2850.
        browser.setLimit(depth * 1000 - (bias * 5 - (kids > 0 ? 900 : 100)));
    }

    /**
     * Text without "{=" is returned unchanged; otherwise the expanded text is read from the
     * TemplateScreen's name.
     */
    public final String expandTemplate(String srcText)
    {
        Util.check(srcText != null, 422);
        if (0 > srcText.indexOf("{="))
        {
            return srcText;
        }
        return new TemplateScreen(srcText, this).name;
    }
    
    /**
     * Uses the own or inherited "fgcolor", falling back to palette entry 0; getBgColor falls back
     * to entry 3.
     */
    public final int[] getFgColor()
    {
        int[] colorValue;
        if ((colorValue = Util.parseColor(getProperty("fgcolor"))) != null)
        {
            return colorValue;
        }
        return Util.palette[0];
    }
    
    public final int[] getBgColor()
    {
        int[] colorValue;
        if ((colorValue = Util.parseColor(getProperty("bgcolor"))) != null)
        {
            return colorValue;
        }
        return Util.palette[3];
    }
    
    /**
     * Writes one dot per ancestor and then the label as cut by Util.truncate to 10.
     */
    public final String toString()
    {
        String trail = "[";
        Frame current = parent;
        while (current != null)
        {
            trail = trail + ".";
            current = current.parent;
        }
        trail = trail + Util.truncate(getAttr("l"), 10) + "]";
        return trail;
    }

    /**
     * Setting state to 1 before the loader starts prevents repeated calls from starting a second
     * load. When FMScreen.hasSpace refuses, the state stays below 1 so a later call retries. The
     * URL is resolved against the codebase at fetch time.
     */
    private void startFetch(int priority)
    {
        if (request == null || request.state >= 1)
        {
            return;
        }
        
        String url = resolveUrl( request.url);
        
        if (FMScreen.hasSpace( priority))
        {
            request.state = 1;
            new XmlLoader(this, url, priority).start();
        }
    }

    /**
     * Releases every child recursively, except a leading placeholder without attributes, and then
     * clears the child list. With propagate set, it also unlinks the request from its owner
     * Document's singly linked child list and clears this frame's view, image, attributes and
     * count. Returns whether a request existed.
     */
    public final boolean release(boolean propagate)
    {
        boolean hadRequest = request != null;

        Frame child = firstChild;
        while (child != null)
        {
            Frame sibling = child.nextSibling;
            if (child != firstChild || child.hasAttributes())
            {
                if (sibling != null)
                {
                    sibling.previousSibling = null;
                    child.nextSibling = null;
                    child.previousSibling = null;
                }
                child.release(true);
            }
            child = sibling;
        }

        lastChild = firstChild = null;

        if (hadRequest && propagate)
        {
            Document ancestor, doc;
            Util.check((ancestor = Document.findOwner((doc = request).page)) != null, 416);
            if (ancestor.child != doc)
            {
                Document deputy = ancestor.child;
                while (deputy != null && deputy.sibling != doc)
                {
                    deputy = deputy.sibling;
                }
                if (deputy != null)
                {
                    deputy.sibling = doc.sibling;
                }
            }
            else
            {
                ancestor.child = doc.sibling;
            }
            doc.sibling = null;
            doc.page = null;
            doc.url = null;
            request = null;
        }
        
        if (propagate)
        {
            if (browser.getCurrentPage() == this)
            {
                // Rounds down to a multiple of 1000 and then subtracts 1: 5678 becomes 4999.
                browser.adjustPosition(browser.lastPosition / 1000 * 1000 - 1);
            }
            if (view != null)
            {
                view.complete();
                view = null;
            }
            imageUrl = null;
            attributes = null;
            --liveCount;
        }
        
        return hadRequest;
    }

    /**
     * Built from the root down with a backslash before each label. A root "R" with child "A" gives
     * "\R\A".
     */
    public final String getPath()
    {
        StringBuffer sb = new StringBuffer(150);
        if (parent != null)
        {
            sb.append(parent.getPath());
        }
        sb.append("\\").append(labelOrEmpty());
        return sb.toString();
    }

    public final String getPropertyOrEmpty(String attr)
    {
        String value;
        if ((value = getProperty(attr)) == null)
        {
            return "";
        }
        return value;
    }

    /**
     * True only for a non-null, non-empty value.
     */
    public final boolean hasProperty(String attr)
    {
        String value;
        if ((value = getProperty(attr)) != null && value.length() > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * level is half the screen height in thousandths. The result is the span's distance from that
     * line per 1000 of level, and 0 when the span covers it. With height 100, level is 50000, so a
     * start of 60000 gives 10000 / 50 = 200.
     */
    private static int scrollDelta(int startPos, int endPos)
    {
        int delta = 0;
        int level = browser.height * 500;
        if (startPos > level)
        {
            delta = startPos - level;
        }   
        else if (endPos < level)
        {
            delta = level - endPos;
        } 
        
        return delta / (level / 1000);
    }
    
    /**
     * Missing ends default to the first and last content children, which may create a placeholder.
     * The span runs from the first view's start to the last view's end, or from 0 to scrollLimit
     * when a view is missing.
     */
    public final void scrollBetween(Frame first, Frame last)
    {
        if (first == null)
        {
            first = firstVisibleChild(true).findNext( false, true, true);
        }
        if (last == null)
        {
            last = lastVisibleChild(true).findPrev( false, true, true);
        }
        
        if (!Util.check(first != null && last != null, 417))
        {
            return;
        }
        
        int startPos = 0;
        if (first.view != null)
        {
            startPos = first.view.startPos;
        }
        int endPos = browser.scrollLimit;
        if (last.view != null)
        {
            endPos = last.view.endPos;
        }
        
        if (!Util.check(startPos < endPos, 418))
        {
            return;
        }
        
        browser.drawPanel(startPos, endPos, 
                         firstVisibleChild(true).isLabeled(),
                         getBgColor());
        if (isLabeled())
        {
            if (browser.rightMarker > 0)
            {
                Util.check(startPos >= -1000 && endPos <= browser.scrollLimit, 401);
                int i = endPos - startPos;
                if (i >= minWidth)
                {
                    int bias = scrollDelta(startPos, endPos);
                    placeView(startPos, endPos, browser.rightMarker, 
                        false, bias / 400);
                }
            }
        }
        else
        {
            // An unlabeled frame instead starts the fetch of its nearest labeled ancestor.
            Frame c = this;
            while ((c = c.parent) != null && !c.isLabeled()) {}
            if (c != null)
            {
                c.startFetch( 0);
            }
        }
    }
}
