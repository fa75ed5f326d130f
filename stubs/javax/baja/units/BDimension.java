/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.units;

/** The physical dimension of a unit. */
public final class BDimension
{
  public static final BDimension DEFAULT = new BDimension();
}
