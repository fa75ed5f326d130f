/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.sys;

/** The context an action or a change is made in. */
public interface Context
{
}
