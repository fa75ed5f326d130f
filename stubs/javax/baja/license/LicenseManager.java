/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.license;

/**
 * The station's licence manager. No licence can be had outside a licensed
 * station, so this stand-in refuses every feature.
 */
public final class LicenseManager
{
  public Feature checkFeature(String vendor, String feature)
  {
    throw new LicenseException("No licence for " + vendor + "." + feature + " on this host");
  }
}
