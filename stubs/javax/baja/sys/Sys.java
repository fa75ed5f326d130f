/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.sys;

import java.io.File;

import javax.baja.license.LicenseManager;

/**
 * The station's runtime. Its folders follow the system properties niagara.home
 * (the working folder when unset) and niagara.user.home (niagara.home when
 * unset); the station is "station" under the user home's stations folder.
 */
public final class Sys
{
  /**
   * Each call gives a new Type that is not equal to the last; Niagara keeps one Type per class.
   */
  public static Type loadType(Class<?> typeClass) { return new Type(typeClass); }

  public static LicenseManager getLicenseManager() { return LICENSE_MANAGER; }

  /** ! */
  public static File getNiagaraHome() { return new File(System.getProperty("niagara.home", System.getProperty("user.dir"))); }

  /** ~ */
  public static File getNiagaraUserHome() { return new File(System.getProperty("niagara.user.home", getNiagaraHome().getPath())); }

  public static File getNiagaraSharedUserHome() { return new File(getNiagaraUserHome(), "shared"); }

  /** ^^ */
  public static File getProtectedStationHome() { return new File(getNiagaraUserHome(), "stations/station"); }

  /** ^ */
  public static File getStationHome() { return new File(getProtectedStationHome(), "shared"); }

  private static final LicenseManager LICENSE_MANAGER = new LicenseManager();
}
