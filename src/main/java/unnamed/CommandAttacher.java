/*
 * Callback that adds one command to a NetUtil target when the work is done, and passes any failure
 * to that target's error handler.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class CommandAttacher implements Callback
{
  private final NetUtil target;
  private final Command command;

  public CommandAttacher(NetUtil target, Command command)
  {
    this.target = target;
    this.command = command;
  }

  public final void onDone()
  {
    target.addCommand(command);
  }

  public final void onStart()
  {
  }

  public final void onError(Exception exception)
  {
    target.handleError(exception);
  }
}
