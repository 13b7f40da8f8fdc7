package unnamed;

import survol.FM.FM;

/**
* Loads an image and keeps the loader in a shared cache
*/

public final class CachedLoader extends QueueEntry implements ResultListener
{
	private Object result;
	private ImageDownload loader;
	private int retries;

	public int[] dimensions = new int[2];
	public final String toString()
	{
		return "LorI"+dimensions[0]+"x"+dimensions[1];
	}


/**
* Creates a loader for the resource at the specified address
* and starts loading it.
*/
	public CachedLoader(String url, boolean forTemplate)
	{
		tag = url;
		this.forTemplate = forTemplate;
	    Util.parseSize(url, dimensions);

		startLoading();
	}


	private void startLoading()
	{
		// The third argument drops from 1 to 0 once more than three retries have run.
		loader = new ImageDownload(tag, forTemplate, retries > 3 ? 0 : 1, this);
        if(loader == null)
        {
            FM.print("NO LodI!");
            onResult("ris");
            return;
        }
        loader.start();
	}


    public final void execute() {}


	private boolean forTemplate;

/**
 * Called when the loader finishes; retries on short error codes
 */
	public final void onResult(String err)
	{
		// no error: start loading again
		if(err == null)
		{
			startLoading();
			return;
		}

		// Only three-character error codes are retried, at most seven times. The delay grows as 5
		// + 2*retries: 7 on the first retry, 19 on the seventh.
		if(err.length() == 3)
		{
			if(++retries < 8)
			{
				int delay = 5 + 2*retries;

				// use a longer delay when throttled
				if(HttpFetcher.isThrottled())
				{
					// Undoing the count means throttled waits of 33 never use up retry attempts.
					retries--;
					delay = 33;
				}

				new ScheduledEvent(this, delay, null);
				return;
			}
		}
		// Reached on other errors or after the last retry; the entry leaves its pool only if no
		// image was produced.
		if(getResult() == null)
		{
			FM.print(toString()+" gup "+err);
			// clear spot from cache
			if(queue != null)
				super.complete();
		}
	}


/**
 * Obtains the image loaded by this wrapper
 */
	public final Object getResult()
	{
		synchronized(this)
		{
			// Until the loader has a non-negative code, the stored result is returned unchanged.
			// After that the loader is consumed once: code 0 builds the image, any other code
			// keeps the old result, and later calls reuse it.
			if(loader == null
				|| loader.resultCode < 0)
				return result;

			if(loader.resultCode == 0)
			{
				result = GraphicsUtil.createImageFrom(loader.connection);
			}

		    loader = null;
		    return result;
		}
	}

//================================================================================================
//  static part related to caching
//================================================================================================

	public static Pool cache = new Pool(5 * FM.highestBit - 32, "Lori");


        public static CachedLoader obtain(String url, boolean forTemplate)
        {
			CachedLoader w;
	    	boolean cached = true;

			// the cache is bypassed unless for a template or highestBit is above 9
			if(forTemplate || (FM.highestBit > 9))
			{
				// lookup existing cache entry
				QueueEntry e;
				// Linear search by URL. A hit moves to the front, and eviction cuts from the tail,
				// so recently used images stay longest.
				for(e = cache.head;  e != null && !url.equals(e.tag);  e = e.nextQueued) {}
				if(e != null)
					e.moveToFront();
				w = (CachedLoader)e;
				if(w != null)
					return w;
			}
			else
			{
				cached = false;
			}

			// create a fresh worker object and put it into the pool
			w = new CachedLoader(url, forTemplate);
			// A loader created with the cache bypassed is never shared, so each such call starts
			// its own download.
			if(cached)
				cache.add(w);

		    return w;
        }


}
