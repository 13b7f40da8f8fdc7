/*
 * Shows an image as a form item, sized from the cached image's dimensions, or from a size written
 * in the url when the url contains " _".
 */
package unnamed;

import survol.FM.FM;

public final class PictureItem extends TextItem
{
    private CachedLoader image;
    
    public PictureItem(final HtmlForm form, final String alt, final Link link, final String url) {
        super(form, alt, link, 0, null);
        if (-1 < url.indexOf(" _")) {
            // A url containing " _" takes its size from Util.parseSize and loads no image, so
            // paintText draws nothing for it.
            final int[] size = new int[2];
            Util.parseSize(url, size);
            this.width = size[0];
            this.height = size[1];
            return;
        }
        this.image = CachedLoader.obtain(url, true);
        // Adds 2 pixels to each dimension, perLine - 2 more width when hasToggleLink is true, and
        // 5 more pixels of height.
        this.width = this.image.dimensions[0] + 2;
        this.height = this.image.dimensions[1] + 2;
        if (super.hasToggleLink()) {
            this.width += HtmlForm.perLine - 2;
        }
        this.height += 5;
    }
    
    public final void paintText(final Object g, int x, int y, final boolean underlined) {
        if (this.image != null) {
            try {
                ++y;
                final Object result;
                if ((result = this.image.getResult()) != null) {
                    ++x;
                    ++y;
                    GraphicsUtil.drawImage(g, result, x, y);
                }
                else {
                    // Until the image has loaded, the alt text is painted instead, underlined when
                    // the item has a link.
                    super.paintText(g, x, y, super.hasLink());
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
