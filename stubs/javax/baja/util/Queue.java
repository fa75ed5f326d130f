/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.util;

import java.util.concurrent.LinkedBlockingQueue;

/** A queue of work for a ThreadPoolWorker. */
public class Queue
{
  public void enqueue(Object item) { items.add((Runnable) item); }

  Runnable dequeue() throws InterruptedException { return items.take(); }

  private final LinkedBlockingQueue<Runnable> items = new LinkedBlockingQueue<>();
}
