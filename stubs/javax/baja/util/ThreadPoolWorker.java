/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the work of a queue on its own thread, one item after another.
 * stop() lets the work queued before it finish, then ends the thread.
 */
public class ThreadPoolWorker
{
  public ThreadPoolWorker(Queue queue) { this.queue = queue; }

  public void start(String name)
  {
    thread = new Thread(this::work, name);
    thread.start();
  }

  public void stop()
  {
    queue.enqueue(STOP);
    try
    {
      thread.join();
    }
    catch (InterruptedException ex)
    {
      Thread.currentThread().interrupt();
    }
  }

  private void work()
  {
    try
    {
      for (Runnable item = queue.dequeue(); item != STOP; item = queue.dequeue())
      {
        try
        {
          item.run();
        }
        catch (RuntimeException ex)
        {
          Logger.getLogger("baja").log(Level.WARNING, thread.getName() + " failed: " + ex, ex);
        }
      }
    }
    catch (InterruptedException ex)
    {
      Thread.currentThread().interrupt();
    }
  }

  private static final Runnable STOP = () -> { };

  private final Queue queue;
  private Thread thread;
}
