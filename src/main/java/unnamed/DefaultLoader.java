package unnamed;

public class DefaultLoader extends ExprNode
{
}
