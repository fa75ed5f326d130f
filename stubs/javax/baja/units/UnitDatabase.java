/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.units;

/** The station's units, by name. */
public final class UnitDatabase
{
  public static BUnit getUnit(String name) { return BUnit.make(name, BDimension.DEFAULT); }
}
