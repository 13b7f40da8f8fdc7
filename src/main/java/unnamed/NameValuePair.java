/*
 * Holds one name and value pair, set once in the constructor and returned unchanged by getName and
 * getValue.
 */
package unnamed;

/**
 * Basic POST data field
 */
public final class NameValuePair implements NamedValue
{

	private final String name;

	private final String value;


	/**
	 * Trivial value holder
	 */
	public NameValuePair(String givenName, String givenValue)
	{
		this.name = givenName;
		this.value = givenValue;
	}


	/**
	 * Key
	 */
	public final String getName()
	{
		return this.name;
	}


	public final String getValue()
	{
		return this.value;
	}


}
