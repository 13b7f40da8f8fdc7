package unnamed;

 /**
* The elementary building blocks for the HTML rendering infrastructure.
*/
public class TextItem
{
    public int originX;
    public int originY;

    public int offsetY;     // redundancy for placement

    public int gapX;           // leftover in current line
    public int minWidth;       // space needed to render

    public int textWidth;

    public TextItem next;
    public TextItem previous;

    public HtmlForm style;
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

    public boolean hitTest(int x, int y)
    {
        return false;
    }

    public final boolean hasActiveLink()
    {
        if(link != null
            && link.isTitleLink())
            return true;
        return false;
    }

/**
* Constructs an item that is to display a "link"
*/
    public TextItem(HtmlForm style, String text, Link link, int flags, int[] colors)
    {
        this.style = style;
        this.link = link;

        if(link != null)
        {
            if(link.owner == null)
            {
                link.owner = this;
            }
        }

        this.text = text;
        this.flags = flags;
        this.colors = colors;

        if(text == null)
        {
            textWidth = 0;
            return;
        }

        // remember the height needed to render
        minWidth = 2 + GraphicsUtil.fontHeight(flags);
        if(hasLink())
        {
            minWidth++;
        }

        // measure the text width with the current font flags

        int ox1 = 0;
        int width = GraphicsUtil.stringWidth(text, flags)
            + ox1;
        if (textWidth < width)
            textWidth = width;

        // reserve space for a check box
        if(hasActiveLink())
            textWidth += HtmlForm.perLine - 2;
    }




/**
* Paints the text object into the given graphics object.
*/
    public final void render(Object g, int x1)
    {
        if(textWidth <= 0)
            return;

        int x = x1;
        int y = originY + offsetY;

        Util.setColorIndex(g, 0);

        if(hasActiveLink())
        {
            paintText(g, y+HtmlForm.perLine-2, x, false);


            GraphicsUtil.drawCheckbox(g, y, x + HtmlForm.perLine/4 - 2,
                (link.link == null ? -1 : link.link.kind) == 2,
                link.link != null && link.link.containsValue(link.url.substring(3)));
        }
        else
        {
            paintText(g, y, x, hasLink());
        }


        if(   hasLink()
            && (link.owner == this)
           )
        {
            Link l = link;

            int dy = offsetY;
            int dx = x1 - originX;

            if(l.selected)
            {
                // draw frame around the link; even if line may have several links,
                // the order does not matter because they will not overlap.

                Util.drawFrame(g,
                    l.minX + dx - 2, l.maxX + dx - 2,
                    l.minY + dy - 3, l.maxY + dy + 1);

                    HtmlForm.footerText = l.title;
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
                int y1 = y + HtmlForm.perLine*3/4;
                GraphicsUtil.drawLine(g, x, y1, x + textWidth - 1, y1);
            }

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
