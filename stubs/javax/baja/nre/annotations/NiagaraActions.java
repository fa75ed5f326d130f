/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.nre.annotations;

/** Declares several actions of a Niagara type. */
public @interface NiagaraActions
{
  NiagaraAction[] value();
}
