/*
 * Drives a zoomable browser over a tree of Frame pages. position packs tree depth into its
 * thousands and a zoom stage within that level into the remainder. subOffset (0..999) says where
 * across the current page the view sits and picks which child is entered. setMotion and navigate
 * set velocities or a target path, and tick turns them into adjustPosition and shiftPosition steps
 * and counts dirty frames. flushRender then calls doRender, which lays out neighbouring and
 * ancestor frames into the DoubleBufferCanvas back buffer and flips it, while position state
 * changes happen under the instance lock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import survol.FM.FM;

public final class Browser
{
    /**
     * Shared root frame: its attributes hold the variables set by putVar, and its ref property
     * names the start page.
     */
    public static final Frame rootPage;
    
    private boolean landscape;
    public int height;
    public int scrollLimit;
    private int width;
    
    static {
        rootPage = new Frame();
    }
    
    private int centerLimit;
    private int cellWidth;
    private int cellHeight;
    private int fullWidth;
    public static int cursorOffsetX;
    public static int cursorOffsetY;
    private CachedLoader[] cursorImages;
    private int panelWidth;
    private int panelStartX;
    public int leftMarker;
    public int centerMarker;
    public int rightMarker;
    public int lastPosition;
    private int position;
    public int subPosition;
    private int pageIndex;
    private int levelIndex;
    public Frame currentPage;
    private int lastSubPosition;
    private int subOffset;
    private int totalWeight;
    /**
     * Maps each tenth of a level to a zoom step in thousandths, rising from 500 to 1000;
     * adjustPosition interpolates between neighbouring entries.
     */
    private static int[] stepTable;
    private int motionAccum;
    /**
     * Highest reachable position: it starts at 99000, each render lowers it, and setLimit can only
     * raise it.
     */
    private int positionLimit;
    private int velocityX;
    private int velocityY;
    private int motionScale;
    /**
     * Counts requests to redraw; flushRender clears it only after a successful render.
     */
    private int dirtyCount;
    /**
     * Target path for step-by-step navigation, null when none is in progress; pathLength and
     * pathTimer belong to it.
     */
    private String pathText;
    private int pathLength;
    private int pathTimer;
    
    /**
     * Builds a resource name from a character derived from the index and from the cursor offsets,
     * so indexes 0 and 1 name different images.
     */
    private void loadCursor(final int i) {
        this.cursorImages[i] = new CachedLoader("fake:" + (char)(i * 5 + 99) + "cur_" + Browser.cursorOffsetX + "x" + Browser.cursorOffsetY + ".png", true);
    }
    
    public final void loadCursors() {
        this.loadCursor(0);
        this.loadCursor(1);
    }
    
    public final void initLayout() {
        this.height = HtmlForm.bodyHeight;
        this.width = HtmlForm.canvasWidth;
        // fullWidth is four thirds of the width, and scrollLimit is the body height in thousandths
        // of a pixel. The cell sizes are the per-key motion steps, enlarged by half when
        // immediateKeys is set.
        this.fullWidth = 4 * this.width / 3;
        this.centerLimit = 25000 + 500 * this.height;
        this.scrollLimit = 1000 * this.height;
        this.cellWidth = 8 + this.width / 15;
        this.cellHeight = 6 + this.height / 20;
        if (SettingsParser.immediateKeys) {
            this.cellWidth = this.cellWidth * 3 / 2;
            this.cellHeight = this.cellHeight * 3 / 2;
        }
        // putIfAbsent keeps a value already on the root frame, while putVar always overwrites.
        putIfAbsent("home", "<center><img src=\"fake:splash_96x82.png\" alt=\"Loading ..\"/></center><middle/>{=$DELAY=3000=}");
        putIfAbsent("fm", "http://vendor.example/fm/");
        putVar("inc", "http://www.partner.example/060290/");
        putVar("platform", FM.platformName);
        putVar("keys", FM.keySignature);
        putVar("wide", String.valueOf(this.width));
        putVar("high", String.valueOf(this.height));
        putVar("sound", MediaPlayer.typeCodes);
        Browser.rootPage.setProperty("ref", "fake:home.xml");
        FM.instance.addCommands(FMScreen.engine, 0);
    }
    
    public final void reset() {
        synchronized (this) {
            // Position 969 lies in level 0, and levelIndex -1 makes the next adjustPosition
            // descend from the root into a visible child, centred by subOffset 500.
            this.currentPage = FMScreen.config = Browser.rootPage;
            this.subPosition = 969;
            this.position = 969;
            this.lastPosition = 969;
            this.subOffset = 500;
            this.lastSubPosition = 500;
            this.pageIndex = 0;
            this.levelIndex = -1;
        }
    }
    
    public static void putVar(final String name, final String value) {
        Browser.rootPage.setAttr(name, value);
    }
    
    private static void putIfAbsent(final String name, final String defaultValue) {
        if (null == Browser.rootPage.getAttr(name)) {
            putVar(name, defaultValue);
        }
    }
    
    public static Frame newPage() {
        return new Frame();
    }
    
    public final void setPage(final Frame currentPage) {
        // Setting the same page again does nothing, so the header is only refreshed on a real
        // change.
        if (currentPage == this.currentPage) {
            return;
        }
        Util.check(currentPage != null && currentPage.hasContent(), 210);
        this.currentPage = currentPage;
        HtmlForm.setHeader(this.currentPage.getPropertyOrEmpty("panelimg"), this.currentPage.getPropertyOrEmpty("panelbg"));
    }
    
    public final boolean adjustPosition(int position) {
        // The position is clamped to [1350, positionLimit - 550], and the lower bound drops to 969
        // while a path is being followed.
        final int maxPosition = this.positionLimit - 550;
        if (position > maxPosition) {
            position = maxPosition;
        }
        if (this.pathText == null) {
            if (position < 1350) {
                position = 1350;
            }
        }
        else if (position < 969) {
            position = 969;
        }
        synchronized (this) {
            this.position = position;
            // A move under 30 counts as no change and leaves lastPosition as it is, so small moves
            // add up until they cross that threshold.
            if (Util.abs(position - this.lastPosition) < 30) {
                return false;
            }
            this.lastPosition = position;
            Frame parent;
            // Going up converts subOffset into the parent's range: the child's sibling index adds
            // whole thousands, and the sum is divided by parent.addEmptyChild(true).
            while (this.levelIndex > position / 1000) {
                Util.check((parent = this.currentPage.parent) != null, 204);
                this.subOffset += 1000 * this.currentPage.indexAmongSiblings(true);
                this.subOffset /= parent.addEmptyChild(true);
                this.setPage(parent);
                this.lastSubPosition = this.subOffset;
                --this.pageIndex;
                --this.levelIndex;
            }
            while (this.levelIndex < position / 1000) {
                // Going down multiplies subOffset by the page's addEmptyChild(true) value, then
                // walks one visible child per whole thousand. With a value of 3 and subOffset 500,
                // the 1500 selects the second visible child and leaves 500.
                this.subOffset *= this.currentPage.addEmptyChild(true);
                Frame visible = Frame.findVisible(this.currentPage.firstChild, true);
                while (this.subOffset >= 1000) {
                    visible = Frame.findVisible(visible.nextSibling, true);
                    this.subOffset -= 1000;
                }
                Util.check(visible != null, 204);
                this.setPage(visible);
                this.lastSubPosition = this.subOffset;
                ++this.pageIndex;
                ++this.levelIndex;
            }
            // After the walk, the page depth must match pageIndex, lastSubPosition must lie in
            // 0..999 and the page must have content.
            Util.check(this.currentPage.depth == this.pageIndex, 201);
            Util.check(this.lastSubPosition >= 0 && this.lastSubPosition < 1000, 202);
            Util.check(this.currentPage.hasContent(), 203);
            this.subPosition = position - 1000 * this.levelIndex;
            Util.check(this.subPosition >= 0 && this.subPosition < 1000, 205);
            // interpolate between neighbouring entries of the step table
            int step = Browser.stepTable[this.subPosition / 100];
            final int index = this.subPosition / 100;
            final int fraction = this.subPosition - index * 100;
            // For example, subPosition 250 gives index 2, fraction 50 and step (50*574 +
            // 50*616)/100 = 595. subPosition stays below 1000, so index+1 is at most 10, the
            // table's last entry.
            step = ((100 - fraction) * step + fraction * Browser.stepTable[index + 1]) / 100;
            // A larger step narrows the panel: step 595 makes panelWidth 405/1000 of fullWidth and
            // puts panelStartX at 703/1000 of it, because step/2 is 297.
            this.panelWidth = this.fullWidth * (1000 - step) / 1000;
            this.panelStartX = this.fullWidth * (1000 - step / 2) / 1000;
            final int sideWidth = this.width - this.panelStartX;
            // A marker stays -1 when its column is too narrow. The left marker needs panelWidth
            // above minColumn, the right marker needs at least minColumn of side width, and the
            // centre marker is always set.
            this.rightMarker = -1;
            this.centerMarker = -1;
            this.leftMarker = -1;
            int minColumn;
            if (this.landscape) {
                minColumn = 32;
            }
            else {
                minColumn = 20;
            }
            if (this.panelWidth > minColumn) {
                this.leftMarker = this.panelWidth / 2;
            }
            this.centerMarker = (this.panelWidth + this.panelStartX) / 2;
            if (sideWidth >= minColumn) {
                this.rightMarker = (this.panelStartX + this.width) / 2;
            }
            return true;
        }
    }
    
    private boolean shiftPosition(int delta) {
        Frame visibleSibling = null;
        synchronized (this) {
            // subOffset wraps into the previous or next visible sibling for each 1000 it leaves
            // 0..999. With no such sibling it sticks at 0 or 999, which ends the loop.
            this.subOffset += delta;
            while (this.subOffset < 0) {
                if ((visibleSibling = this.currentPage.previousVisible()) == null) {
                    this.subOffset = 0;
                }
                else {
                    this.setPage(visibleSibling);
                    this.subOffset += 1000;
                }
            }
            while (this.subOffset >= 1000) {
                if ((visibleSibling = this.currentPage.nextVisible()) == null) {
                    this.subOffset = 999;
                }
                else {
                    this.setPage(visibleSibling);
                    this.subOffset -= 1000;
                }
            }
            // As in adjustPosition, a change under 30 from lastSubPosition returns false and is
            // not recorded.
            if (Util.abs(this.subOffset - this.lastSubPosition) < 30) {
                return false;
            }
            this.lastSubPosition = this.subOffset;
            return true;
        }
    }
    
    public final void setLimit(final int limit) {
        // This only raises the limit; doRender is what lowers it.
        if (this.positionLimit < limit) {
            this.positionLimit = limit;
        }
    }
    
    public final int computeDelay(final int kids) {
        // For example, subPosition 500 with 3 kids gives (500 + 1500) * minWidth / 625, while
        // subPosition 0 gives 1000 * minWidth / 625 whatever the kids.
        int delay = (1000 - this.subPosition + kids * this.subPosition) * Frame.minWidth / 625;
        // The cap equals Integer.MAX_VALUE / 1000, rounded down.
        if (delay > 2147483) {
            delay = 2147483;
        }
        return delay;
    }
    
    private Object drawRange(final int startPos, final int endPos, final int x, final int spanWidth, final int[] color) {
        final Graphics currentGraphics = FMScreen.engine.currentGraphics;
        if (color != null) {
            Util.setColor(currentGraphics, color);
            // Positions are in thousandths of a pixel. For example, startPos 2500 and endPos 10000
            // give top 3 and bottom 9, which fills rows 3 to 8. Rows are clamped to 0..height, and
            // nothing is filled when the span is empty.
            int top = (startPos + 1000) / 1000 - 1;
            if (++top < 0) {
                top = 0;
            }
            int bottom = endPos / 1000;
            if (bottom > this.height) {
                bottom = this.height;
            }
            if (--bottom > top) {
                GraphicsUtil.fillRect(FMScreen.engine.currentGraphics, x, top, spanWidth, bottom - top);
            }
        }
        // The Graphics is returned even when color is null, so callers can still draw markers.
        return currentGraphics;
    }
    
    public final void drawPanel(final int startPos, final int endPos, final boolean narrow, final int[] color) {
        this.drawRange(startPos, endPos, 0, narrow ? this.panelWidth : this.width, color);
    }
    
    public final void drawScrollbar(final int startPos, final int endPos, final boolean loading, final int[] color) {
        final Object range = this.drawRange(startPos, endPos, this.panelWidth, this.width - this.panelWidth, color);
        if (loading) {
            // middle is the span's midpoint in whole pixels, rounded. The arrow is drawn at the
            // right edge only when it stays more than 4 pixels from the top and bottom.
            final int middle = (startPos + endPos + 1000) / 2000;
            if (middle > 4 && middle < this.height - 4) {
                Util.setColorIndex(range, 1);
                GraphicsUtil.drawLine(range, this.width - 1, middle, this.width - 3, middle - 4);
                GraphicsUtil.drawLine(range, this.width - 1, middle, this.width - 3, middle + 4);
            }
        }
    }
    
    public final void drawSide(final int startPos, final int endPos, final int[] color) {
        final Object range = this.drawRange(startPos, endPos, this.panelStartX, this.width - this.panelStartX, color);
        final int bottom = endPos / 1000;
        if (this.height > bottom) {
            Util.setColorIndex(range, 1);
            // A separator is drawn on the span's bottom row only when that row is on screen.
            GraphicsUtil.drawLine(range, this.panelStartX, bottom, this.width - 1, bottom);
        }
    }
    
    private boolean doRender() {
        Frame currentPage = this.currentPage;
        HtmlForm.footerText = null;
        // A missing page and the root frame, which has no parent, are not drawn.
        if (currentPage == null || currentPage.parent == null) {
            return false;
        }
        Util.check(currentPage.hasContent(), 210);
        final DoubleBufferCanvas engine = FMScreen.engine;
        Graphics graphics;
        // take the back buffer unless an earlier render still holds it
        acquire: {
            if (!engine.ensureBuffers()) {
                graphics = null;
            }
            else {
                // busyCount is shared with drawContent. While it is held, each attempt gives up,
                // up to 9 times; on the 10th the count is forced to 1 and rendering proceeds.
                // frameCounter goes back to 10 on every successful take.
                if (++engine.busyCount > 1) {
                    if (--engine.frameCounter > 0) {
                        FM.print("HV.bD busy");
                        engine.busyCount--;
                        graphics = null;
                        break acquire;
                    }
                    engine.busyCount = 1;
                }
                engine.frameCounter = 10;
                // Draws into graphicsBuffers[bufferIndex], which is the buffer drawContent is not
                // showing.
                engine.currentGraphics = engine.graphicsBuffers[engine.bufferIndex];
                CachedView.clearFirst();
                graphics = engine.currentGraphics;
            }
        }
        if (null == graphics) {
            return false;
        }
        try {
            GraphicsUtil.setDefaultFont(graphics);
            Util.setColorIndex(graphics, 7);
            GraphicsUtil.fillRect(graphics, 0, 0, this.width, this.height);
            synchronized (this) {
                // Each render resets positionLimit to 510 above lastPosition, so adjustPosition
                // cannot zoom past what was just laid out.
                this.positionLimit = this.lastPosition + 550 - 40;
                Frame first = currentPage;
                Frame last = currentPage;
                // The current page is placed at mid-height at lastSubPosition, and its span
                // becomes totalWeight, which tick divides by to scale sideways motion.
                currentPage.animateScroll(this.height * 1000 / 2, this.lastSubPosition);
                this.totalWeight = currentPage.view.getSpan();
                // lay out the visible siblings before and after the current page
                int startPos;
                // Previous visible siblings are laid out upward while the topmost one still starts
                // below the top edge. Next siblings are laid out downward until one reaches
                // scrollLimit.
                while ((startPos = currentPage.view.startPos) > 0 && (currentPage = currentPage.previousVisible()) != null) {
                    currentPage.animateScroll(startPos, 1000);
                    first = currentPage;
                }
                Frame next = this.currentPage;
                int endPos;
                while ((endPos = next.view.endPos) < this.scrollLimit && (next = next.nextVisible()) != null) {
                    next.animateScroll(endPos, 0);
                    last = next;
                }
                Frame ancestor;
                // Each ancestor from first's parent up to last's parent lays out the range between
                // first and last, and only the first ancestor gets first as a bound. If the
                // ancestors run out, the layout is aborted and reported.
                for (ancestor = first.parent; ancestor != last.parent && ancestor != null; ancestor = ancestor.nextVisible()) {
                    ancestor.scrollBetween(first, null);
                    first = null;
                }
                if (!Util.check(ancestor != null, 212)) {
                    throw new Exception("212");
                }
                ancestor.scrollBetween(first, last);
            }
        }
        catch (Throwable t) {
            FMScreen.reportError(t, 213);
        }
        HtmlForm.footerText = this.currentPage.getAttr("hint");
        final DoubleBufferCanvas engine2 = FMScreen.engine;
        try {
            CachedView.paintAll(engine2.currentGraphics);
            final Browser app = FMScreen.browser;
            final Graphics currentGraphics2 = engine2.currentGraphics;
            // Cursor image 1 is used when the page has an action attribute, otherwise image 0; it
            // is drawn at the right edge and vertically centred.
            int cursor = 0;
            if (app.currentPage.hasActionAttr()) {
                ++cursor;
            }
            GraphicsUtil.drawImage(currentGraphics2, app.cursorImages[cursor].getResult(), app.width - Browser.cursorOffsetX, (app.height - Browser.cursorOffsetY) / 2);
        }
        catch (Throwable t2) {
            FMScreen.reportError(t2, 2704);
        }
        // Flipping bufferIndex makes the frame just drawn the one drawContent shows; the busy
        // count taken above is then released.
        engine2.bufferIndex ^= 0x1;
        if (engine2.busyCount > 0) {
            --engine2.busyCount;
        }
        else {
            FM.print(" .. HV.eD " + engine2.busyCount);
        }
        engine2.repaint();
        return true;
    }
    
    public final void markDirty() {
        ++this.dirtyCount;
    }
    
    public final void ensureMinPosition() {
        if (this.position < 1350) {
            this.adjustPosition(1350);
        }
        this.markDirty();
    }
    
    public final void tick() {
        final int velocityX = this.velocityX;
        final int velocityY = this.velocityY;
        // The velocities were read first and are now scaled by motionScale: 0 makes them a
        // one-tick impulse, and 1 keeps them going.
        this.velocityX *= this.motionScale;
        this.velocityY *= this.motionScale;
        boolean moved;
        // There is no movement until a render has set totalWeight, because the sideways step
        // divides by it.
        if (this.totalWeight == 0) {
            moved = false;
        }
        else {
            final int squareX = velocityX * velocityX;
            final int squareY = velocityY * velocityY;
            final int lastAccum = this.motionAccum;
            this.motionAccum = squareX + squareY;
            if (this.motionAccum == 0) {
                // When motion stops after moving, one more redraw is requested.
                if (lastAccum > 0) {
                    ++this.dirtyCount;
                }
                moved = false;
            }
            else {
                // Each axis is weighted by its share of the squared speed, which favours the
                // dominant axis. Velocities 10 and 5 give a sum of 125, dx 8 and dy 1.
                final int dx = velocityX * squareX / this.motionAccum;
                final int dy = velocityY * squareY / this.motionAccum;
                int zoom;
                int scroll;
                // In landscape the horizontal axis zooms, at 7 position units per step, and the
                // vertical axis scrolls; otherwise the roles swap.
                if (this.landscape) {
                    zoom = dx;
                    scroll = dy;
                }
                else {
                    zoom = dy;
                    scroll = dx;
                }
                moved = false;
                if (zoom != 0) {
                    moved = this.adjustPosition(this.position + zoom * 7);
                }
                // The sideways step is 1200000 per unit of scroll divided by totalWeight, so a
                // wider layout gives a smaller subOffset change.
                if (scroll != 0 && this.shiftPosition(scroll * 1200 * 1000 / this.totalWeight)) {
                    moved = true;
                }
            }
        }
        boolean changed = moved;
        // User motion cancels path navigation; without motion, the path takes a step.
        if (moved) {
            this.pathText = null;
        }
        else {
            changed = this.stepPath();
        }
        // Near the limit set by the last render, the position is clamped again so a lowered limit
        // pulls it back. Any change marks the frame dirty.
        if ((this.lastPosition > this.positionLimit - 550 + 30 && this.adjustPosition(this.position)) || changed) {
            this.dirtyCount++;
        }
    }
    
    public final boolean flushRender() {
        // dirtyCount is cleared only when doRender actually drew, so a busy or missing buffer
        // leaves the redraw pending.
        if (this.dirtyCount > 0 && this.doRender()) {
            this.dirtyCount = 0;
            return true;
        }
        return false;
    }
    
    public final void setMotion(final int velocityX, final int velocityY, final int motionScale) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.motionScale = motionScale;
    }
    
    public final void setMotionScaled(final int x, final int y, final int repeat) {
        // Keys move by whole cells. repeat of -1 or more gives a single step (scale 0), and lower
        // values give continuing motion (scale 1).
        this.setMotion(this.cellWidth * x, this.cellHeight * y, (repeat >= -1) ? 0 : 1);
    }
    
    public final String getCurrentAction() {
        Util.check(this.currentPage != null, 211);
        // Makes the current page FMScreen's config before FMScreen.commandLine is read.
        FMScreen.setConfig(this.currentPage);
        return FMScreen.commandLine;
    }
    
    public final Frame getCurrentPage() {
        return this.currentPage;
    }
    
    private boolean finishPath(final boolean arrived) {
        if (!arrived) {
            // Only a failed arrival logs the current path. In both cases pathText is cleared and
            // false is returned, which stops the loops over stepPath.
            Util.debugPrint(214, this.currentPage.getPath());
        }
        this.pathText = null;
        return false;
    }
    
    private boolean stepPath() {
        if (null == this.pathText) {
            // With no path left, pathTimer counts down once per call, and reaching 0 calls
            // FMScreen.returnToHome.
            if (this.pathTimer > 0) {
                if (--this.pathTimer > 0) {
                    return false;
                }
                FMScreen.returnToHome();
                this.finishPath(true);
            }
            return false;
        }
        // Path navigation overrides any motion.
        this.velocityY = 0;
        this.velocityX = 0;
        synchronized (this) {
            final Frame currentPage = this.currentPage;
            final String path = currentPage.getPath();
            // The trailing backslashes make the prefix test match whole components, so \x\a is not
            // treated as containing \x\ab.
            if (!new StringBuffer().append(this.pathText).append("\\").toString().startsWith(new StringBuffer().append(path).append("\\").toString())) {
                // the target lies outside the current branch: move up
                if (this.adjustPosition(this.position - 125)) {
                    return true;
                }
                // When zooming out no longer moves, the target cannot be reached and navigation
                // ends as a failure.
                this.finishPath(false);
                return false;
            }
            final int length;
            if ((length = path.length()) == this.pathLength) {
                // At the target page, arrival needs subPosition of at least 300, and at least 874
                // when the page has visible children; otherwise the view zooms in by 125.
                if (this.subPosition >= 300 && (currentPage.countVisibleKids() <= 0 || this.subPosition >= 874)) {
                    this.pathText = null;
                    // A pending pathTimer is left for the null-path branch to count down.
                    if (this.pathTimer > 0) {
                        return false;
                    }
                    this.finishPath(true);
                    return false;
                }
                return this.adjustPosition(this.position + 125);
            }
            // The next label runs from just after the current path to the next backslash, or to
            // the end of the target.
            int end = Util.indexOfFrom(this.pathText, "\\", length + 1);
            if (end < 0) {
                end = this.pathLength;
            }
            final String label = this.pathText.substring(length + 1, end);
            final int indexOfLabel;
            if ((indexOfLabel = currentPage.indexOfLabel(label)) < 0) {
                // An index below -1 aborts with the label logged. Exactly -1 keeps the path and
                // returns false, so a later step tries again.
                if (indexOfLabel < -1) {
                    Util.debugPrint(208, label);
                    this.finishPath(false);
                    return false;
                }
                return false;
            }
            // The view aims at the centre of the label's slot among the visible kids. With 4 kids
            // and index 2 the target is 625, so subOffset 400 gives 225, which is clipped to 150
            // per step. Within 10 of the target, the view zooms in instead.
            int offset = (500 + indexOfLabel * 1000) / currentPage.countVisibleKids() - this.subOffset;
            if (offset >= -10 && offset <= 10) {
                return this.adjustPosition(this.position + 125);
            }
            if (offset > 150) {
                offset = 150;
            }
            if (offset < -150) {
                offset = -150;
            }
            return this.shiftPosition(offset);
        }
    }
    
    public final void navigate(String pathText, final boolean runEntry) {
        // A target starting with .. is resolved against the current path. Each leading ..\ drops
        // one component, and a bare .. drops one more only if the last backslash is past index 3.
        // Any other remainder is appended, so \x\y\z with ..\w gives \x\y\w.
        if (0 == Util.indexOfFrom(pathText, "..", 0)) {
            this.pathText = this.currentPage.getPath();
            while (pathText.startsWith("..\\")) {
                this.pathText = this.pathText.substring(0, Util.lastIndexOfChar(this.pathText, '\\'));
                pathText = pathText.substring(3, pathText.length());
            }
            if (pathText.equals("..")) {
                final int lastIndexOfChar;
                if (3 < (lastIndexOfChar = Util.lastIndexOfChar(this.pathText, '\\'))) {
                    this.pathText = this.pathText.substring(0, lastIndexOfChar);
                }
            }
            else {
                this.pathText = new StringBuffer().append(this.pathText).append("\\").append(pathText).toString();
            }
        }
        else {
            this.pathText = pathText;
        }
        this.pathLength = this.pathText.length();
        // runEntry sets pathTimer to 4; while paused, tick then drives both the path and the
        // countdown over later ticks.
        this.pathTimer = (runEntry ? 4 : 0);
        if (FMScreen.isPaused()) {
            return;
        }
        // When not paused, the timer drops to 1, and up to 5 rounds run stepPath until it stops
        // changing anything, so the navigation happens inside this call.
        this.pathTimer /= 3;
        int tries = 0;
        while (tries < 5 && (this.pathText != null || this.pathTimer > 0)) {
            while (this.stepPath()) {}
            ++tries;
        }
        this.markDirty();
    }
    
    static {
        // stepTable's 11 entries cover each tenth of a level plus the end point, which the
        // interpolation's index + 1 reads.
        Browser.cursorOffsetX = 10;
        Browser.cursorOffsetY = 10;
        Browser.stepTable = new int[] { 500, 536, 574, 616, 660, 707, 758, 812, 871, 933, 1000 };
    }
    
    public Browser() {
        // positionLimit starts high so adjustPosition is not capped before the first render.
        this.landscape = true;
        this.cursorImages = new CachedLoader[2];
        this.positionLimit = 99000;
        this.motionScale = 1;
        this.dirtyCount = 0;
        this.pathText = null;
    }
}
