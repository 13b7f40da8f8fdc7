/*
 * Lays out and draws a scrollable page built from a small HTML-like markup. The constructor walks
 * the parser's tokens and turns text, images, inputs and options into a doubly linked list of
 * positioned items, grouping clickable items under links and collecting form fields as it goes.
 * Layout flows left to right in rows that start after a 4-pixel margin, wrapping text and shifting
 * finished rows for centre or right alignment. Selection is an index into the sequence of link
 * items, and submit turns the selected link plus the gathered fields into an expanded URL and a
 * FORM variable. Screen metrics are statics shared by every form and are set through resize.
 */
package unnamed;

import survol.FM.FM;

public final class HtmlForm extends BaseCanvas {
  /**
   * Vertical pitch of one text line in pixels; most vertical spacing in the layout is a multiple
   * or fraction of it.
   */
  public static int perLine;
  /**
   * Usable row width: the canvas width less a 4-pixel margin on each side.
   */
  private static int innerWidth;
  public static int canvasWidth;
  public static int canvasHeight;
  public static int bodyHeight;
  public static int headerHeight;
  /**
   * The last title and style strings seen, so setHeader rebuilds the graphic or colours only when
   * they change.
   */
  private static String titleKey = "";
  private static String styleKey = "";
  private static int[] styleColors = Util.palette[6];
  private static int titleX;
  private static int titleY;
  private static CachedLoader titleGraphic;
  public static String footerText;
  private TextItem firstItem;
  private TextItem lastItem;
  /**
   * Row alignment in use: 0 keeps rows left, 1 moves them right by all spare width, 2 moves them
   * by half of it (centre).
   */
  private int flexCount;
  /**
   * Top of the row being filled; after construction it also marks the total content height.
   */
  private int rowY;
  /**
   * Top of the next row, raised by every item taller than the current row allows.
   */
  private int nextY;
  /**
   * Horizontal cursor of the current row; a value of 4 means the row is empty, since the margin is
   * counted in.
   */
  public int rowWidth;
  private TemplateScreen listener;
  /**
   * Position of the selected link among the items walked by findLink, not an index into the full
   * item list.
   */
  public int selectedIndex;
  public int scrollOffset;
  private int maxScroll;
  /**
   * Step size for scroll, which grows on repeated page scrolls and resets on line scrolls.
   */
  private static int lineHeight;
  /**
   * Estimated number of characters that fit across the canvas, used to cap each fitText call.
   */
  private static int wrapWidth;
  /**
   * Head of a chain of fields linked through parent, newest first.
   */
  public FormField formFields;
  private int[] bgColor;
  private int[] textColor;
  /**
   * Bit set: 1 bold, 2 italic, 4 big, 8 sub, 16 sup, matching the cases in the constructor.
   */
  private int textStyle;
  private String pendingText;
  private Link currentLink;
  /**
   * True once the current link already has a visible item (an image, or text fully flushed), so
   * flushItem adds no placeholder.
   */
  private boolean imageLoaded;
  private int groupId;
  private int groupCounter;
  /**
   * A tag's position in this array is its id in the constructor's switch; reordering it changes
   * which case each tag reaches.
   */
  private static String[] tagNames = {
  "p", "br", "b", "i", "a", "input", "img", "big", "sub", "sup", 
  "center", "right", "middle", "bottom", "select", "option", "font", "form", "hr"};

  /**
   * Layout code reads these statics, so they need setting here before a form is built. wrapWidth
   * divides four times the width by the pixel width of a 4-letter sample: for w=240 and a 24-pixel
   * sample it is 960/24 = 40 characters.
   */
  public static void resize(int w, int h) {
    perLine = 2 + GraphicsUtil.fontHeight(0);
    if (w >= 150) ++perLine;
    FM.print("PERLINE=" + perLine);
    lineHeight = perLine;
    Frame.minWidth = perLine * 1250 + h * 10;
    wrapWidth = (w << 2) / GraphicsUtil.stringWidth("hurl", 0);
    canvasWidth = w;
    innerWidth = w - 4;
    // A header that is present is kept at least one text line, less 2 pixels, tall.
    if (headerHeight > 0 && headerHeight < perLine - 2)
      headerHeight = perLine -2;
    canvasHeight = h;
    bodyHeight = h - headerHeight;
  }

  public static void setHeader(String title, String style) {
    // With no header band there is nothing to draw, so the cached title and style are left alone.
    if (headerHeight < 1) return;

    if (!title.equals(titleKey)) {
      titleKey = title;
      if (title.length() == 0)
        titleGraphic = null;
      else {
        titleGraphic = CachedLoader.obtain(title, true);
        // Centres the title graphic inside the header band.
        titleX = (canvasWidth - titleGraphic.dimensions[0]) / 2;
        titleY = (headerHeight - titleGraphic.dimensions[1]) / 2;
      }
    }

    if (!style.equals(styleKey)) {
      styleKey = style;
      if (style.length() == 0) {
        styleColors = Util.palette[6];
        return;
      }
      // A fresh array is allocated so the shared palette entry assigned above is never written
      // into.
      Util.splitBytes(Util.parseIntDefault(style), styleColors = new int[3]);
    }
  }

  public static void paintHeader(Object g) {
    if (headerHeight > 0) {
      Util.setColor(g, styleColors);
      GraphicsUtil.fillRect(g, 0, 0, HtmlForm.canvasWidth, HtmlForm.headerHeight);
      // footerText wins over the title graphic; drawContent resets it to null on each paint.
      if (footerText != null) {
        GraphicsUtil.setFont(g, 0);
        Util.setContrastColor(g, 6);
        GraphicsUtil.drawTextCentered(g, footerText, HtmlForm.canvasWidth / 2, 1);
      }
      else if (titleGraphic != null) {
        GraphicsUtil.drawImage(g, titleGraphic.getResult(), titleX, titleY);
      }
    }
  }

  public HtmlForm() {
    this.nextY = perLine;
    this.rowWidth = 4;
    this.scrollOffset = 0;
    rowY = headerHeight + 4;
  }

  /**
   * Closes the current row, unless it is empty and force is false. Each item whose top equals rowY
   * is walked back from the list end and given the alignment shift. minShiftX records how far the
   * row overflows (0 if it fits), which scroll uses as the horizontal limit. Example: innerWidth
   * 236, rowWidth 136, centre alignment gives shift 50 and minShiftX 0.
   */
  private void finishRow(boolean force) {
    if (force || rowWidth > 4) {
      int shift = 0;
      int leftover = innerWidth - rowWidth;
      if (flexCount > 0) shift = leftover / flexCount;
      if (leftover > 0) leftover = 0;
      TextItem tmp;
      for (TextItem ti = lastItem; ti != null && ti.top == rowY; ti = tmp) {
        tmp = ti.previous;
        ti.shiftX = shift;
        ti.minShiftX = leftover;
      } 
      rowY = nextY;
      // The next row starts half a line below the new row top until an added item raises it.
      nextY += perLine / 2;
      rowWidth = 4;
    }
  }

  public final void addItem(TextItem item, boolean wrap) {
    // Link items get 2 pixels of padding on each side; the trailing 2 are added after placement.
    if (item.link != null) rowWidth += 2;

    if (wrap && rowWidth + item.width > innerWidth)
      finishRow(false);

    if (firstItem == null) {
      firstItem = lastItem = item;
    }
    else {
      lastItem.next = item;
      item.previous = lastItem;
      lastItem = item;
    }
    item.top = rowY;
    item.left = rowWidth;
    rowWidth += item.width;

    if (nextY < rowY + item.height)
      nextY = rowY + item.height;

    // Grows the link's bounding box to enclose this item, so a link spread over several items or
    // rows gets one rectangle for scrolling into view.
    if (item.link != null) {
      Link l = item.link;
      int b = item.left;
      if (l.left > b) l.left = b;
      b = item.top;
      if (l.top > b) l.top = b;
      b = item.left + item.width;
      if (l.right < b) l.right = b;
      b = item.top + item.height;
      if (l.bottom < b) l.bottom = b;
      rowWidth += 2;
    }
  }

  /**
   * Ends the current row, then moves every item already placed down by the free space divided by
   * b: 2 for "middle", 1 for "bottom". With canvasHeight 320 and rowY 200, middle moves everything
   * by 58 pixels.
   */
  private void alignRows(int b) {
    finishRow(false);
    int delta = (canvasHeight - 4 - rowY) / b;
    for (TextItem item = firstItem; item != null; item = item.next)
      item.top += delta;
    rowY += delta;
    nextY += delta;
  }

  private TextItem findFirstLinkItem() {
    TextItem item = firstItem;
    if (item != null) item = item.nextVisible(true);
    return item;
  }

  /**
   * Steps pos times through the link items from the first one; returns null when fewer than pos+1
   * link items exist.
   */
  private Link findLink(int pos) {
    TextItem item = findFirstLinkItem();
    for (; item != null; item = item.nextVisible(false))
      if (pos-- == 0) break;
    if (item == null) return null;
    return item.link;
  }

  public final Link getSelected() {
    return findLink(selectedIndex);
  }

  /**
   * Returns -1 when the link is fully in view or both its edges lie outside it, 1 when only one
   * edge is outside and force is false, and 0 after a forced scroll. The forced scroll aligns the
   * link's bottom with the view bottom: bottom 400, offset 0, height 320 scrolls to 80.
   */
  public final int scrollToLink(Link link, boolean force) {
    int y = link.top - this.scrollOffset;
    boolean above = y >= -1;
    int delta = link.bottom - this.scrollOffset - HtmlForm.canvasHeight;
    boolean below = delta <= 1;
    if (above && below) return -1;
    if (!above && !below) return -1;
    if (!force) return 1;
    this.scrollOffset += delta;
    // The number passed to check is an identifier for the failed condition, not part of the range
    // test.
    Util.check(this.scrollOffset >= 0 && this.scrollOffset <= this.maxScroll, 1456);
    repaint();
    return 0;
  }

  public final boolean select(int pos, boolean force) {
    Link h = findLink(pos);
    if (null == h) return false;
    // A result of 1 means the link is only partly visible; with force set the selection is then
    // refused.
    int sr = scrollToLink(h, false);
    if (0 < sr) {
      if (force) return false;
    }
    // The old link is deselected before selectedIndex changes, because getSelected reads that
    // index.
    getSelected().setSelected(false);
    h.setSelected(true);
    selectedIndex = pos;
    if (listener != null)
      listener.setFirstArg(pos);
    repaint();
    return true;
  }

  public final void clearItems() {
    // Unhooks each item from this form and from its successor while walking the list.
    for (TextItem item = firstItem; item != null; ) {
      TextItem tmp = item.next;
      item.form = null;
      item.next = null;
      item = tmp;
    }
    firstItem = null;
  }

  public final void drawContent(Object g) {
    if (this.bgColor == null)
      Util.setColorIndex(g, 3);
    else
      Util.setColor(g, this.bgColor);
    GraphicsUtil.fillRect(g, 0, headerHeight, canvasWidth, canvasHeight - headerHeight);

    // The starting value of 999 keeps the first item from matching the rule gap test below.
    int low = 999;
    int selectedY = -1;
    footerText = null;

    // an edited text field is drawn last so it stays on top
    TextItem selectedItem = null;
    Link h = getSelected();
    if (h != null && !((selectedItem = h.owner) instanceof TextEditItem)) {
      selectedItem = null;
    }
    for (TextItem item = firstItem; item != null; item = item.next) {
      // Items are drawn in list order and the loop stops at the first one starting below the
      // bottom margin; items ending above the top margin are skipped.
      int y = item.top - scrollOffset;
      if (y >= canvasHeight - 4) break;
      // A gap of exactly perLine+9 between consecutive item tops is how an hr tag is marked in the
      // layout, so a rule is drawn 5 pixels above the later item.
      if (y - low == perLine + 9)
        GraphicsUtil.drawLine(g, 4, y - 5, innerWidth, y - 5);
      low = y;

      if (y + item.height > 4) {
        if (item == selectedItem) {
          selectedY = y;
        } else {
          item.render(g, y);
        }
      }
    }
    if (selectedItem != null) {
      selectedItem.render(g, selectedY);
    }

    // Scroll bar: a 3-pixel track on the right edge and a 2-pixel thumb scaled by rowY, the
    // content height. With rowY 640, height 320 and offset 160, the thumb runs from 80 to 240
    // below the header.
    if (maxScroll > 0) {
      int x0 = canvasWidth - 1;
      int y = headerHeight;
      int y0 = y + canvasHeight - 1;
      Util.setColorIndex(g, 2);
      GraphicsUtil.drawLine(g, x0, y, x0, y0);
      --x0;
      GraphicsUtil.drawLine(g, x0, y, x0, y0);
      --x0;
      GraphicsUtil.drawLine(g, x0, y, x0, y0);
      int y2 = y + (scrollOffset + canvasHeight) * canvasHeight / rowY;
      int y1 = y + scrollOffset * canvasHeight / rowY;
      Util.setColorIndex(g, 0);
      GraphicsUtil.drawLine(g, x0, y1 + 1, x0++, y2);
      GraphicsUtil.drawLine(g, x0, y1 + 1, x0, y2);
    } 
  }

  /**
   * A line scroll resets the step to perLine. A page scroll caps it at the canvas width, grows it
   * by 10/9 and returns a third of it, so repeated page scrolls speed up: with perLine 14 the
   * stored step goes 15, 16, 17, 18.
   */
  public static int lineHeightFor(boolean page) {
    if (!page) return lineHeight = perLine;
    if (lineHeight > canvasWidth) lineHeight = canvasWidth;
    return (lineHeight = lineHeight * 10 / 9) / 3;
  }

  /**
   * delta moves vertically and mode moves overflowing rows sideways; lineHeightFor runs on every
   * call, so a line scroll also resets page acceleration.
   */
  public final boolean scroll(int mode, int delta, boolean page) {
    if (mode == -2) mode = -1;
    boolean changed = false;
    int lh = lineHeightFor(page);
    if (delta != 0) {
      // A delta of ±4 moves four fifths of the body height instead of a line multiple.
      int dy = (Math.abs(delta) == 4) ? (bodyHeight / 5 * delta) : (lh * delta);
      int dest = scrollOffset + dy;
      if (dest < 0) dest = 0;
      if (dest > this.maxScroll) dest = this.maxScroll;
      if (this.scrollOffset != dest) {
        this.scrollOffset = dest;
        changed = true;
      }
    }
    if (mode != 0) {
      // mode 1 shifts content left by one step, mode -1 right. Example: step 14, minShiftX -30
      // gives shiftX 0, -14, -28, then clamps at -30.
      int shift = mode * (0 - lh);
      for (TextItem item = firstItem; item != null; item = item.next) {
        int y = item.top - this.scrollOffset;
        if (y >= canvasHeight - 4) break;
        if (y + item.height > 4) {
          // Only items in rows wider than the view, and only those currently visible, are shifted,
          // between minShiftX and 0.
          if (item.minShiftX < 0) {
            int i = item.shiftX + shift;
            if (i < item.minShiftX) i = item.minShiftX;
            if (i > 0) i = 0;
            if (item.shiftX != i) {
              item.shiftX = i;
              changed = true;
            }
          }
        }
      }
    }
    if (changed) repaint();
    return changed;
  }

  public final boolean dispatchKey(int keyCode, int gameAction) {
    // The key goes to the item that owns the selected link; the constructor adds a fallback link
    // when the markup yields no selectable one.
    return getSelected().owner.hitTest(keyCode, gameAction);
  }

  public final boolean selectByCode(int code) {
    int index = 0;
    // Walks link items in the same order as findLink, so the counted index matches the
    // selectedIndex numbering.
    for (TextItem item = findFirstLinkItem(); item != null; item = item.nextVisible(false)) {
      if (item.link.accessKey == code) {
        select(index, false);
        return true;
      }
      ++index;
    }
    return false;
  }

  private void addField(String name, String v) {
    // New fields are prepended, so the chain runs from the newest field back to the first, each
    // tagged with the current form group.
    this.formFields = new FormField(this.formFields, name, v, this.groupId);
  }

  public final void keyPressed(int keyCode) {
    FMScreen.dispatchKey(keyCode, getGameAction(keyCode));
  }

  public final void keyReleased(int keyCode) {
    FMScreen.flushKeys();
  }

  /**
   * Replaces each "$(name)" with the variable's value, trying a "TMPNS-" prefixed name when the
   * plain one is unset. Unknown names and a "$(" without ")" stay as written. The search resumes
   * one character after the replaced "$(", so the inserted value is scanned too. Example: "a$(X)b"
   * with X set to "1" gives "a1b".
   */
  private static String expandVariables(String buff) {
    int start = -1;
    while (-1 < (start = buff.indexOf("$(", start + 1))) {
      int finish;
      if (-1 < (finish = buff.indexOf(")", start))) {
        String key = buff.substring(start + 2, finish);
        String value = TemplateScreen.getVariable(key);
        if (value == null)
          value = TemplateScreen.getVariable("TMPNS-" + key);
        if (value != null)
          buff = buff.substring(0, start) + value
                 + buff.substring(finish + 1);
      }
    }
    return buff;
  }

  public final String submit(boolean move) {
    Link h = getSelected();
    // When move is set and the link had to be scrolled into view, this press only scrolls and
    // nothing is submitted.
    if (move && 0 == scrollToLink(h, true)) {
      return null;
    }
    String url = h.url;
    // Option links carry "|T|" plus the value, so substring(3) passes the bare value to the field;
    // the result is then an empty URL rather than null.
    if (h.field != null && h.isToggle()) {
      h.field.removeValue(h.url.substring(3));
      h.owner.form.repaint();
      url = "";
    }
    if (url == null) return url;

    String buff = "zZ=";
    FormField f = formFields;
    // Every field in the chain appends itself given the link's group, starting from the "zZ="
    // prefix.
    for (; f != null; f = f.parent)
      buff = f.appendTo(buff, h.group);
    TemplateScreen.setVariable("FORM", expandVariables(buff));

    return expandVariables(url);
  }

  public HtmlForm(String markup, Frame frame, int kind, TemplateScreen screen) {
    this();
    int[] defaultTextColor = null;
    this.formFields = null;
    this.pendingText = "";
    this.currentLink = null;
    this.listener = screen;
    // Kind 2 takes no colours from the frame, leaving bgColor and the default text colour null.
    if (kind != 2) {
      this.bgColor = frame.getBgColor();
      defaultTextColor = frame.getFgColor();
    }
    this.textColor = defaultTextColor;
    FM.instance.addCommands(this, kind);
    StringCursor cursor = new StringCursor(markup);
    MarkupParser parser = new MarkupParser(cursor);
    while (true) {
      // A false result delivers plain text, which is buffered until the next tag; a true result
      // with no tag name ends the input.
      if (!parser.parseNext()) {
        if (parser.text != null)
          this.pendingText += parser.text;
        continue;
      } 
      if (parser.tagName == null)
        break;
      int id = parser.tagIndex(tagNames);
      if (id < 0)
        continue;
      // closing tags are numbered 100 above their opening tag
      if (parser.tagType < 0) id += 100;
      // Buffered text is laid out before each tag takes effect, so it keeps the style and colour
      // that were active while it was read.
      flushText();
      switch (id) {
        case 102:
          this.textStyle &= 0xFFFFFFFE;
          break;
        case 103:
          this.textStyle &= 0xFFFFFFFD;
          break;
        case 104:
          flushItem();
          break;
        case 107:
          this.textStyle &= 0xFFFFFFFB;
          break;
        case 108:
          this.textStyle &= 0xFFFFFFF7;
          break;
        case 109:
          this.textStyle &= 0xFFFFFFEF;
          break;
        case 116:
          // Closing a font tag restores only the text colour; a bgcolor it set stays.
          this.textColor = defaultTextColor;
          break;
        case 110:
        case 111:
          beginBlock(0, parser);
          break;
        case 17:
          this.groupId = ++this.groupCounter;
          break;
        case 117:
          this.groupId = 0;
          break;
        case 115:
          flushItem();
          break;
        case 10:
          beginBlock(2, parser);
          break;
        case 11:
          beginBlock(1, parser);
          break;
        case 12:
          alignRows(2);
          break;
        case 13:
          alignRows(1);
          break;
        case 0:
        case 1:
        case 18:
        case 100: {
          int mark = this.rowY;
          finishRow(true);
          if (id != 1) this.rowY += perLine / 2;
          // The hr rule's row is placed perLine+9 below the previous row top, the exact gap
          // drawContent looks for.
          if (id == 18)
            this.rowY = mark + perLine + 9;
          parser.pendingSpace = false;
          break;
        }
        case 2:
          this.textStyle |= 0x1;
          break;
        case 3:
          this.textStyle |= 0x2;
          break;
        case 7:
          this.textStyle |= 0x4;
          break;
        case 8:
          this.textStyle |= 0x8;
          break;
        case 9:
          this.textStyle |= 0x10;
          break;
        case 4: {
          String act = parser.getAttribute("act");
          createLink(act, parser);
          // This case is reached only with a non-negative tagType, so the link's item is emitted
          // at once only when tagType is zero.
          if (parser.tagType <= 0)
            flushItem();
          break;
        }
        case 6: {
          String src = parser.getAttribute("src");
          if (src != null) {
            String alt = parser.getAttribute("alt");
            // alt is used only when given and src does not start with a space.
            if (alt == null || src.charAt(0) == ' ')
              alt = "";
            PictureItem item = new PictureItem(this, alt, this.currentLink, FMScreen.getCurrentPage().resolveUrl(src));
            addItem(item, true);
            this.imageLoaded = true;
          } 
          break;
        }
        case 15: {
          String v = parser.getAttribute("value");
          // Options are accepted only after a select has added a field with a non-zero kind, and
          // only with a value attribute.
          if (Util.check((this.formFields != null && this.formFields.kind > 0), 1452) && 
            Util.check((v != null), 1453)) {
            if (parser.isTrueAttribute("selected"))
              this.formFields.removeValue(v);
            String act = "|T|" + v;
            createLink(act, parser);
          } 
          if (parser.tagType <= 0)
            flushItem();
          break;
        }
        case 14: {
          String name = parser.getAttribute("name");
          String v = parser.getAttribute("value");
          if (Util.check((name != null), 1451)) {
            addField(name, "");
            // kind 1 marks a multiple select and 2 a single one; the option case checks it is
            // non-zero.
            this.formFields.kind = parser.isTrueAttribute("multiple") ? 1 : 2;
          } 
          if (name != null && v != null)
            this.formFields.removeValue(v);
          break;
        }
        case 5: {
          String action, type = parser.getAttribute("type");
          String name = parser.getAttribute("name");
          if (name != null) {
            String v = parser.getAttribute("value");
            if (v == null) v = "";
            addField(name, v);
            if ("hidden".equals(type))
              break;
            String letterCase = parser.getAttribute("case");
            Link link = createLink("", parser);
            TextItem textItem = new TextEditItem(this, link, ("password".equals(type)), letterCase, parser.getIntAttribute("size"), parser.getIntAttribute("rows"), parser.getIntAttribute("max"));
            addItem(textItem, true);
            // The edit item has been placed, so text after the input is not attached to its link.
            this.currentLink = null;
            if ("drop".equals(type)) {
              action = parser.getAttribute("act");
              String display = parser.getAttribute("display");
              if (display != null)
                textItem.text = display;
              // make room for a separate arrow button that carries the link
              if (textItem.width > HtmlForm.perLine) {
                // Narrows the placed item by half a line and moves the row cursor back further,
                // then hands the link, with the act URL, to an arrow button placed right after it.
                textItem.form.rowWidth -= HtmlForm.perLine / 2 + 6;
                textItem.width -= HtmlForm.perLine / 2;
                Link h = textItem.link;
                textItem.link = null;
                h.url = action;
                textItem.form.addItem(new ArrowButton(textItem.form, h), false);
              } 
            } 
          } 
          break;
        }
        case 16: {
          int[] color = Util.parseColor(parser.getAttribute("color"));
          if (color != null) this.textColor = color;
          color = Util.parseColor(parser.getAttribute("bgcolor"));
          if (color != null) this.bgColor = color;
          break;
        }
      } 
    } 
    flushText();
    // A page with no selectable item gets a "|POP" link, so getSelected has something to return.
    if (null == getSelected()) {
      if (this.currentLink == null)
        createLink("|POP", parser);
      flushItem();
    } 
    finishRow(false);
    // The view can scroll until the last row plus its margin reaches the bottom: rowY 500 and
    // height 320 give 184.
    this.maxScroll = this.rowY + 4 - HtmlForm.canvasHeight;
    if (this.maxScroll < 0) this.maxScroll = 0;
  }

  private Link createLink(String act, MarkupParser parser) {
    this.imageLoaded = false;
    // The link records the form group and the field chain head as they stand now.
    this.currentLink = new Link(this, act, parser.getAttribute("hint"), parser.getIntAttribute("accesskey"), this.groupId, this.formFields);
    return this.currentLink;
  }

  private void flushItem() {
    if (this.currentLink != null) {
      if (!this.imageLoaded) {
        // A toggle link with no text gets a non-breaking space so it still has a visible item; a
        // link with neither gets an empty placeholder item.
        if (this.pendingText.length() == 0 && this.currentLink.isToggle()) {
          this.pendingText = "\u00a0";
        }
        if (this.pendingText.length() > 0) {
          flushText();
        } else {
          addItem(new TextItem(this, null, this.currentLink, 0, this.textColor), false);
        }
      }
      this.currentLink = null;
    } 
  }

  /**
   * Cuts the buffered text into items that fit the current row, starting new rows as needed, until
   * the buffer is empty.
   */
  private void flushText() {
    if (this.pendingText.length() < 1)
      return;
    while (true) {
      int n = 0, wrap = this.pendingText.length();
      // Leading spaces are dropped only at the start of a row.
      while (this.rowWidth <= 4 && n < wrap && Util.isSpace(this.pendingText.charAt(n)))
        ++n; 
      if (n > 0) {
        this.pendingText = this.pendingText.substring(n);
        wrap -= n;
      } 
      if (wrap <= 0) {
        this.imageLoaded = true;
        return;
      } 
      String buff = this.pendingText;
      int maxWidth = HtmlForm.canvasWidth - 4 - this.rowWidth;
      int listWidth = maxWidth;
      // Link text that overflows the rest of the row but fits a whole row starts a new row instead
      // of being split; toggles reserve perLine-2 pixels.
      if (this.currentLink != null) {
        listWidth = HtmlForm.canvasWidth - 4 - 4;
        if (this.currentLink.isToggle()) {
          maxWidth -= HtmlForm.perLine - 2;
          listWidth -= HtmlForm.perLine - 2;
        } 
        int actual = GraphicsUtil.stringWidth(this.pendingText, this.textStyle);
        if (actual > maxWidth && actual <= listWidth) {
          finishRow(false);
          maxWidth = listWidth;
        } 
      } 
      int count = GraphicsUtil.fitText(this.pendingText, maxWidth, (wrap > wrapWidth) ? wrapWidth : wrap, this.textStyle, false);
      // Nothing fits in the space left, so the row is closed and the same text retried on a fresh
      // row.
      if (count == 0) {
        finishRow(true);
        continue;
      }
      // The fit ends inside a word, so the cut moves back to just after the last space. At a row
      // start this happens only past wrapWidth/7 characters (5 for 40), otherwise the word is
      // split; mid-row, a space too early sends the text to a new row.
      if (count < wrap && ' ' != this.pendingText.charAt(count)) {
        buff = this.pendingText.substring(0, count);
        int spacePos = 1 + buff.lastIndexOf(' ');
        if (this.rowWidth == 4) {
          if (spacePos > wrapWidth / 7)
            count = spacePos;
        } else if (spacePos > 2) {
          count = spacePos;
        } else {
          finishRow(true);
          continue;
        } 
      } 
      if (count < wrap && count != buff.length())
        buff = this.pendingText.substring(0, count);
      TextItem item = new TextItem(this, buff, this.currentLink, this.textStyle, this.textColor);
      addItem(item, false);
      if (count < wrap)
        finishRow(true);
      // Spaces at the cut are consumed so the next row does not start with them.
      while (count < wrap && this.pendingText.charAt(count) == ' ')
        ++count; 
      this.pendingText = this.pendingText.substring(count);
    } 
  }

  private void beginBlock(int end, MarkupParser parser) {
    // The current row is closed first, so the new alignment applies from the next row on.
    finishRow(false);
    parser.pendingSpace = false;
    this.flexCount = end;
  }
}
