package unnamed;

public final class Link
{
    public String url;
    public String title;
    public int flags;
    public int index;
    public boolean selected;
    public FormField link;
    public TextItem owner;
    public int minY;
    public int minX;
    public int maxY;
    public int maxX;
    
    public final void resetBounds() {
        this.minX = 9999;
        this.minY = 9999;
        this.maxX = -9999;
        this.maxY = -9999;
    }
    
    public Link(final HtmlForm htmlForm, final String url, final String title, final int flags, final int index, final FormField link) {
        Util.check(url != null, 1484);
        this.resetBounds();
        this.url = url;
        this.title = title;
        this.flags = flags;
        this.index = index;
        this.link = link;
        if (this.isTitleLink()) {
            this.link = htmlForm.formFields;
        }
    }
    
    public final boolean isTitleLink() {
        return this.url.startsWith("|T|");
    }
    
    public final boolean setSelected(final boolean selected) {
        final boolean selected2 = this.selected;
        if ((this.selected = selected) != selected2) {
            this.owner.setSelected(selected);
        }
        return selected2;
    }
    
    public final String toString() {
        return Util.truncate(this.url, 20);
    }
}
