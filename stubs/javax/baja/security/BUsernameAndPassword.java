/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.security;

import javax.baja.sys.BValue;

/** A user name with its password. */
public final class BUsernameAndPassword extends BValue
{
  public BUsernameAndPassword(String username, BPassword password)
  {
    this.username = username;
    this.password = password;
  }

  public String getUsername() { return username; }
  public BPassword getPassword() { return password; }

  private final String username;
  private final BPassword password;
}
