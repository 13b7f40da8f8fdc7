package unnamed;

/**
 ** implement a scheduler on the midlet's job loop:
 ** a list of events sorted by time.
 **/
public final class ScheduledEvent
{
  public ScheduledEvent next;
  public int time;
  public ResultListener target;
  public String data;
  public static ScheduledEvent head;

  public ScheduledEvent(ResultListener listener, int delay, String data)
  {
    // time is in tickCount units, so a delay of 11 fires 11 ticks from now.
    this.time = FMScreen.tickCount + delay;
    this.target = listener;	//	so we know whom for onEvent
    this.data = data;	//	for onevent
    // Runs before the insert, so this new event is not removed. Events created here keep at most
    // one pending event per listener.
    ScheduledEvent.removeFor(listener);  //  cancel previous event

    //	keep the list sorted by time.

    ScheduledEvent e = head;
    ScheduledEvent previous = null;   //  prev
    // Uses <= so an event goes after existing events with the same time, and those fire in
    // creation order.
    while ((e != null)
        && (e.time <= time))
    {
      previous = e;
      e = e.next;
    }
    next = e;		// always sets prev.next || head
    link(previous, this);
  }

  //	delete from list
  public static void removeFor(ResultListener listener)
  {
    ScheduledEvent e = head;
    ScheduledEvent previous = null;
    while ((e != null)
        && (e.target != listener))
    {
      previous = e;
      e = e.next;
    }
    // A listener with no pending event leaves the list unchanged.
    if (null == e)
      return;		//  null node. normal.

    link(previous, e.next); 
  }

  private static void link(ScheduledEvent previous, ScheduledEvent next)
  {
    if (previous == null)
      head = next;
    else
      previous.next = next;
  }
}
