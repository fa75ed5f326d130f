/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.util;

/** The result of a posted action, to come. */
public interface IFuture
{
}
