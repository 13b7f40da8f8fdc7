package unnamed;

public final class ArrowButton extends TextItem
{
    public ArrowButton(final HtmlForm form, final Link link) {
        super(form, null, link, 0, null);
        this.minWidth = HtmlForm.perLine + 3;
        this.textWidth = this.minWidth / 2 + 1;
        Util.check(link != null, 1485);
        link.resetBounds();
        link.owner = this;
    }
    
    public final void paintText(final Object o, final int n, final int n2, final boolean b) {
        Util.setColorIndex(o, 0);
        GraphicsUtil.fillRect(o, n, n2, this.textWidth + 1, this.minWidth - 3);
        Util.setColorIndex(o, 5);
        GraphicsUtil.fillRect(o, n, n2, this.textWidth, this.minWidth - 4);
        Util.setColorIndex(o, 0);
        // draw a filled arrow row by row
        final int n3 = this.textWidth / 2 - 2;
        final int n4 = n + 2 + n3;
        final int row = n2 + this.minWidth / 2 - 2;
        int n5 = 1;
        for (int i = row - n3; i <= row + n3; ++i) {
            if (i != row) {
                GraphicsUtil.drawLine(o, n4 - n5, i, n4 + n5, i);
            }
            if (i < row) {
                ++n5;
            }
            else {
                --n5;
            }
        }
    }
    
    public final String toString() {
        return new StringBuffer().append("DB-").append(this.textWidth).append("x").append(this.minWidth).append(",H=").append(this.link).toString();
    }
}
