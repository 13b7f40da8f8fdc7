package unnamed;

/**
 * A named form value
 */
public interface NamedValue
{
	/**
	 * Name and value make one pair of the form's data.
	 */
	String getName();

	String getValue();
}
