/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.sys;

/** A property slot with its default value. */
public final class Property extends Slot
{
  Property(int flags, Object defaultValue)
  {
    super(flags);
    this.defaultValue = defaultValue;
  }

  final Object defaultValue;
}
