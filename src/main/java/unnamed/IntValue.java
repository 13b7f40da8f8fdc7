/*
 * Wraps an int as a Value, equal only to another IntValue holding the same number.
 */
package unnamed;

/**
 ** an integer value.
 **/
public final class IntValue extends Value
{
  public int value;

  public IntValue(int value)
  {
    this.value = value;
  }

  public final boolean equals(Object obj)
  {
    if (!(obj instanceof IntValue))
      return false;
    return value == ((IntValue) obj).value;
  }

  public final String stringValue()
  {
    return String.valueOf(value);
  }

  public final int intValue()
  {
    return this.value;
  }

  public final boolean boolValue()
  {
    // Only positive numbers are true; zero and negatives are false.
    return this.value > 0;
  }
}
