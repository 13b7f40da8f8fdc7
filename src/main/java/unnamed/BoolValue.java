package unnamed;

/**
* Boolean value in the data model
*/
public final class BoolValue extends Value
{
	/**
	 * Equality compares only this flag; no other Value type ever equals a BoolValue, even one with
	 * the same int value.
	 */
	private boolean value;

    public BoolValue(boolean b)
    {
    	value = b;
    }

    public final boolean equals(Object o)
    {
    	if(!(o instanceof BoolValue))
     		return false;

    	if(value == ((BoolValue)o).value)
    		return true;
    	return false;
    }


    // returns the String representation of the value
    public final String stringValue()
    {
    	// Yields "1" or "0", never "true" or "false", so the text matches intValue.
    	return String.valueOf(intValue());
    }

    // 1 for true, 0 for false
    public final int intValue()
    {
    	return value?1:0;
    }


    public final boolean boolValue()
    {
    	return value;
    }

}
