/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.license;

/** A licence is missing or invalid. */
public class LicenseException extends RuntimeException
{
  public LicenseException(String message) { super(message); }

  private static final long serialVersionUID = 1L;
}
