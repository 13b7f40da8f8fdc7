package unnamed;

import survol.FM.FM;

public final class PictureItem extends TextItem
{
    private CachedLoader image;
    
    public PictureItem(final HtmlForm form, final String s, final Link link, final String str) {
        super(form, s, link, 0, null);
        if (-1 < str.indexOf(" _")) {
            final int[] array = new int[2];
            Util.parseSize(str, array);
            this.textWidth = array[0];
            this.minWidth = array[1];
            return;
        }
        this.image = CachedLoader.obtain(str, true);
        this.textWidth = this.image.dimensions[0] + 2;
        this.minWidth = this.image.dimensions[1] + 2;
        if (super.hasActiveLink()) {
            this.textWidth += HtmlForm.perLine - 2;
        }
        this.minWidth += 5;
    }
    
    public final void paintText(final Object o, int n, int n2, final boolean b) {
        if (this.image != null) {
            try {
                ++n2;
                final Object result;
                if ((result = this.image.getResult()) != null) {
                    ++n;
                    ++n2;
                    GraphicsUtil.drawImage(o, result, n, n2);
                }
                else {
                    super.paintText(o, n, n2, super.hasLink());
                }
            }
            catch (Throwable t) {
                FM.print(new StringBuffer().append("ex drawing ").append(this.image).toString());
            }
        }
    }
    
    public final String toString() {
        return new StringBuffer().append(super.toString()).append(" IMG").toString();
    }
}
