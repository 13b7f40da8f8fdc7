/*
 * Holds one form field's value as text and publishes it to TemplateScreen on every change. kind
 * sets the behaviour: 2 holds a single value, and other kinds hold a backslash-separated list.
 * Kind 1 drops the trailing separator when read and shows separators as commas.
 */
package unnamed;

public final class FormField
{
    public FormField parent;
    private String name;
    private int group;
    private String value;
    public int kind;
    
    private boolean isSingle() {
        return this.kind == 2;
    }
    
    /**
     * Adds &key=value only for fields in the given group, with a TMPNS- prefix stripped from the
     * name, so TMPNS-q becomes &q=. Empty values are skipped unless kind is 0.
     */
    public final String appendTo(String s, final int group) {
        if (group == this.group) {
            String key;
            if ((key = this.name).startsWith("TMPNS-")) {
                key = key.substring(6);
            }
            final String encoded;
            if ((encoded = Util.urlEncode(this.getValue())).length() > 0 || this.kind == 0) {
                s = new StringBuffer().append(s).append("&").append(key).append("=").append(this.encode(encoded)).toString();
            }
        }
        return s;
    }
    
    public final String getValue() {
        // For kind 1, a stored a\b\ reads as a\b, which encode turns into a,b.
        if (this.kind == 1 && this.value.length() != 0) {
            return this.value.substring(0, this.value.length() - 1);
        }
        return this.value;
    }
    
    private String encode(final String original) {
        if (this.kind != 1) {
            return original;
        }
        return Util.replaceAll(original, "\\", ",", false);
    }
    
    public final void setValue(final String value) {
        this.value = value;
        TemplateScreen.setVariable(this.name, this.encode(this.getValue()));
    }
    
    private static String wrap(final String s) {
        return new StringBuffer().append("\\").append(s).append("\\").toString();
    }
    
    public final boolean containsValue(final String s) {
        if (this.isSingle()) {
            return s.equals(this.value);
        }
        // Backslashes around both sides make this match whole entries, so ab is not found inside
        // the entry abc.
        return -1 < new StringBuffer().append("\\").append(this.value).toString().indexOf(wrap(s));
    }
    
    /**
     * Toggles the entry. A single field is cleared on a match and otherwise takes the new value.
     * In a list, removing a from a\ leaves an empty string, and b, which is not present, is
     * prepended to a\ to give b\a\.
     */
    public final void removeValue(String value) {
        if (this.isSingle()) {
            if (value.equals(this.value)) {
                value = "";
            }
        }
        else {
            final String wrap = wrap(value);
            final String s = new StringBuffer().append("\\").append(this.value).toString();
            if (-1 < s.indexOf(wrap)) {
                value = Util.replaceAll(s, wrap, "\\", true).substring(1);
            }
            else {
                value = new StringBuffer().append(value).append(s).toString();
            }
        }
        this.setValue(value);
    }
    
    public FormField(final FormField parent, final String name, final String value, final int group) {
        this.kind = 0;
        this.parent = parent;
        this.name = name;
        this.group = group;
        this.setValue(value);
    }
    
    public final String toString() {
        return new StringBuffer().append("FEl[").append(this.name).append("]").append(this.kind).toString();
    }
}
