/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.sys;

/** An action slot: invoking it runs the component's do<Name>() method. */
public final class Action extends Slot
{
  Action(int flags) { super(flags); }
}
