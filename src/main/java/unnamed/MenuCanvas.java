/*
 * Full-screen canvas that shows a downloaded image and a title, and draws its own numbered pop-up
 * menu instead of the platform command menu. loadMenu fills the command list from numbered headers
 * and the image from the stream, and addCommand keeps that list ordered by priority. keyPressed
 * opens, closes and moves through the menu via menuOpen and selectedIndex. invokeCommand passes
 * the chosen NamedCommand to the saved CommandListener, and paint draws from the same state.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas implements Screen
{
  private Image image;
  private CommandListener commandListener;
  private String title;
  private int selectedIndex;
  private boolean menuOpen;
  /**
   * Sorted by ascending priority; each index is the row number shown in the menu minus one.
   */
  private Vector commands = new Vector(); // of NamedCommand

  public MenuCanvas(NetUtil owner)
  {
    // Full-screen mode removes the platform title and command bar, so paint draws both itself.
    super.setFullScreenMode(true);
  }

  /**
   * Does not call super, so commands never reach the platform menu. Equal priorities keep their
   * insertion order, because a command is inserted only before a strictly greater priority.
   */
  public final void addCommand(Command command)
  {
    if (!(command instanceof NamedCommand))
      return;
    NamedCommand nc = (NamedCommand) command;
    for (int i = 0; i < commands.size(); i++) {
      NamedCommand insertBefore = (NamedCommand) commands.elementAt(i);
      if (insertBefore.getPriority() > nc.getPriority()) {
        commands.insertElementAt(nc, i);
        return;
      }
    }
    commands.addElement(nc);
  }

  private void invokeCommand(int num)
  {
    // Does nothing unless the menu is open, so FIRE with the menu closed has no effect; the menu
    // closes after each dispatch.
    if (menuOpen && commandListener != null && num >= 0 && num < commands.size()) {
      commandListener.commandAction((NamedCommand) commands.elementAt(num), this);
      menuOpen = false;
      repaint();
    }
  }

  public final void loadMenu(Hashtable headers, String type, long size, InputStream inputStream)
  {
    if (type.startsWith("image")) {
      // Reads at most 10 entries, Text0/Uri0 through Text9/Uri9, and stops at the first index that
      // lacks either header.
      for (int i = 0; i < 10; i++) {
        String text = (String) headers.get("Text" + i);
        String url = (String) headers.get("Uri" + i);
        if (text == null || url == null)
          break;
        int commandType = NetUtil.parseInt((String)headers.get("Type" + i), -1);
        // Values outside 1..8, including the -1 default, fall back to Command.ITEM.
        if (commandType <= 0 || commandType > 8)
          commandType = Command.ITEM;
        addCommand(new NamedCommand(null, commandType, NetUtil.parseInt((String)headers.get("Priority" + i), 0), url, (String)headers.get("Target" + i), text));
      }
      setTitle((String) headers.get("Title"));
      // If decoding fails, the previous image, possibly null, stays in place.
      try {
        image = Image.createImage(inputStream);
      } catch (Exception ex) { }
    }
  }

  public final void onShow()
  {
  }

  public final void onHide()
  {
  }

  protected final void keyPressed(int code)
  {
    // number keys 1..9 pick a menu entry directly while the menu is open
    if (menuOpen && code >= KEY_NUM1 && code <= KEY_NUM9) {
      // KEY_NUM1 maps to index 0, so pressing 3 invokes the third row; a digit past the end of the
      // list falls through to the game-action switch.
      int num = code - KEY_NUM1;
      if (num >= 0 && num < commands.size()) {
        invokeCommand(num);
        return;
      }
    }

    switch (getGameAction(code)) {
      case UP:
        selectedIndex--;
        if (selectedIndex < 0)
          selectedIndex = 0;
        repaint();
        break;

      case LEFT:
      case RIGHT:
        break;

      case DOWN:
        selectedIndex++;
        // With an empty list this leaves selectedIndex at -1, which invokeCommand rejects and
        // which matches no row in paint.
        if (selectedIndex >= commands.size())
          selectedIndex = commands.size() - 1;
        repaint();
        break;

      case FIRE:
        invokeCommand(selectedIndex);
        break;

      default:
        switch (code) {
          case KEY_NUM0: case KEY_NUM1: case KEY_NUM2:
          case KEY_NUM3: case KEY_NUM4: case KEY_NUM5:
          case KEY_NUM6: case KEY_NUM7: case KEY_NUM8:
          case KEY_NUM9:
            break;

          default:
            // Any non-digit key without an UP, DOWN, LEFT, RIGHT or FIRE action toggles the menu.
            menuOpen = !menuOpen;
            repaint();
        }
    }
  }

  protected final void paint(Graphics g)
  {
    int width = getWidth();
    int height = getHeight();
    Font font = g.getFont();
    int h = font.getHeight() + 6;

    g.setColor(0);
    g.fillRect(0, 0, width, height);

    if (image != null) {
      g.drawImage(image, (width - image.getWidth()) / 2, (height - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    if (title != null) {
      g.setColor(0x333333);
      g.fillRect(0, 0, width, h);

      int tw = font.stringWidth(title);
      g.setColor(0xffffff);
      g.drawString(title, (width - tw) / 2, 3, Graphics.TOP | Graphics.LEFT);
    }

    if (menuOpen) {
      int maxWidth = 0;
      int rowHeight = font.getHeight() + 6;

      for (int i = 0; i < commands.size(); i++) {
        Command cmd = (Command) commands.elementAt(i);
        String cmdLabel = (i + 1) + ".  " + cmd.getLabel();
        int w = font.stringWidth(cmdLabel);
        if (w > maxWidth)
          maxWidth = w;
      }

      // Rows stack upward from the bottom edge: with a 14-pixel font each row is 20 pixels high,
      // so three commands start at height - 60.
      int y = height - rowHeight * commands.size();
      for (int i = 0; i < commands.size(); i++) {
        Command cmd = (Command) commands.elementAt(i);
        String cmdLabel = (i + 1) + ".  " + cmd.getLabel();

        if (selectedIndex == i)
          g.setColor(0xdddddd);
        else
          g.setColor(0xffffff);
        // The row is the widest label plus 10, leaving 5 pixels on each side of text drawn at x =
        // 5.
        g.fillRect(0, y, maxWidth + 10, rowHeight);

        if (selectedIndex == i)
          g.setColor(0xff0000);
        else
          g.setColor(0x888888);
        g.drawRect(0, y, maxWidth + 10, rowHeight - 1);

        if (selectedIndex == i)
          g.setColor(0xff000000);
        else
          g.setColor(0x000000);
        g.drawString(cmdLabel, 5, y + 3, Graphics.TOP | Graphics.LEFT);

        y += rowHeight;
      }

    } else {
      g.setColor(0x000000);
      g.fillRect(0, height - h, width, h);
      int labelWidth = font.stringWidth("Menu");
      g.setColor(0x333333);
      g.fillRect(0, height - h, labelWidth + 10, h);
      g.fillTriangle(labelWidth + 10, height - h, labelWidth + 10, height, labelWidth + 20 + 10, height);

      g.setColor(0xffffff);
      g.drawString("Menu", 5, height - h + 3, Graphics.TOP | Graphics.LEFT);
    }
  }

  public final void setCommandListener(CommandListener commandListener)
  {
    super.setCommandListener(commandListener);
    this.commandListener = commandListener; // save for our private use
  }

  public final void setTitle(String title)
  {
    this.title = title;
    // The title is kept for paint, and null goes to the platform so it shows no title of its own.
    super.setTitle(null);
  }

}
