/*
 * A form item that paints nothing, sizes itself one pixel high and nearly the canvas width, and
 * makes its owning edit item finish when traversal reaches it.
 */
package unnamed;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

public final class CustomItemView extends CustomItem
{
  private TextEditItem owner;

  public CustomItemView(TextEditItem item)
  {
    super(null);
    this.owner = item;
  }

  public final void paint(Graphics g, int width, int height)
  {
  }

  public final int getMinContentHeight()
  {
    return 1;
  }

  public final int getMinContentWidth()
  {
    return 1;
  }

  public final int getPrefContentHeight(int width)
  {
    return 1;
  }

  public final int getPrefContentWidth(int height)
  {
    // Leaves 12 pixels of the canvas width, so a 240-pixel canvas gives 228.
    return HtmlForm.canvasWidth - 12;
  }

  public final boolean traverse(
    int dir,
    int viewportWidth,
    int viewportHeight,
    int[] visibleRect)
  {
    owner.finish();
    return false;
  }
}
