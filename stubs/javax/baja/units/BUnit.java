/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.units;

/** A unit of measure. */
public final class BUnit
{
  public static BUnit make(String symbol, BDimension dimension) { return new BUnit(symbol, dimension); }

  private BUnit(String symbol, BDimension dimension)
  {
    this.symbol = symbol;
    this.dimension = dimension;
  }

  public String toString() { return symbol; }

  private final String symbol;
  private final BDimension dimension;
}
