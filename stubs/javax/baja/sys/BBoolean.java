/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.sys;

/** A boolean value. */
public final class BBoolean extends BValue
{
  public static BBoolean make(boolean value) { return new BBoolean(value); }

  private BBoolean(boolean value) { this.value = value; }

  public String toString() { return String.valueOf(value); }

  private final boolean value;
}
