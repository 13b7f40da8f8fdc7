/*
 * Shows a form input as an inline text box and, when it is activated, edits the value in a
 * separate device form. hitTest builds a Form with a TextField, a view of this item and a preview
 * image, then shows it. Each text change is written back to the link's field and the preview is
 * redrawn. closeEditor, reached through finish or deselection, commits the final text, drops the
 * editor and redisplays the page. paintText wraps the text over maxLines rows with drawLines,
 * scrolls so the end of the text stays visible, and draws the cursor while the link is selected.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import survol.FM.FM;

public final class TextEditItem extends TextItem implements ItemStateListener
{
	private String textAfterCursor;					//Text drawn after the cursor while selected
	/**
	 * scrollOffset is zero or negative and counts the wrapped rows hidden above the box;
	 * charsPerLine caps how many characters fitText is asked to try on one row.
	 */
	private int maxLines, scrollOffset, charsPerLine, maxLength;
	/**
	 * 4 by default; -1 when the letter case string is not found in "AAaa", which makes the editor
	 * numeric.
	 */
	private int inputMode;
	/**
	 * Height kept above the preview image, shared by all instances and set each time an editor
	 * opens.
	 */
	private static int imageOffset;
	/**
	 * Set while an editor form is open; hitTest opens a new one only when this is null.
	 */
	private TextField textField;
	private ImageItem previewItem;

	public static boolean digitsAsArrows;

	public TextEditItem(final HtmlForm container, Link link, boolean password, String letterCase, int size, int lineCount, int limit)
	{
		this(container, link, password, letterCase, size, lineCount, limit, (byte)0);
	}

	private TextEditItem(HtmlForm container, Link link, boolean password, String letterCase, int size, int lineCount, int limit, byte unused)
	{
		super(container, link.field.getValue(), link, 0, null);
		textAfterCursor = "";
		inputMode = 4;
		maxLines = lineCount < 1 ? 1 : lineCount;
		// One perLine per row plus 4 pixels of border.
		height = maxLines * HtmlForm.perLine + 4;
		width = HtmlForm.canvasWidth - 8 - 4;
		if(size > 0)
		{
			// A size narrows the box: size 20 with perLine 12 gives 22 * 12 / 2 = 132, used only
			// if narrower than the canvas width minus 12.
			int tempWidth = ((size + 2) * HtmlForm.perLine) / 2;
			if(width > tempWidth) width = tempWidth;
		}
		// Estimates characters per row from the width of four sample letters: width 120 and a 24
		// pixel sample give 480 / 24 - 2 = 18.
		charsPerLine = ((width << 2) / GraphicsUtil.stringWidth("hurl", 0)) - 2;
		maxLength = limit < 1 ? 2048 : limit;
		// "AaA" maps to 3, "AA", "Aa" and "aa" to 0, 1 and 2, and any other string of two or more
		// characters to -1.
		if(null != letterCase && letterCase.length() >= 2) inputMode = letterCase.equals("AaA") ? 3 : "AAaa".indexOf(letterCase);
	}

	//Opens the editor form unless the action moves focus up or down
	public final boolean hitTest(int keyCode, int gameAction)
	{
		boolean flag = false;
		if(textField == null && gameAction != Canvas.UP && gameAction != Canvas.DOWN)
		{
			// With perLine 12 this keeps 12 * 7 / 4 + 8 = 29 pixels above the preview.
			imageOffset = ((HtmlForm.perLine * 7) / 4) + 8;
			int type = 0;
			if(inputMode == -1) type = TextField.NUMERIC;
			// Type 0 is TextField.ANY.
			textField = new TextField(null, null, maxLength, type);
			try
			{
				textField.setString(link.field.getValue());
			}
			catch(IllegalArgumentException e) {} // a preset over the limit or not a number: an empty editor
			previewItem = new ImageItem(null, null, 0, null);
			final Form editForm = new Form(null, new Item[]{textField, new CustomItemView(this), previewItem});
			// Runs after imageOffset and previewItem are set, since it uses both.
			updatePreview();
			editForm.addCommand(new Command("Done", Command.OK, 1));
			editForm.setCommandListener(FM.instance);
			editForm.setItemStateListener(this);
			GraphicsUtil.showDisplayable(editForm);
			flag = true;
		}
		// True tells the caller the key was used; UP, DOWN, or an editor already open give false.
		if(flag)
		{
			form.repaint();
			return true;
		}
		return false;
	}

	/**
	 * Draws text as wrapped rows from row linesToSkip, which may be negative so rows scrolled
	 * above the box are measured but not drawn. Returns the end position packed as (row << 16) +
	 * xOffset, so row 2 at x 37 gives 131109. With mode set it also paints the box background, the
	 * scroll-up mark and a 3 pixel indent on the first row.
	 */
	private int drawLines(Object graphics, boolean mode, int x, int y, String text, int xOffset, int linesToSkip)
	{
		if(mode)
		{
			Util.setColorIndex(graphics, 5);
			GraphicsUtil.fillRect(graphics, x, y, width - 2, height - 6);
			Util.setColorIndex(graphics, 0);
		}
		int textLength;
		while(0 < (textLength = text.length()))
		{
			if(linesToSkip >= maxLines) break;
			if(mode && linesToSkip == 0) //First line
			{
				if(scrollOffset < 0) //Scroll up arrow
				{
					GraphicsUtil.drawLine(graphics, x + 2, y + 1, x + 2, y + 1);
					GraphicsUtil.drawLine(graphics, x + 1, y + 2, x + 3, y + 2);
				}
				xOffset = xOffset + 3;
			}
			int lineWidth = (width - 4) - xOffset;
			String substring = text;
			int charCount;
			if(mode && linesToSkip == 0 && maxLines == 1)
			{
				// A single-row box shows the last charCount characters so the latest typing stays
				// visible, with a left arrow when the start is cut off.
				charCount = GraphicsUtil.fitText(text, lineWidth - 2, textLength > charsPerLine ? charsPerLine : textLength, 0, true);
				if(charCount < textLength) //Can't fit all the text
				{
					substring = text.substring(text.length() - charCount); //Show the end
					text = substring;
					int cursorY = (y + (height / 2)) - 2;
					GraphicsUtil.drawLine(graphics, x + 2, cursorY - 3, x + 2, cursorY); //Left arrow
					cursorY--;
					GraphicsUtil.drawLine(graphics, x + 1, cursorY, x + 1, --cursorY);
				}
			}
			else
			{
				charCount = GraphicsUtil.fitText(text, lineWidth, textLength > charsPerLine ? charsPerLine : textLength, 0, false);
				// Nothing fits in the space left by earlier text, so go on at the left edge of the
				// next row.
				if(charCount == 0)
				{
					++linesToSkip;
					xOffset = 0;
					continue;
				}
				else if(mode && charCount < textLength && ' ' != text.charAt(charCount)) //Not a space
				{
					// Break after the last space when it lies past the third character; otherwise
					// a word that follows earlier text on the row moves whole to the next row, and
					// one at the row start is cut where it stands.
					int lastWord = 1 + text.substring(0, charCount).lastIndexOf(' ');
					if(lastWord > 3) charCount = lastWord;
					else if(xOffset > 0)
					{
						++linesToSkip;
						xOffset = 0;
						continue;
					}
				}
				if(charCount < textLength) substring = text.substring(0, charCount);
			}
			// Rows above the box or past the last row are skipped but still move the position on.
			if(linesToSkip >= 0 && linesToSkip < maxLines) GraphicsUtil.drawText(graphics, substring, 1 + x + xOffset, 1 + y + (HtmlForm.perLine * linesToSkip));
			xOffset += GraphicsUtil.stringWidth(substring, 0);
			text = text.substring(charCount);
		}
		// An empty first row still keeps 3 pixels so the cursor sits inside the box.
		if(linesToSkip == 0 && xOffset < 3) xOffset = 3;
		return (linesToSkip << 16) + xOffset;
	}

	public final void paintText(Object graphics, int x, int y, boolean underlined)
	{
		Util.setColorIndex(graphics, 1);
		GraphicsUtil.fillRect(graphics, x++, y++, width - 1, height - 5);
		GraphicsUtil.setDefaultFont(graphics);
		int boxY = y;
		int lastLine = maxLines - 1;
		int retries = 9;
		int lastOffset, temp, lineCount;
		do //Adjust scrollOffset until the text ends on the last visible line
		{
			lastOffset = scrollOffset;
			temp = drawLines(graphics, true, x, y, text, 0, scrollOffset);
			lineCount = temp >> 16;
			// With three rows, text that ends on row 4 at offset 0 moves scrollOffset to -2; the
			// next pass ends on row 2 and the loop stops. Each pass repaints the background, so
			// only the last layout remains, and nine passes is the most.
			if (lineCount > lastLine)
			{
				scrollOffset -= lineCount - lastLine;
			}
			else
			{
				int spare = lastLine - lineCount;
				if (spare > 0)
				{
					// Spare rows scroll back down, but never past 0.
					scrollOffset += spare;
					if (scrollOffset > 0) scrollOffset = 0;
				}
			}
		} while (scrollOffset != lastOffset && --retries > 0);
		// The low 16 bits: the x position where the text ended.
		int xOffset = temp - (lineCount << 16);
		if(link != null && link.selected)
		{
			int cursorY = (lineCount * HtmlForm.perLine) + 1;
			// The cursor stands one pixel right of the text's end on its last row, and
			// textAfterCursor goes on from there.
			int cursorX = x + ++xOffset;
			Util.setColorIndex(graphics, 4);
			GraphicsUtil.drawLine(graphics, cursorX, boxY + cursorY + 1, cursorX, (boxY + cursorY + HtmlForm.perLine) - 5); //Draw text cursor
			if(0 <= lineCount)
			{
				temp = drawLines(graphics, false, 1 + x, boxY, textAfterCursor, xOffset, lineCount);
				lineCount = temp >> 16;
			}
		}
		if(lineCount >= maxLines) //Text continues past the last line
		{
			int scrollX = (x + width) - 4;
			GraphicsUtil.drawLine(graphics, scrollX, (boxY + height) - 7, scrollX, (boxY + height) - 8);
			GraphicsUtil.drawLine(graphics, scrollX - 1, (boxY + height) - 8, scrollX + 1, (boxY + height) - 8);
		}
	}

	//Render the page below the editor with a pointer to this field
	private void updatePreview()
	{
		final Image image = Image.createImage(HtmlForm.canvasWidth, HtmlForm.bodyHeight - imageOffset);
		final Graphics graphics = image.getGraphics();
		// Adding imageOffset draws the page as if scrolled down by the kept height; subtracting it
		// afterwards puts the form's scroll back.
		form.scrollOffset += imageOffset;
		form.drawContent(graphics);
		form.scrollOffset -= imageOffset;
		final int arrowY = (top - form.scrollOffset) - imageOffset - 1;
		final int arrowX = (left + (width / 2)) - 1;
		// arrowY is the field's top in image coordinates; the pointer and the top bar are drawn
		// only when the field lies more than 5 pixels into the image.
		if(arrowY > 5)
		{
			Util.setColorIndex(graphics, 4);
			graphics.drawLine(arrowX, arrowY, arrowX, 0);
			graphics.drawLine(9, 1, HtmlForm.canvasWidth - 15, 1);
			graphics.drawLine(7, 0, HtmlForm.canvasWidth - 13, 0);
		}
		previewItem.setImage(image);
	}

	public final void itemStateChanged(final Item item)
	{
		// Each change in the text field is stored at once, so the preview shows the page with the
		// new value.
		if(item == textField)
		{
			commitText();
			updatePreview();
		}
	}

	private void commitText()
	{
		// Keeps the drawn text and the link's field value the same.
		link.field.setValue(text = textField.getString());
	}

	private void closeEditor()
	{
		// Committing before clearing textField keeps the last edit; clearing it lets the next
		// hitTest build a fresh editor.
		commitText();
		textField = null;
		previewItem = null;
		FMScreen.reshow();
	}

	public final String finish()
	{
		// The returned string is always empty.
		if(textField != null) closeEditor();
		return "";
	}

	public final void setSelected(final boolean selected)
	{
		// Losing selection closes an open editor; the repaint runs either way so the cursor
		// appears or goes away.
		if(!selected && textField != null) closeEditor();
		form.repaint();
	}
}
