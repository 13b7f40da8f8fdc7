/*
 * A command carrying a key, a tag and alternative text besides its label, type and priority; both
 * public constructors delegate to one private constructor, the shorter leaving key and alternative
 * text null.
 */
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
    int commandType,
    int priority,
    String tag,
    String altText, 
    String label,
    Runnable action)
  {
    super(label, commandType, priority);
    this.key = key;
    this.tag = tag;
    this.altText = altText;
    this.action = null;
  }

  public NamedCommand(
    String key,
    int commandType,
    int priority,
    String tag,
    String altText, 
    String label)
  {
    this(key, commandType, priority, tag, altText, label, null);
  }

  /**
   * Argument order differs from the longer constructor: tag and label come first here.
   */
  public NamedCommand(String tag, String label, int commandType, int priority)
  {
    this(null, commandType, priority, tag, null, label, null);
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
