/*
 * Paints a canvas by drawing subclass content and then the shared header, while a shared counter
 * tracks paints in progress.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas
{
  public abstract void drawContent(Object graphics);


  public void paint(Graphics g)
  {
    // Slot 4 counts double-buffered canvases and slot 5 all others.
    int status = 0;
    if (this instanceof DoubleBufferCanvas)
      status =  4;
    else
      status =  5;
    FMScreen.counters[status]++;
    drawContent(g);
    HtmlForm.paintHeader(g);
    FMScreen.counters[status]--;
  }

}
