package unnamed;

/**
 * Base class for thread callbacks
 * It notifies a listener before and after the work and on errors
 */
class BackgroundTask implements Runnable
{

	protected final NetUtil owner;

	private Callback listener;


	public BackgroundTask(NetUtil me)
	{
		this.owner = me;
	}


	/**
	 * Actor side
	 *
	 * @see execute
	 */
	public final void run()
	{
		try
		{
			if (this.listener != null)
			{
				this.listener.onStart();
			}
			// An exception from onStart or execute skips onDone and goes to onError; one thrown by
			// onDone goes there too.
			this.execute();
			if (this.listener != null)
			{
				this.listener.onDone();
			}
		}
		catch (Exception e)
		{
			if (this.listener != null)
			{
				this.listener.onError(e);
			}
		}
	}


	/**
	 * Payload (thread code to be overridden)
	 *
	 * @see run
	 */
	protected void execute()
	{
	}


	/**
	 * Events connector
	 *
	 * @see Callback
	 */
	public final void setListener(Callback listener)
	{
		// May be null, in which case run only calls execute.
		this.listener = listener;
	}


}
