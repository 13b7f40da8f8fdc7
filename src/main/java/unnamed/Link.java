/*
 * Holds one link's target, hint, access key, group and selection state, plus a screen rectangle
 * and the item that owns it.
 */
package unnamed;

public final class Link
{
    public String url;
    public String hint;
    public int accessKey;
    public int group;
    public boolean selected;
    public FormField field;
    public TextItem owner;
    public int left;
    public int top;
    public int right;
    public int bottom;
    
    public final void resetBounds() {
        // Bounds start inverted, with top and left high and bottom and right low, so the rectangle
        // is empty until real extents are written.
        this.top = 9999;
        this.left = 9999;
        this.bottom = -9999;
        this.right = -9999;
    }
    
    public Link(final HtmlForm htmlForm, final String url, final String hint, final int accessKey, final int group, final FormField field) {
        Util.check(url != null, 1484);
        this.resetBounds();
        this.url = url;
        this.hint = hint;
        this.accessKey = accessKey;
        this.group = group;
        this.field = field;
        // A url starting with |T| marks a toggle, which binds to the form's formFields instead of
        // the field passed in.
        if (this.isToggle()) {
            this.field = htmlForm.formFields;
        }
    }
    
    public final boolean isToggle() {
        return this.url.startsWith("|T|");
    }
    
    public final boolean setSelected(final boolean selected) {
        final boolean wasSelected = this.selected;
        // The owner is notified only on an actual change, so owner must be set before such a call;
        // the previous state is returned.
        if ((this.selected = selected) != wasSelected) {
            this.owner.setSelected(selected);
        }
        return wasSelected;
    }
    
    public final String toString() {
        return Util.truncate(this.url, 20);
    }
}
