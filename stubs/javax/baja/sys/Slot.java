/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.sys;

/**
 * A slot of a component: a Property or an Action. Its name is that of the
 * public static final field that holds it, given when a component is made.
 */
public abstract class Slot
{
  Slot(int flags) { this.flags = flags; }

  public String getName() { return name; }

  String name;
  final int flags;
}
