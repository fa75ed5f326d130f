/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.util;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

/** An action invocation queued for a worker: running it runs the component's do<Action>() method. */
public class Invocation implements Runnable
{
  public Invocation(BComponent component, Action action, BValue argument, Context context)
  {
    this.component = component;
    this.action = action;
    this.argument = argument;
    this.context = context;
  }

  public void run() { component.doInvoke(action, argument, context); }

  private final BComponent component;
  private final Action action;
  private final BValue argument;
  private final Context context;
}
