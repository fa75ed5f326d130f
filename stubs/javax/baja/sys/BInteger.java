/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.sys;

/** An int value. */
public final class BInteger extends BValue
{
  /**
   * Two BIntegers of one value are unequal here, unlike Niagara.
   */
  public static BInteger make(int value) { return new BInteger(value); }

  private BInteger(int value) { this.value = value; }

  public String toString() { return String.valueOf(value); }

  private final int value;
}
