/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.security;

import javax.baja.sys.BValue;

/** A password. */
public final class BPassword extends BValue
{
  public static final BPassword DEFAULT = make("");

  public static BPassword make(String value) { return new BPassword(value); }

  private BPassword(String value) { this.value = value; }

  public String getValue() { return value; }

  private final String value;
}
