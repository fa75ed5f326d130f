/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.sys;

import javax.baja.status.BStatus;

/** A station service: enabled, with a status and a fault cause. */
public abstract class BAbstractService extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public boolean getEnabled() { return getBoolean(enabled); }

  public static final Property status = newProperty(Flags.READONLY, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus) get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  public static final Property faultCause = newProperty(Flags.READONLY, "", null);
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v, null); }

  /** A fault in the service's configuration: status fault, with its cause. */
  public void configFatal(String cause)
  {
    setStatus(BStatus.makeFault(getStatus(), true));
    setFaultCause(cause);
  }
}
