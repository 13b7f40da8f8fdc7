package unnamed;

/**
 * Callback that updates its owner and then passes events on
 */
final class ChainedListener implements Callback
{

	private final NetUtil owner;
	private final Callback next;


	public ChainedListener(NetUtil thisOwner, Callback next)
	{
		this.owner = thisOwner;
		this.next = next;
	}


	/**
	 * Called after the task has run
	 *
	 * @see BackgroundTask
	 */
	public final void onDone()
	{
		// finish runs before the next listener sees the event, on both the done and error paths.
		this.owner.finish();
		if (this.next != null)
		{
			this.next.onDone();
		}
	}


	/**
	 * Task failure, reported by the owner when nothing follows
	 *
	 * @param e
	 *   exception detail
	 * @see BackgroundTask
	 */
	public final void onError(Exception e)
	{
		this.owner.finish();
		if (this.next != null)
		{
			this.next.onError(e);
		}
		else
		{
			// The owner reports the failure only when no listener follows, so it is reported once.
			this.owner.fail(e);
		}
	}


	/**
	 * Called before the task runs
	 *
	 * @see BackgroundTask
	 */
	public final void onStart()
	{
		// begin runs before the next listener's onStart.
		this.owner.begin();
		if (this.next != null)
		{
			this.next.onStart();
		}
	}


}
