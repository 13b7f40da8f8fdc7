/*
 * Abstract character cursor over markup text: subclasses supply positions, peeking and reading,
 * and the shared methods build tag-aware scanning on top of them, keeping the last character read
 * in current.
 */
package unnamed;

public abstract class MarkupReader
{
    public char current;
    
    public abstract int position();
    
    public abstract int stepBack();
    
    public abstract boolean atEnd();
    
    public final boolean isAtTagEnd() {
        return this.atEnd() || '<' == this.peek();
    }
    
    public abstract char peek();
    
    public abstract char next();
    
    public final char advance() {
        if (this.atEnd()) {
            this.current = '\uffff';
        }
        else {
            this.current = this.next();
        }
        return this.current;
    }
    
    /**
     * Advances while each character's whitespace status equals b, so true skips spaces and false
     * skips a word. It never passes a '<' or the end.
     */
    public final void skipUntil(final boolean b) {
        while (!this.isAtTagEnd()) {
            if (b != Util.isSpace(this.peek())) {
                break;
            }
            this.advance();
        }
    }
    
    public abstract String substring(final int start, final int end);
    
    // reads up to the closing </cp> tag and returns the text before it
    public final String readCpBlock() {
        final int start;
        int end = start = this.position();
        boolean atTag = false;
        while (true) {
            if (!atTag) {
                while (!this.atEnd()) {
                    // end takes the position before the '<' is read, so the returned text stops
                    // before the tag.
                    end = this.position();
                    if (end < 0) {
                        break;
                    }
                    if (this.advance() == '<') {
                        break;
                    }
                }
            }
            if (this.atEnd()) {
                return null;
            }
            if (this.advance() == '/' && this.advance() == 'c' && this.advance() == 'p' && this.advance() == '>') {
                return this.substring(start, end);
            }
            // If the mismatching character was itself '<', the next pass checks for /cp> straight
            // away instead of scanning further. Text with no closing tag yields null.
            atTag = this.current == '<';
        }
    }
    
    public String context() {
        return this.substring(this.position() - 11, this.position() + 11);
    }
}
