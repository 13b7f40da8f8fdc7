/*
 * Keeps two off-screen images the size of the body area. Browser.doRender draws into
 * graphicsBuffers[bufferIndex] and then flips bufferIndex, while drawContent copies the other
 * image to the screen below the header. busyCount is shared with doRender, so the copy is skipped
 * while a render holds the buffers. Key events are passed to FMScreen, and pointer gestures become
 * Browser motion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DoubleBufferCanvas extends BaseCanvas
{
    private Image[] images;
    public Graphics[] graphicsBuffers;
    public int bufferIndex;
    public Graphics currentGraphics;
    public int busyCount;
    public int frameCounter;
    private int pointerStartX;
    private int pointerStartY;
    
    private boolean isReady() {
        return null != this.graphicsBuffers && null != this.graphicsBuffers[0] && null != this.graphicsBuffers[1];
    }
    
    private void initBuffer(final int index) {
        // Each image and its Graphics are created once and reused; ensureBuffers reports false if
        // either buffer could not be made.
        if (null == this.images[index]) {
            this.images[index] = Image.createImage(HtmlForm.canvasWidth, HtmlForm.bodyHeight);
        }
        if (null == this.graphicsBuffers[index] && null != this.images[index]) {
            this.graphicsBuffers[index] = this.images[index].getGraphics();
        }
    }
    
    public final boolean ensureBuffers() {
        if (isReady()) {
            return true;
        }
        if (null == this.images) {
            this.images = new Image[2];
        }
        if (null == this.graphicsBuffers) {
            this.graphicsBuffers = new Graphics[2];
        }
        this.initBuffer(0);
        this.initBuffer(1);
        return isReady();
    }
    
    public final void drawContent(final Object currentGraphics) {
        if (!isReady()) {
            return;
        }
        // The copy happens only when the count goes from 0 to 1, meaning no render holds the
        // buffers; the decrement runs either way to undo the increment.
        if (++this.busyCount == 1) {
            try {
                GraphicsUtil.drawImage(currentGraphics, this.images[1 - this.bufferIndex], 0, HtmlForm.headerHeight);
            }
            catch (Throwable t) {
                FMScreen.reportError(t, 2705);
            }
        }
        this.busyCount--;
    }
    
    public final void keyPressed(final int keyCode) {
        FMScreen.dispatchKey(keyCode, this.getGameAction(keyCode));
    }
    
    public final void keyReleased(final int keyCode) {
        FMScreen.flushKeys();
    }
    
    public final void pointerPressed(final int x, final int y) {
        if (SettingsParser.pointerDrags) {
            this.pointerStartX = x;
            this.pointerStartY = y;
        }
    }
    
    public final void pointerReleased(final int x, final int y) {
        // pointerStartY stays -1 until a press is recorded, so a release or drag before any press
        // is ignored.
        if (SettingsParser.pointerDrags && this.pointerStartY >= 0) {
            // A release gives a one-shot impulse (scale 0): a 50-pixel swipe to the right gives
            // velocityX 10.
            final int dx = (x - this.pointerStartX) / 5;
            final int dy = (y - this.pointerStartY) / 6;
            if (dx != 0 || dy != 0) {
                FMScreen.browser.setMotion(dx, dy, 0);
            }
        }
    }
    
    public final void pointerDragged(final int x, final int y) {
        if (SettingsParser.pointerDrags && this.pointerStartY >= 0) {
            // Dragging sets a continuing velocity (scale 1) of a third of the distance from the
            // press point.
            FMScreen.browser.setMotion((x - this.pointerStartX) / 3, (y - this.pointerStartY) / 3, 1);
        }
    }
    
    public DoubleBufferCanvas() {
        this.bufferIndex = 0;
        this.frameCounter = 10;
        this.pointerStartY = -1;
    }
}
