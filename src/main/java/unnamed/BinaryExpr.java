/*
 * Reduces one operator over operands taken from the expression stack to a new value node. It
 * returns null while depth is positive, or when a non-value follows an operator that has no unary
 * form. '!', '-' and '&' act as unary when the next node is not a Value: logical not, negation,
 * and URL-encoding of the operand's string.
 */
package unnamed;

public final class BinaryExpr extends ExprNode {
	private int operator;

	public BinaryExpr(int operator) {
		this.operator = operator;
	}

	public final ExprNode reduce() {
		if (depth > 0)
			return null;
		boolean unary;
		if (unary = !(next instanceof Value)) {
			if ('!' != operator && '-' != operator && '&' != operator) {
				Util.debug(2164);
				return null;
			}
		}
		// Pops the right operand, discards the next entry, and pops the left operand only for
		// binary use.
		ExprNode second = ExprNode.pop(), first = null;
		ExprNode.pop();
		if (!unary)
			first = ExprNode.pop();
		switch (operator) {
			case '!':
				return new BoolValue(!second.boolValue());
			case '&':
				if (unary)
					return new MutableString(Util.urlEncode(second.stringValue()));
				return new IntValue(first.intValue() & second.intValue());
			case '-':
				if (unary)
					return new IntValue(0 - second.intValue());
				// Two strings subtract by removal and add by insertion; any other mix falls back
				// to int arithmetic.
				if (first instanceof MutableString && second instanceof MutableString)
					return ((MutableString) first).remove(second.stringValue());
				return new IntValue(first.intValue() - second.intValue());
			case '+':
				if (first instanceof MutableString && second instanceof MutableString) {
					return ((MutableString) first).insert(second.stringValue());
				}
				return new IntValue(first.intValue() + second.intValue());
			case '*':
				return new IntValue(first.intValue() * second.intValue());
			case '/':
				int a = first.intValue(), b;
				// Division by zero logs and saturates by the dividend's sign, e.g. 7/0 gives
				// Integer.MAX_VALUE and -3/0 gives Integer.MIN_VALUE.
				if ((b = second.intValue()) != 0)
					return new IntValue(a / b);
				Util.debug(2165);
				return new IntValue(a >= 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE);
			case '<':
				return new BoolValue(first.intValue() < second.intValue());
			case '>':
				return new BoolValue(first.intValue() > second.intValue());
			case '|':
				return new IntValue(first.intValue() | second.intValue());
			// two-character operators are coded as their first character + 100
			case '!' + 100: // !=
				return new BoolValue(!first.equals(second));
			case '<' + 100: // <=
				return new BoolValue(first.intValue() <= second.intValue());
			case '=' + 100: // ==
				return new BoolValue(first.equals(second));
			case '>' + 100: // >=
				return new BoolValue(first.intValue() >= second.intValue());
			case '&' + 100: // &&
				return new BoolValue(first.boolValue()
						&& second.boolValue());
			case '|' + 100: // ||
				return new BoolValue(first.boolValue()
						|| second.boolValue());
		}
		// Unknown operator codes log and yield false.
		Util.debug(2166);
		return new BoolValue(false);
	}
}
