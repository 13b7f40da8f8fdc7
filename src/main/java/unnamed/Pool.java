package unnamed;

import survol.FM.FM;

/**
* Keeps several cached objects in memory.
* Older objects are dropped when the pool exceeds its capacity.
*/
public final class Pool
{
    private int trimThreshold;
    private int capacity;
    private int initialCapacity;
    public int count = 0;
    private String label;

    public Pool(int capacity, String label)
    {
        this.label = "CR-"+label+".";
        initialCapacity = capacity;
        setCapacity(capacity);
    }

    public final String toString()
    {
        return label;
    }

    private void evict()
    {
            // trim excessive elements from head

        int n = trimThreshold;
        QueueEntry e = head;
        // Advances trimThreshold - 1 times, so the first trimThreshold entries stay. With a
        // threshold of 0 or 1 only head stays.
        while(--n > 0)
        {
            e = e.nextQueued;
        }


        QueueEntry previous = e;
        for(;;)
        {
            e = previous.nextQueued;
            if(e == null)
                break;
            previous.nextQueued = null;

            // Each dropped entry gets execute before it is counted out.
            e.execute();
            previous.queue.count--;
            previous = e;
        }
    }


    public QueueEntry head;
    public final void add(QueueEntry e)
    {
        e.queue = this;
        e.nextQueued = head;
        head = e;
        // With capacity 18, adding the 19th entry trims the pool back to 13.
        if(++count > capacity)
            evict();
    }


        private void setCapacity(int i)
        {
            FM.print(label+i);
            capacity = i;
        // Eviction keeps three quarters of capacity: 18 gives 13.
        trimThreshold = i*3/4;
        }


    public final int shrink()
    {
        // reduce capacity by a sixth while above 3/5 of the initial value
        if(capacity > initialCapacity*3/5)
        {
            setCapacity(capacity * 5/6);
            if(count > capacity)
                evict();
        }

        return capacity;
    }

}
