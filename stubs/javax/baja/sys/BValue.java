/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.sys;

/** The base of every value a component slot can hold. */
public abstract class BValue
{
  public Type getType() { return Sys.loadType(getClass()); }
}
