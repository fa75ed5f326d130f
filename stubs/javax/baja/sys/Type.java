/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.sys;

/** The Niagara type of a class. */
public final class Type
{
  Type(Class<?> typeClass) { this.typeClass = typeClass; }

  public String toString() { return typeClass.getName(); }

  private final Class<?> typeClass;
}
