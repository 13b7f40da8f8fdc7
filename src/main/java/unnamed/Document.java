/*
 * Tracks a load request per frame and links the requests into a tree that mirrors frame nesting,
 * each attached at the head of the nearest ancestor request's child list. onResult updates state
 * from an error string. reclaim frees memory by releasing loaded subtrees away from a given
 * request until free memory reaches a target.
 */
package unnamed;

import survol.FM.FM;

public final class Document implements ResultListener {
	public Frame page;

	public String url;

	public int state;

	public Document child;

	public Document sibling;

	private int delay;

	public String message;

	public int rank;

	public static Document findOwner(Frame p) {
		// Starts at the parent, so a frame's own request is never returned.
		while ((p = p.parent) != null) {
			if (p.request != null)
				return p.request;
		}
		return null;
	}

	public final void reset(String url, int gotoAtMs) {
		this.url = url;
		delay = gotoAtMs;
		state = 0;
	}

	public Document(Frame frame, String url, int gotoAtMs) {
		page = frame;
		reset(url, gotoAtMs);
		Document p;
		if ((p = findOwner(frame)) != null) {
			sibling = p.child;
			p.child = this;
		}
	}

	public final void onResult(String error) {
		if (error == null) {
			// Success with a delay resets the state to 0 and trims the URL; success without a
			// delay changes nothing.
			if (delay != 0) {
				state = 0;
				url = Util.trimAfterMarker(url);
				return;
			}
		} else {
			if (error.length() > 1)
				FM.print(error.substring(0, 1) + this);
			Document doc = this;
			// A three-char error resets the state to 0; other errors set state 2 and, with a
			// positive delay, schedule an event after that delay.
			if (error.length() == 3) {
				doc.state = 0;
				return;
			}
			doc.state = 2;
			if (doc.delay > 0)
				new ScheduledEvent(doc, doc.delay, null);
		}
	}

	/**
	 * Asks the owner first, then the children from both ends towards the
	 * skipped one, until at least min is reported.
	 */
	public final int reclaim(Document skip, int min) {
		Document d;
		int n = 0;
		boolean keepSelf = null == skip;
		if ((d = findOwner(page)) != null && (n = d.reclaim(this, min)) >= min)
			return n;
		int lo = 0, half = -1, hi = -1;
		for (Document i = child; i != null; i = i.sibling) {
			hi++;
			if (i == skip)
				half = hi;
		}
		while (true) {
			if (lo == half && hi == half || hi < 0)
				return n;
			int k;
			// Takes children from whichever end lies farther from skip, e.g. five children with
			// skip at 1 are visited 4, 3, 2 then 0; with no skip it runs from the last child down.
			if (hi - half >= half - lo)
				k = hi--;
			else
				k = lo++;
			for (d = child; d != null && --k >= 0; d = d.sibling) {
			}
			if (d != null && Util.check(d != skip, 414)
					&& (n = d.releaseLoaded(keepSelf, min)) >= min)
				return n;
		}
	}

	private int releaseLoaded(boolean keepSelf, int min) {
		if (state <= 1)
			return 0;
		int n = 0;
		for (Document d = child; d != null; d = d.sibling) { // dive deep
			if ((n = d.releaseLoaded(false, min)) >= min)
				return n;
		}
		if (keepSelf)
			return n;
		// Only frames deeper than 2 are released; the returned free KB is what callers compare
		// against min.
		if (page.depth > 2) {
			page.release(false);
			FM.print("" + this);
			state = 0;
			n = FM.gcAndMeasure();
		}
		return n;
	}

	public final String toString() {
		return ("Doc" + page + "_LD".charAt(state)) + rank;
	}
} //
