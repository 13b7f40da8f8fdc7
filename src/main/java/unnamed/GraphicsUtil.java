/*
 * Wraps LCDUI drawing, images, fonts and display switching behind Object-typed parameters, casting
 * them to Graphics, Image or Displayable, so callers need no LCDUI types. Fonts are cached lazily
 * by index, and text measurement goes through the same cache as drawing.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import survol.FM.FM;

public final class GraphicsUtil {
	// =========================================== Drawing Functions ======

	public static void drawText(Object g, String s, int x, int y) {
		((Graphics) g).drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawTextCentered(Object g, String s, int x, int y) {
		((Graphics) g).drawString(s, x, y, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * A null image is skipped, so a view whose label image failed to allocate draws nothing.
	 */
	public static void drawImage(Object g, Object img, int x, int y) {
		if (img == null)
			return;
		((Graphics) g).drawImage((Image) img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawLine(Object g, int x1, int y1, int x2, int y2) {
		((Graphics) g).drawLine(x1, y1, x2, y2);
	}

	public static void fillRect(Object g, int x, int y, int w, int h) {
		((Graphics) g).fillRect(x, y, w, h);
	}

	public static void drawCheckbox(Object g, int x1, int y1, boolean radio, boolean on) {
		// Box side is half a line height rounded up, e.g. 8 for a 15 px line; a set radio is
		// filled with two overlapping rects, and a set checkbox is crossed.
		int h = (HtmlForm.perLine + 1) / 2;
		if (radio) {
			((Graphics) g).drawArc(x1, y1, h, h, 0, 360);
			if (on) {
				((Graphics) g).fillRect(x1 + 3, y1 + 2, h - 5, h - 3);
				((Graphics) g).fillRect(x1 + 2, y1 + 3, h - 3, h - 5);
			}
			return;
		}
		((Graphics) g).drawRect(x1, y1, h, h);
		if (on) {
			((Graphics) g).drawLine(x1, y1, x1 + h, y1 + h);
			((Graphics) g).drawLine(x1 + h, y1, x1, y1 + h);
		}
	}

	public static Object createImage(int width, int height) {
		return Image.createImage(width, height);
	}

	public static Object createImageFrom(DataSource source) {
		return Image.createImage(source.data, 0, source.length);
	}

	public static Object getImageGraphics(Object image) {
		return ((Image) image).getGraphics();
	}

	public static Display showDisplayable(Object displayable) {
		Display display;
		// Errors from setCurrent are reported instead of thrown; the display is returned even when
		// none was found.
		if (Util.check((display = Display.getDisplay(FM.instance)) != null, 2707)) {
			try {
				display.setCurrent(((Displayable) displayable));
			} catch (java.lang.Throwable e) {
				FMScreen.reportError(e, 2703);
			}
		}
		return display;
	}

	public static void showTextBox(String text, String title) {
		if (title.length() == 0)
			title = "Press TALK to Call";
		FM.print(text);
		// Allows at most 20 phone-number chars; its Back command goes to FM.commandAction, which
		// opens the menu.
		Displayable t = new TextBox(title, text, 20, TextField.PHONENUMBER);
		t.addCommand(FM.backCommand);
		t.setCommandListener(FM.instance);
		showDisplayable(t);
	}

	public static void setColor(Object g, int r, int green, int b) {
		((Graphics) g).setColor(r, green, b);
	}

	/**
	 * Slots 0 and 1 are preloaded; the rest fill on first use.
	 */
	private static Font[] fonts = new Font[] {
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
			null, null,
			null, null, null, null
	};

	private static Font loadFont(int i) {
		if (i >= fonts.length)
			i = 0;
		// Bits 0-1 of the index give the style (plain, bold, italic, bold italic), and indexes 4
		// and up use medium size, e.g. 5 is bold medium; indexes past the table fall back to 0.
		if (fonts[i] == null)
			fonts[i] = Font.getFont(
					Font.FACE_SYSTEM,
					i & 3,
					(i >= 4) ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
		return fonts[i];
	}

	public static void setFont(Object g, int index) {
		((Graphics) g).setFont(loadFont(index));
	}

	public static void setDefaultFont(Object g) {
		setFont(g, 0);
	}

	public static int stringWidth(String text, int index) {
		return loadFont(index).stringWidth(text);
	}

	public static int fontHeight(int index) {
		return loadFont(index).getHeight();
	}

	public static int fitText(String text, int maxWidth, int count, int fontIndex,
			boolean fromEnd) {
		Font xf = loadFont(fontIndex);
		if (fromEnd) {
			// Shrinks count one char at a time until the suffix (or, below, the prefix) fits
			// maxWidth; returns 0 if nothing fits, and count must not exceed the text length.
			while (count > 0 && xf.substringWidth(text, text.length() - count, count) > maxWidth)
				count--;
		} else {
			while (count > 0 && xf.substringWidth(text, 0, count) > maxWidth)
				count--;
		}
		return count;
	}
} //
