/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.nre.annotations;

/** One facet of a declared property. */
public @interface Facet
{
  String name();
  String value();
}
