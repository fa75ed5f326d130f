/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.naming;

import java.io.File;

import javax.baja.sys.BValue;
import javax.baja.sys.Sys;

/**
 * An ord: the address of an object. This stand-in resolves file ords,
 * "file:path" or "local:|file:path", where the path may start with ^^
 * (protected station home), ^ (station home), ! (Niagara home) or ~ (user home).
 */
public final class BOrd extends BValue
{
  public static BOrd make(String ord) { return new BOrd(ord); }

  private BOrd(String ord) { this.ord = ord; }

  public BOrd getOrd() { return this; }

  /** Resolves the ord to its file; throws when it does not resolve. */
  public Object get()
  {
    String path = ord.startsWith("local:|") ? ord.substring(7) : ord;
    if (!path.startsWith("file:"))
      throw new IllegalStateException("Unresolved ord: " + ord);
    path = path.substring(5);
    File file;
    if (path.startsWith("^^"))
      file = new File(Sys.getProtectedStationHome(), path.substring(2));
    else if (path.startsWith("^"))
      file = new File(Sys.getStationHome(), path.substring(1));
    else if (path.startsWith("!"))
      file = new File(Sys.getNiagaraHome(), path.substring(1));
    else if (path.startsWith("~"))
      file = new File(Sys.getNiagaraUserHome(), path.substring(1));
    else
      file = new File(path);
    if (!file.exists())
      throw new IllegalStateException("Unresolved ord: " + ord);
    return file;
  }

  public String toString() { return ord; }

  private final String ord;
}
