package com.privanex.ossFTP;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.security.BPassword;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

/**
 * BConnectionOptions is used to specify connection parameters associated with FTP/SFTP transfers.
 *
 */
@NiagaraProperties({
        @NiagaraProperty(
                name = "ftpServer",
                type = "String",
                defaultValue = ""
        ),
        @NiagaraProperty(
                name = "port",
                type = "int",
                defaultValue = "21",
                facets = {
                        @Facet(
                                name = "BFacets.MIN",
                                value = "1"
                        ),
                        @Facet(
                                name = "BFacets.MAX",
                                value = "65536"
                        )
                }
        ),
        @NiagaraProperty(
                name = "timeoutDelay",
                type = "int",
                defaultValue = "5000",
                facets = @Facet(name = "BFacets.UNITS", value = "UnitDatabase.getUnit(\"millisecond\")")
        ),
        @NiagaraProperty(
                name = "usePassiveMode",
                type = "boolean",
                defaultValue = "true"
        ),
        @NiagaraProperty(
                name = "serverCredentials",
                type = "baja:UsernameAndPassword",
                defaultValue = "new BUsernameAndPassword(\"User\", BPassword.DEFAULT)"
        )
})
public class BConnectionOptions extends BComponent {

    /*-
     * Server Name or IP Address
     */
    public static final Property ftpServer = newProperty(0, "", null);

    public String getFtpServer() {
        return getString(ftpServer);
    }

    public void setFtpServer(String v) {
        setString(ftpServer, v, null);
    }

    /*-
     * Server Port Number. Defaults to 21 for FTP and 22 for SFTP
     */
    public static final Property port = newProperty(0, 21, BFacets.make(BFacets.make(BFacets.MIN, 1), BFacets.make(BFacets.MAX, 65536)));

    public int getPort() {
        return getInt(port);
    }

    public void setPort(int v) {
        setInt(port, v, null);
    }

    /*-
     * Communication timeout delay
     */
    public static final Property timeoutDelay = newProperty(0, 5000, BFacets.make(BFacets.UNITS, UnitDatabase.getUnit("millisecond")));

    public int getTimeoutDelay() {
        return getInt(timeoutDelay);
    }

    public void setTimeoutDelay(int v) {
        setInt(timeoutDelay, v, null);
    }

    /*-
     * True uses FTP PASV connection mode
     */
    public static final Property usePassiveMode = newProperty(0, true, null);

    public boolean getUsePassiveMode() {
        return getBoolean(usePassiveMode);
    }

    public void setUsePassiveMode(boolean v) {
        setBoolean(usePassiveMode, v, null);
    }

    /*-
     * Server Username and Password
     */
    public static final Property serverCredentials = newProperty(0, new BUsernameAndPassword("User", BPassword.DEFAULT), null);

    public BUsernameAndPassword getServerCredentials() {
        return (BUsernameAndPassword) get(serverCredentials);
    }

    public void setServerCredentials(BUsernameAndPassword v) {
        set(serverCredentials, v, null);
    }

    @Override
    public Type getType() {
        return TYPE;
    }
    public static final Type TYPE = Sys.loadType(BConnectionOptions.class);

    public BConnectionOptions() {
    }

    /**
     * Create default connection options component.
     *
     * @param sftpFlag true to create the default component for SFTP connections
     */
    public BConnectionOptions(boolean sftpFlag) {
        // Without the flag, the declared FTP defaults stay in place: port 21, with passive mode on
        // and visible.
        if (sftpFlag) {
            // Set defaults for the SFTP protocol; passive mode does not apply, so hide it read-only
            setPort(OssSftpClient.DEFAULT_PORT);
            setUsePassiveMode(false);
            // These flags are set on this instance only, so an SFTP options component cannot show
            // or edit passive mode while FTP instances keep it.
            setFlags(usePassiveMode, Flags.HIDDEN | Flags.READONLY);
        }
    }

    /**
     * Retrieve the username credential
     *
     * @return Username
     */
    public String getUsername() {
        return getServerCredentials().getUsername();
    }

    /**
     * Retrieve the password credential
     *
     * @return Password
     */
    public String getPassword() {
        // Returns the password as plain text for handing to the transfer clients; a blank one is
        // rejected by isInvalid and getFault.
        return getServerCredentials().getPassword().getValue();
    }

    /**
     * Check connection parameters for correctness.
     *
     * @return True when connection options are invalid
     */
    public boolean isInvalid() {
        // Must test the same four conditions as getFault so that whenever this returns true,
        // getFault returns a non-empty message. Accepted ports run from 1 to 65535.
        return getFtpServer().isEmpty()
                || getServerCredentials().getUsername().isEmpty()
                || getServerCredentials().getPassword().getValue().isEmpty()
                || getPort() < 1 || getPort() > 65535;
    }

    /*-
     * Return a text description of the invalid connection parameter.
     * @return Error description of the connection parameter
     */
    public String getFault() {
        // Checks run in a fixed order and only the first failure is reported, e.g. an empty server
        // with a blank password yields "Server not specified".
        if (getFtpServer().isEmpty()) {
            return "Server not specified";
        }
        if (getPort() < 1 || getPort() > 65535) {
            return "Invalid port";
        }
        if (getServerCredentials().getUsername().isEmpty()) {
            return "User not specified";
        }
        if (getServerCredentials().getPassword().getValue().isEmpty()) {
            return "Password is blank";
        } else {
            // Empty text means every check passed. Callers ask for it only after isInvalid
            // returned true.
            return "";
        }
    }
}
