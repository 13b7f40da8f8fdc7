/*
 * Declares Value as an ExprNode subtype that adds no members of its own.
 */
package unnamed;

public class Value extends ExprNode
{
}
