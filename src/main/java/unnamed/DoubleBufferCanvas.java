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
    
    private void initBuffer(final int n) {
        if (null == this.images[n]) {
            this.images[n] = Image.createImage(HtmlForm.canvasWidth, HtmlForm.bodyHeight);
        }
        if (null == this.graphicsBuffers[n] && null != this.images[n]) {
            this.graphicsBuffers[n] = this.images[n].getGraphics();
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
    
    public final void keyPressed(final int n) {
        FMScreen.dispatchKey(n, this.getGameAction(n));
    }
    
    public final void keyReleased(final int n) {
        FMScreen.flushKeys();
    }
    
    public final void pointerPressed(final int n, final int n2) {
        if (SettingsParser.pointerDrags) {
            this.pointerStartX = n;
            this.pointerStartY = n2;
        }
    }
    
    public final void pointerReleased(final int n, final int n2) {
        if (SettingsParser.pointerDrags && this.pointerStartY >= 0) {
            final int n3 = (n - this.pointerStartX) / 5;
            final int n4 = (n2 - this.pointerStartY) / 6;
            if (n3 != 0 || n4 != 0) {
                FMScreen.browser.setMotion(n3, n4, 0);
            }
        }
    }
    
    public final void pointerDragged(final int n, final int n2) {
        if (SettingsParser.pointerDrags && this.pointerStartY >= 0) {
            FMScreen.browser.setMotion((n - this.pointerStartX) / 3, (n2 - this.pointerStartY) / 3, 1);
        }
    }
    
    public DoubleBufferCanvas() {
        this.bufferIndex = 0;
        this.frameCounter = 10;
        this.pointerStartY = -1;
    }
}
