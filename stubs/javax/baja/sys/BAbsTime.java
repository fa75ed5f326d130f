/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.sys;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

/** A point in time, shown in the station's time zone. */
public final class BAbsTime extends BValue
{
  public static final BAbsTime DEFAULT = new BAbsTime(0);
  public static final BAbsTime NULL = new BAbsTime(0);

  public static BAbsTime now() { return make(System.currentTimeMillis()); }
  public static BAbsTime make(long millis) { return new BAbsTime(millis); }

  private BAbsTime(long millis) { this.millis = millis; }

  /** The time of day, HH:MM:SS... */
  public String getTime() { return local().toLocalTime().toString(); }

  /** The date, YYYY-MM-DD */
  public String getDate() { return local().toLocalDate().toString(); }

  public String toString() { return local().toString(); }

  private LocalDateTime local() { return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()); }

  private final long millis;
}
