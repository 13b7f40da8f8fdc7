/*
 * Keeps one drawable image per frame: a loaded image fetched from the frame's URL or, until that
 * arrives, a label rendered into a box sized to the text and split onto two lines at the space
 * nearest the middle. Layout calls setPosition to place or hide each view. paintAll draws the
 * placed views starting from the pool head and stops after the first view positioned since
 * clearFirst.
 */
package unnamed;

import survol.FM.FM;

public final class CachedView extends QueueEntry {
	/**
	 * Pool size is four times FM.highestBit, so FM's first startApp must have measured memory
	 * before this class initializes; e.g. bit 9 gives 36.
	 */
	public static Pool viewList = new Pool(FM.highestBit << 2, "NView");

	private Frame page;

	private CachedLoader source;

	private Object image;

	private int halfWidth;

	private int halfHeight;

	private int centerY;

	private int centerX;

	public int startPos;

	public int endPos;

	private boolean highlighted;

	private static CachedView firstView;

	/**
	 * Drops the image and loader and detaches from the frame, so the frame no longer points at
	 * this view.
	 */
	public final void execute() {
		source = null;
		image = null;
		page.view = null;
		page = null;
	}

	public CachedView(Frame frame) {
		page = frame;
		String url;
		if (null != (url = page.imageUrl))
			source = CachedLoader.obtain(url, false);
		viewList.add(this);
		if (loadCachedImage())
			return;
		String name;
		if ((name = Util.truncate(frame.getLabel(), 35)) == null)
			return;

		/*
		 * rather than wrap a long text, we decompose a long name into two
		 * lines to reduce image box width.
		 */
		int firstHalfWidth = 0, secondHalfWidth = 0;
		String secondLine = null;
		int w = 14;
		{
			// divide in middle.
			String firstLine = name;
			int i, len = name.length();
			int n = (len - 1) / 2;
			// Checks positions outward from the middle, each i together with its mirror len-1-i;
			// for "New York City" (13 chars) it tries 6, 5 and 4, then finds the space at mirror 8
			// and splits into "New York" / "City".
			for (i = n; i > 0; i--) {
				if (firstLine.charAt(i) == ' ')
					break;
				int k = len - 1 - i;
				if (firstLine.charAt(k) == ' ') {
					i = k;
					break;
				}
			}
			// A space only at index 0, or no space at all, leaves the label on one line.
			if (i <= 0)
				i = -1; // i is position of space, or -1
			// Frames with an action keep a 14 px minimum half width; others keep only 1.
			if (!frame.hasActionAttr())
				w = 1;
			if (i >= 0) {
				secondLine = name.substring(i + 1, name.length());
				firstLine = name.substring(0, i);
				secondHalfWidth = GraphicsUtil.stringWidth(secondLine, 0) / 2;
				if (w < secondHalfWidth)
					w = secondHalfWidth;
				name = firstLine;
			}
			firstHalfWidth = GraphicsUtil.stringWidth(name, 0) / 2;
			if (w < firstHalfWidth)
				w = firstHalfWidth;
			w++;
			firstHalfWidth--;
			secondHalfWidth--; // expand one pixel each side
		}
		halfWidth = w;
		// Two lines use almost a full line height per half; one line uses half a line.
		halfHeight = HtmlForm.perLine - 2;
		if (secondLine == null)
			halfHeight = HtmlForm.perLine / 2;
		int r = HtmlForm.perLine * 3 / 4;
		Object g = image = GraphicsUtil.createImage(w + w, halfHeight + halfHeight);
		if (null == image)
			return;
		Util.setColor(g = GraphicsUtil.getImageGraphics(image), frame.getBgColor());
		GraphicsUtil.fillRect(g, 0, 0, w + w, halfHeight + halfHeight);
		Util.setColor(g, frame.getFgColor());
		GraphicsUtil.setDefaultFont(g);
		if (frame.hasActionAttr()) {
			// Action frames get an underline below each text line, at three quarters of a line
			// height.
			if (secondLine == null)
				GraphicsUtil.drawLine(g, w - firstHalfWidth, r + 1, w + firstHalfWidth, r + 1);
			else {
				GraphicsUtil.drawLine(g, w - firstHalfWidth, r, w + firstHalfWidth, r);
				GraphicsUtil.drawLine(g, w - secondHalfWidth, r + halfHeight, w + secondHalfWidth,
						r + halfHeight);
			}
		}
		if (secondLine == null) {
			GraphicsUtil.drawTextCentered(g, name, w, 1);
			return;
		}
		GraphicsUtil.drawTextCentered(g, name, w, 0);
		GraphicsUtil.drawTextCentered(g, secondLine, w, halfHeight);
	}

	private boolean loadCachedImage() {
		if (source != null) {
			Object img = source.getResult();
			if (null != img) {
				image = img;
				// Halves round up, e.g. a 25x10 image gives 13 and 5.
				halfWidth = (1 + source.dimensions[0]) / 2;
				halfHeight = (1 + source.dimensions[1]) / 2;
				source = null;
				return true;
			}
		}
		return false;
	}

	public final void setPosition(int startPos, int endPos, int centerX, boolean highlighted) {
		this.startPos = startPos;
		this.endPos = endPos;
		// centerX -1 hides the view; it becomes visible only with an image and a span of at least
		// Frame.minWidth.
		this.centerX = -1;
		if (firstView == null)
			firstView = this;
		if (image != null && endPos - startPos >= Frame.minWidth) {
			// The midpoint of the span divided by 1000, e.g. 40000 and 60000 give 50.
			centerY = (startPos + endPos) / 2000;
			this.centerX = centerX;
			this.highlighted = highlighted;
		}
	}

	public static void clearFirst() {
		firstView = null;
	}

	public static void paintAll(Object g) {
		for (CachedView i = (CachedView) viewList.head; i != null; i = (CachedView) i.nextQueued) {
			if (i.centerX >= 0) {
				// Retries a pending fetch, so a label box is replaced once its image has arrived.
				i.loadCachedImage();
				int j = i.centerY - i.halfHeight;
				int ox = i.centerX - i.halfWidth;
				GraphicsUtil.drawImage(g, i.image, ox, j);
				if (i.highlighted) {
					Util.drawFrame(g, j - 2, i.centerY + i.halfHeight + 1, ox - 2, i.centerX + i.halfWidth + 1);
					Util.setColorIndex(g, 1);
				}
			}
			// Stops after drawing the first view positioned since the last clearFirst.
			if (i != firstView)
				continue;
			break;
		}
	}

	public final int getSpan() {
		return endPos - startPos;
	}
} //
