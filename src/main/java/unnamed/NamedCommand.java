package unnamed;

import javax.microedition.lcdui.Command;

final class NamedCommand extends Command
{
  private final String key;
  private final String altText;
  private final String tag;
  private final Runnable action;

  private NamedCommand(
    String key,
    int priority,
    int priority2,
    String tag,
    String altText, 
    String label,
    Runnable action)
  {
    super(label, priority, priority2);
    this.key = key;
    this.tag = tag;
    this.altText = altText;
    this.action = null;
  }

  public NamedCommand(
    String key,
    int level,
    int priority,
    String tag,
    String altText, 
    String label)
  {
    this(key, level, priority, tag, altText, label, null);
  }

  public NamedCommand(String tag, String label, int t1, int t2)
  {
    this(null, t1, t2, tag, null, label, null);
  }

  public final String getKey()
  {
    return key;
  }

  public final String getAltText()
  {
    return altText;
  }

  public final String getTag()
  {
    return tag;
  }

  public final Runnable getAction()
  {
    return action;
  }
}
