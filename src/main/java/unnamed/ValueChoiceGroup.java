package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

/**
 * Popup choice group that keeps a value per entry
 */
public final class ValueChoiceGroup extends ChoiceGroup implements NamedValue
{

	/**
	 * One value per appended entry
	 */
	private final Vector values;

	private final String name;


	public ValueChoiceGroup(String uiName)
	{
		// No label; shown as a popup.
		super(null, Choice.POPUP);
		this.values = new Vector();
		this.name = uiName;
	}


	/**
	 * Overload, the label is the value
	 */
	public final int append(String label, Image icon)
	{
		// Routed through appendWithValue so every entry gets a value.
		return this.appendWithValue(label, icon, label);
	}


	/**
	 * Overload
	 */
	public final int appendWithValue(String label, Image icon, String value)
	{
		// The value index matches the entry index because both lists grow here together.
		this.values.addElement(value);
		return super.append(label, icon);
	}


	/**
	 * Value of the selected entry, "" if none
	 */
	public final String getValue()
	{
		int selection;
		// getSelectedIndex gives -1 when nothing is selected, for example in an empty group.
		return ((selection = this.getSelectedIndex()) == -1 ? "" : this.values.elementAt(selection).toString());
	}


	public final String getName()
	{
		return this.name;
	}


}
