/*
 * Draws a button tied to a link as a shaded box with a small diamond-shaped arrow, sized from the
 * form's line height. The constructor also makes this button the owner of its link.
 */
package unnamed;

public final class ArrowButton extends TextItem
{
    public ArrowButton(final HtmlForm form, final Link link) {
        super(form, null, link, 0, null);
        this.height = HtmlForm.perLine + 3;
        // Width is about half the height: with perLine 12, the height is 15 and the width is 8.
        this.width = this.height / 2 + 1;
        Util.check(link != null, 1485);
        // The link's bounds are cleared and this item becomes its owner, which Link.setSelected
        // relies on.
        link.resetBounds();
        link.owner = this;
    }
    
    public final void paintText(final Object g, final int x, final int y, final boolean underlined) {
        Util.setColorIndex(g, 0);
        GraphicsUtil.fillRect(g, x, y, this.width + 1, this.height - 3);
        Util.setColorIndex(g, 5);
        GraphicsUtil.fillRect(g, x, y, this.width, this.height - 4);
        Util.setColorIndex(g, 0);
        // draw a filled arrow row by row
        final int halfHeight = this.width / 2 - 2;
        final int centerX = x + 2 + halfHeight;
        final int row = y + this.height / 2 - 2;
        int halfWidth = 1;
        for (int i = row - halfHeight; i <= row + halfHeight; ++i) {
            if (i != row) {
                GraphicsUtil.drawLine(g, centerX - halfWidth, i, centerX + halfWidth, i);
            }
            if (i < row) {
                ++halfWidth;
            }
            else {
                --halfWidth;
            }
        }
    }
    
    public final String toString() {
        return new StringBuffer().append("DB-").append(this.width).append("x").append(this.height).append(",H=").append(this.link).toString();
    }
}
