/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.sys;

/** Slot flags. */
public final class Flags
{
  public static final int READONLY = 1;
  public static final int HIDDEN = 4;
  public static final int SUMMARY = 8;
  public static final int ASYNC = 16;
  public static final int DEFAULT_ON_CLONE = 64;
}
