/*
 * Keeps entries in a singly linked list headed by queue.head. complete moves an entry to the head,
 * unlinks it, runs execute and then decrements queue.count, while moveToFront relinks an entry
 * found further down.
 */
package unnamed;

public abstract class QueueEntry 
{
	public Pool queue;
	public QueueEntry nextQueued;
	public String tag;


	
	public final void complete()
	{
		moveToFront();
		queue.head = this.nextQueued;
		nextQueued = null;
		execute();
		queue.count--;
	}

	public final void moveToFront()
	{
		if (queue.head == this)
		{
			return;
		}
		QueueEntry curr = queue.head;
		QueueEntry runner = null;
		while (curr != null && curr != this)
		{
			runner = curr;
			curr = curr.nextQueued;
		}
		Util.check(curr == this && runner != null, 410);
		runner.nextQueued = this.nextQueued;
		this.nextQueued = queue.head;
		queue.head = this;
	}
	
	public abstract void execute();
}
