/*
 * Evaluates a small infix expression language by turning text into nodes on one static, doubly
 * linked ring that works as a stack, whose sentinel head is made once at class load. Each new node
 * links itself just after head, so the newest token is on top. After every token, reduceTop keeps
 * asking the node under a value on top to reduce until nothing changes. Parentheses are counted as
 * depth on nodes rather than stored as nodes. At the end the ring should hold one result, which is
 * popped and converted by the evaluate methods.
 */
package unnamed;

public class ExprNode {
	/**
	 * Sentinel of the ring: head.next is the top of the stack, and an empty ring has head linked
	 * to itself.
	 */
	private static ExprNode head = null;
	private ExprNode prev;
	public ExprNode next;
	public int depth;

	static //Create the sentinel head of the ring
	{
		head = new ExprNode();
	}
	/**
	 * Head is null only for the sentinel built in the static block, so that node links to itself;
	 * every later node pushes itself on top.
	 */
	public ExprNode()
	{
		if (head == null)
		{
			this.prev = this;
			this.next = this;
		}
		else
		{
			this.push();
		}
	}

	public final void push() //Link to main ExprNode.head
	{
		this.next = head.next;
		head.next = this;
		this.prev = head;
		this.next.prev = this;
	}

	/**
	 * On an empty ring head.next is head, so the relinking leaves the ring as it was and head
	 * itself is returned after a debug code; otherwise the popped node is fully unlinked.
	 */
	public static ExprNode pop() //Pop from linked list of ExprNode
	{
		ExprNode next = head.next;
		head.next = next.next;
		next.next.prev = head;
		if (next == head)
		{
			Util.debug(2152);
		}
		else
		{
			next.prev = null;
			next.next = null;
		}
		return next;
	}

	/**
	 * Counts nodes by walking prev links back to head, returns -1 on a null link, and stops at 21
	 * so a ring that never returns to head still ends.
	 */
	private static int countRing()
	{
		ExprNode next = head;
		int count = 0;
		while ((next = next.prev) != head)
		{
			if (next == null)
			{
				return -1;
			}
			if (count > 20)
			{
				break;
			}
			count++;
		}
		return count;
	}

	public ExprNode reduce()
	{
		return null;
	}

	/**
	 * Succeeds only when the top is a Value and something other than head lies below it; that
	 * lower node's reduce decides, and the base version returns null, which ends the loop.
	 */
	private static boolean reduceTop()
	{
		ExprNode next;
		if (!((next = head.next) instanceof Value) || (next = next.next) == head) return false;
		if (next.reduce() != null) return true;
		return false;
	}

	/**
	 * The base conversions print a failure assertion code and return a neutral default; only node
	 * types that override them give real values.
	 */
	public boolean equals(Object obj)
	{
		Util.check(false, 2155);
		return false;
	}

	public String stringValue()
	{
		Util.check(false, 2156);
		return "";
	}

	public int intValue()
	{
		Util.check(false, 2157);
		return 0;
	}

	public boolean boolValue()
	{
		Util.check(false, 2158);
		return false;
	}

	private static ExprNode parse(String text)
	{
		int i = 0, length = text.length();
		boolean noErrorYet = true;
		while (i < length)
		{
			char c = text.charAt(i++);
			if (c != 32)
			{
				if (c == ')')
				{
					// Closes the innermost open group by scanning down from the top for the first
					// node with a positive depth.
					ExprNode next = head;
					boolean found = false;
					do
					{
						if ((next = next.next).depth > 0)
						{
							next.depth--;
							while(reduceTop());
							found = true;
							break;
						}
					} while (next != head);
					if (!found)
					{
						Util.debug(2154);
					}
				}
				else if (c == '(')
				{
					// Open groups are counted on the current top node; on an empty ring this is
					// head itself.
					head.next.depth++;
				}
				else if (c == '`')
				{
					int start = i;
					if (i >= length)
					{
						Util.debugPrint(2167, text);
					}
					else
					{
						while (i < length && '`' != text.charAt(i++));
						// Using i - 1 leaves out the closing backtick.
						new MutableString(text.substring(start, i - 1));
					}
				}
				else
				{
					int index;
					// Digits sit at indices 0 to 9 of the lookup string, so the index is the
					// digit's value; any higher index is an operator.
					if ((index = Util.lastIndexOfChar("0123456789=!<>+-*/&|", c)) < 0)
					{
						if(noErrorYet)
						{
							noErrorYet = false;
							// Only the first unknown character is reported, together with the rest
							// of the text.
							Util.debugPrint(2160, text.substring(i - 1));
						}
					}
					else if (index < 10)
					{
						IntValue intValue = new IntValue(index);
						while (i < length)
						{
							char following;
							if ((following = text.charAt(i)) >= 48 && following <= 57)
							{
								// Folds in following digits: for "42", 4 * 10 + ('2' - 48) gives
								// 42.
								intValue.value *= 10;
								intValue.value = (intValue.value + following) - 48;
								++i;
								continue;
							}
							break;
						}
					}
					else
					{
						char following = 0;
						if (i < length && ((following = text.charAt(i)) == c || following == '='))
						{
							++i;
							// A doubled operator, or one followed by '=', becomes a single code by
							// adding 100, so "<=" is passed as '<' + 100.
							c += 100;
						}
						new BinaryExpr(c);
					}
				}
				while (reduceTop());
			}
		}
		// Leftover nodes mean the text did not reduce to one value; 2162 is reported only if no
		// unknown character was reported, then top nodes are popped until the earliest pushed one
		// remains.
		if (countRing() != 1)
		{
			if(noErrorYet)
			{
				Util.debug(2162);
			}
			while(countRing() > 1)
			{
				pop();
			}
		}
		return pop();
	}

	/**
	 * Every evaluate call parses through the same static ring and pops its result from it.
	 */
	public static String evaluateString(String text)
	{
		return parse(text).stringValue();
	}

	public static int evaluateInt(String text)
	{
		return parse(text).intValue();
	}

	public static boolean evaluateBool(String text)
	{
		return parse(text).boolValue();
	}
}
