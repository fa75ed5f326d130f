/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.nre.annotations;

/** Declares one action of a Niagara type. */
public @interface NiagaraAction
{
  String name();
  int flags() default 0;
}
