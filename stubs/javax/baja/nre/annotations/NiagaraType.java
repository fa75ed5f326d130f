/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.nre.annotations;

/** Marks a class as a Niagara type. */
public @interface NiagaraType
{
}
