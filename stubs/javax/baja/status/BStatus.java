/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.status;

import javax.baja.sys.BValue;

/** A component's status: ok, or any of fault and disabled. */
public final class BStatus extends BValue
{
  public static final BStatus ok = new BStatus(false, false);
  public static final BStatus disabled = new BStatus(false, true);

  public static BStatus makeFault(BStatus status, boolean fault) { return new BStatus(fault, status.isDisabled); }
  public static BStatus makeDisabled(BStatus status, boolean disabled) { return new BStatus(status.fault, disabled); }

  private BStatus(boolean fault, boolean disabled)
  {
    this.fault = fault;
    this.isDisabled = disabled;
  }

  public boolean isFault() { return fault; }

  public String toString()
  {
    return !fault && !isDisabled ? "{ok}" : "{" + (isDisabled ? "disabled" : "") + (fault && isDisabled ? "," : "") + (fault ? "fault" : "") + "}";
  }

  private final boolean fault;
  private final boolean isDisabled;
}
