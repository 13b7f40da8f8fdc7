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
    int j = FMScreen.tickCount;
    this.time = j + delay;
    this.target = listener;	//	so we know whom for onEvent
    this.data = data;	//	for onevent
    ScheduledEvent.removeFor(listener);  //  cancel previous event

    //	keep the list sorted by time.

    ScheduledEvent e = head;
    ScheduledEvent e2 = null;   //  prev
    while ((e != null)
        && (e.time <= time))
    {
      e2 = e;
      e = e.next;
    }
    next = e;		// always sets prev.next || head
    link(e2, this);
  }

  //	delete from list
  public static void removeFor(ResultListener listener)
  {
    ScheduledEvent e = head;
    ScheduledEvent e2 = null;
    while ((e != null)
        && (e.target != listener))
    {
      e2 = e;
      e = e.next;
    }
    if (null == e)
      return;		//  null node. normal.

    link(e2, e.next); 
  }

  private static void link(ScheduledEvent s2, ScheduledEvent s)
  {
    if (s2 == null)
      head = s;
    else
      s2.next = s;
  }
}
