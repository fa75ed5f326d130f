/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.units;

/** A unit of measure. */
public final class BUnit
{
  public static BUnit make(String symbol, BDimension dimension) { return new BUnit(symbol); }

  private BUnit(String symbol) { this.symbol = symbol; }

  public String toString() { return symbol; }

  private final String symbol;
}
