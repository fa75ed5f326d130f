/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.license;

/** A licensed feature with its attributes. */
public interface Feature
{
  boolean isExpired();
  String get(String attribute);
  int geti(String attribute, int defaultValue);
}
