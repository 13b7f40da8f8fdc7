package unnamed;

/**
 * A mutable string. 
 * 
 *
 */

public final class MutableString
	extends Value {

//
// Fields
//

	private String text;

    /**
     * The index to which new text will be inserted or the index of the first character of the text to be removed.
     */
	private int index = -1;

//
// Constructors
//
	
	/**
	 * The constructor.
	 * 
	 * @param text The initial text.
	 */
	public MutableString(String text) {
		this.text = text;
	}

//
// Methods
//
    
    /**
     * Compares the character sequence in this object with that in the specified object.
     * @param o another object
     * @return true if the character sequence in this object is equal to that in the specified object, false otherwise
     */
    public final boolean equals(Object o) {
        // Only the text is compared; the index of the last removal plays no part.
        if (!(o instanceof MutableString)) {
            return false;
        }
        return text.equals(((MutableString) o).text);
    }

    /**
     * Return the text in string representation
     * @return the string value of the text buffer.
     */
    public final String stringValue() {
        return text;
    }

    /**
     * Return the size of the text buffer
     * @return the size of the text buffer
     */
    public final int intValue() {
        return text.length();
    }

    /**
     * Check the text buffer is empty or not
     * @return true if the size of the text buffer great than 0
     */
    public final boolean boolValue() {
        return text.length() > 0;
    }

	/**
     * Remove the first occurrence of a given character sequence from the buffer.
     * @param s the given character sequence to be removed
	 * @return the reference to this object
	 */
	public final MutableString remove(String s) {
	    // The index is stored even when nothing matches, so a negative result leaves the text
	    // unchanged and makes the next insert append.
	    if (0 <= (index = Util.indexOfFrom(text, s, 0))) {
            text = text.substring(0, index) + text.substring(index + s.length());
        }
		// This is called whether or not anything was removed.
		super.push();
		
		return this;
	}

    /**
     * Insert the specified character sequence at the position of the last removal, or append it if there was none.
     * @param s the specified character sequence to be inserted into the buffer
     * @return the reference to this object
     */
	public final MutableString insert(String s) {
	    // Before any removal, or after one that matched nothing, index is -1 and the text is
	    // appended.
	    if (index < 0) {
            text += s;

        } else {
            // The index is not moved, so repeated inserts stack before each other. For example,
            // "abc" after remove("b") is "ac" with index 1; insert("X") then insert("Y") give
            // "aYXc".
            text = text.substring(0, index) + s + text.substring(index);
        }
        super.push();
		return this;
	}
}
