package unnamed;

 /**
* The elementary building blocks for the HTML rendering infrastructure.
*/
public class TextItem
{
    public int top;
    public int left;

    public int shiftX;     // alignment and horizontal scroll within its row

    public int minShiftX;           // least shift: negative where the row is wider than the page
    public int height;       // space needed to render

    public int width;

    public TextItem next;
    public TextItem previous;

    public HtmlForm form;
    public Link link;
    public String text;     // displayed (and possibly underlined)
    private int flags;
    private int[] colors;

    public final boolean hasLink()
    {
        if(link != null)
            return true;
        return false;
    }

    public boolean hitTest(int keyCode, int gameAction)
    {
        return false;
    }

    public final boolean hasToggleLink()
    {
        if(link != null
            && link.isToggle())
            return true;
        return false;
    }

/**
* Constructs an item that is to display a "link"
*/
    public TextItem(HtmlForm form, String text, Link link, int flags, int[] colors)
    {
        this.form = form;
        this.link = link;

        if(link != null)
        {
            // Only the first item built for a link owns it. render draws the selection frame from
            // the owner alone, so a link spread over several items gets one frame.
            if(link.owner == null)
            {
                link.owner = this;
            }
        }

        this.text = text;
        this.flags = flags;
        this.colors = colors;

        // Without text, height also stays 0, and render skips the item.
        if(text == null)
        {
            width = 0;
            return;
        }

        // remember the height needed to render
        height = 2 + GraphicsUtil.fontHeight(flags);
        if(hasLink())
        {
            // One extra pixel leaves room for the underline.
            height++;
        }

        // measure the text width with the current font flags

        int measured = GraphicsUtil.stringWidth(text, flags);
        if (width < measured)
            width = measured;

        // reserve space for a check box
        if(hasToggleLink())
            width += HtmlForm.perLine - 2;
    }




/**
* Paints the text object into the given graphics object.
*/
    public final void render(Object g, int y)
    {
        if(width <= 0)
            return;

        int x = left + shiftX;

        Util.setColorIndex(g, 0);

        if(hasToggleLink())
        {
            paintText(g, x+HtmlForm.perLine-2, y, false);


            // The checked value is the link URL past its first three characters, so such a URL
            // needs at least three.
            GraphicsUtil.drawCheckbox(g, x, y + HtmlForm.perLine/4 - 2,
                (link.field == null ? -1 : link.field.kind) == 2,
                link.field != null && link.field.containsValue(link.url.substring(3)));
        }
        else
        {
            paintText(g, x, y, hasLink());
        }


        if(   hasLink()
            && (link.owner == this)
           )
        {
            Link l = link;

            int dx = shiftX;
            // Link bounds are in layout coordinates; dy moves them from the item's top to the
            // current paint position.
            int dy = y - top;

            if(l.selected)
            {
                // draw frame around the link; even if line may have several links,
                // the order does not matter because they will not overlap.

                Util.drawFrame(g,
                    l.top + dy - 2, l.bottom + dy - 2,
                    l.left + dx - 3, l.right + dx + 1);

                    // Painting a selected link also sets the footer to its hint.
                    HtmlForm.footerText = l.hint;
            }
        }
    }





/**
* Returns this item if it has a link and forward is set; otherwise the next
* item whose link is set and differs from this item's link, or null.
*/
    public final TextItem nextVisible(boolean forward)
    {
        if(forward && hasLink())
            return this;

        TextItem tgt = this;
        // Items sharing this link are skipped, so a link spanning several items counts once.
        while((tgt = tgt.next) != null
            && ((tgt.link == null)
                || (tgt.link == this.link)))
        {
        }
        return tgt;
    }



    public void setSelected(boolean b)
    {
    }

/**
* Paints the text string into graphics object;
* the "underlined" parm must be handled internally, because some HTML text may contain underscores
*/
        public void paintText(Object g, int x, int y, boolean underlined)
        {
            String ln;
            // Empty text returns before font or color is set.
            if(1 > (ln = text).length())
                return;

        GraphicsUtil.setFont(g, flags);

            if(null == colors)
            {
                Util.setColorIndex(g, 0);
            }
            else
            {
                Util.setColor(g, colors);
            }

            if(underlined)
            {
                // The underline uses the y value from before the flag 8 and 16 shifts below.
                int y1 = y + HtmlForm.perLine*3/4;
                GraphicsUtil.drawLine(g, x, y1, x + width - 1, y1);
            }

            // Flag 8 lowers by a quarter line and flag 16 raises by one; together they cancel.
            // With perLine 20, flag 8 adds 5, and with flag 4 as well, 7.
            if(0 < (flags & 8))
                y += HtmlForm.perLine/4;
            if(0 < (flags & 16))
                y -= HtmlForm.perLine/4;

            // lower by 2 pixels when flag 4 is set as well
            if(0 < (flags & 0x18))
            {
                if(0 < (flags & 4))
                    y += 2;
            }

            GraphicsUtil.drawText(g, ln, x, y);

        }



    public String toString()
    {
        return "A-"+Util.truncate(text, 20)+"-H="+link;
    }
}
