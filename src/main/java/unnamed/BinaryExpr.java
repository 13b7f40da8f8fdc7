package unnamed;

public final class BinaryExpr extends ExprNode {
	private int operator;

	public BinaryExpr(int operator) {
		this.operator = operator;
	}

	public final ExprNode getContext() {
		if (depth > 0)
			return null;
		boolean unary;
		if (unary = !(next instanceof Value)) {
			if ('!' != operator && '-' != operator && '&' != operator) {
				Util.debug(2164);
				return null;
			}
		}
		ExprNode deref = ExprNode.unlink(), first = null;
		ExprNode.unlink();
		if (!unary)
			first = ExprNode.unlink();
		switch (operator) {
			case '!':
				return new BoolValue(!deref.boolValue());
			case '&':
				if (unary)
					return new MutableString(Util.urlEncode(deref.stringValue()));
				return new IntValue(first.intValue() & deref.intValue());
			case '-':
				if (unary)
					return new IntValue(0 - deref.intValue());
				if (first instanceof MutableString && deref instanceof MutableString)
					return ((MutableString) first).remove(deref.stringValue());
				return new IntValue(first.intValue() - deref.intValue());
			case '+':
				if (first instanceof MutableString && deref instanceof MutableString) {
					return ((MutableString) first).insert(deref.stringValue());
				}
				return new IntValue(first.intValue() + deref.intValue());
			case '*':
				return new IntValue(first.intValue() * deref.intValue());
			case '/':
				int a = first.intValue(), b;
				if ((b = deref.intValue()) != 0)
					return new IntValue(a / deref.intValue());
				Util.debug(2165);
				return new IntValue(a >= 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE);
			case '<':
				return new BoolValue(first.intValue() < deref.intValue());
			case '>':
				return new BoolValue(first.intValue() > deref.intValue());
			case '|':
				return new IntValue(first.intValue() | deref.intValue());
			// two-character operators are coded as their first character + 100
			case '!' + 100: // !=
				return new BoolValue(!first.equals(deref));
			case '<' + 100: // <=
				return new BoolValue(first.intValue() <= deref.intValue());
			case '=' + 100: // ==
				return new BoolValue(first.equals(deref));
			case '>' + 100: // >=
				return new BoolValue(first.intValue() >= deref.intValue());
			case '&' + 100: // &&
				return new BoolValue(first.boolValue()
						&& deref.boolValue());
			case '|' + 100: // ||
				return new BoolValue(first.boolValue()
						|| deref.boolValue());
		}
		Util.debug(2166);
		return new BoolValue(false);
	}
}
