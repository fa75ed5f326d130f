/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.nre.annotations;

/** Declares one property: its name, type, default value, flags and facets. */
public @interface NiagaraProperty
{
  String name();
  String type();
  String defaultValue();
  int flags() default 0;
  boolean override() default false;
  Facet[] facets() default {};
}
