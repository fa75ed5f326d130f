package com.privanex.ossFTP;

import java.security.AccessControlException;

import javax.baja.license.LicenseException;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.Queue;
import javax.baja.util.ThreadPoolWorker;

/**
 * The BDirectoryTransfer component defines a local directory that is to be sent to the FTP server
 * through a FTP(s) connection.  The local directory is specified using an Ord reference.
 * When using the local:|file: Ord, the first directory must be located
 * in the shared user home directory.  An invoke (Transfer Files) action is provided to send all
 * files in the specified directory to the server.
 *
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "enabled",
                type = "boolean",
                defaultValue = "true"
        ),
        @NiagaraProperty(
                name = "directoryToTransfer",
                type = "baja:Ord",
                defaultValue = "BOrd.make(\"local:|file:\")"
        ),
        @NiagaraProperty(
                name = "pathOnServer",
                type = "String",
                defaultValue = ""
        ),
        @NiagaraProperty(
                name = "prependTimestamp",
                type = "boolean",
                defaultValue = "false",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "fault",
                type = "boolean",
                defaultValue = "true",
                flags = Flags.READONLY,
                facets = {
                        @Facet(
                                name = "BFacets.TRUE_TEXT",
                                value = "\"Ok\""
                        ),
                        @Facet(
                                name = "BFacets.FALSE_TEXT",
                                value = "\"Fault\""
                        )
                }
        ),
        @NiagaraProperty(
                name = "faultCause",
                type = "String",
                defaultValue = "",
                flags = Flags.READONLY
        ),
        @NiagaraProperty(
                name = "lastFault",
                type = "baja:AbsTime",
                defaultValue = "BAbsTime.DEFAULT",
                flags = Flags.READONLY
        ),
        @NiagaraProperty(
                name = "lastSent",
                type = "baja:AbsTime",
                defaultValue = "BAbsTime.DEFAULT",
                flags = Flags.READONLY
        ),
        @NiagaraProperty(
                name = "useSftp",
                type = "boolean",
                defaultValue = "false",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "connectionOptions",
                /*-
                 * Specify connection parameters.
                 */
                type = "ossFTP:ConnectionOptions",
                defaultValue = "new BConnectionOptions()"
        )
})
@NiagaraAction(
        name = "transferFiles",
        flags = Flags.ASYNC
)
public class BDirectoryTransfer extends BTransfer implements StatusUpdater {
    /*-
     * Specify whether to send directory files to the server.
     */
    public static final Property enabled = newProperty(0, true, null);

    public boolean getEnabled() {
        return getBoolean(enabled);
    }

    public void setEnabled(boolean v) {
        setBoolean(enabled, v, null);
    }
    /*-
     * Set the directory to be sent to the FTP(S) server.  The full path to
     * the directory must be located in the user's shared home directory.
     */
    public static final Property directoryToTransfer = newProperty(0, BOrd.make("local:|file:"), null);

    public BOrd getDirectoryToTransfer() {
        return (BOrd) get(directoryToTransfer);
    }

    public void setDirectoryToTransfer(BOrd v) {
        set(directoryToTransfer, v, null);
    }
    /*-
     * The server path is optional.  Ensure that the user
     * configured in the connection has access to this path.
     */
    public static final Property pathOnServer = newProperty(0, "", null);

    public String getPathOnServer() {
        return getString(pathOnServer);
    }

    public void setPathOnServer(String v) {
        setString(pathOnServer, v, null);
    }
    /*-
     * Not settable: The transfer file name is prepended with a timestamp.
     */
    public static final Property prependTimestamp = newProperty(Flags.HIDDEN, false, null);

    public boolean getPrependTimestamp() {
        return getBoolean(prependTimestamp);
    }

    public void setPrependTimestamp(boolean v) {
        setBoolean(prependTimestamp, v, null);
    }
    /*-
     * Not Editable.  Shows fault status of point.
     */
    public static final Property fault = newProperty(Flags.READONLY, true, BFacets.make(BFacets.make(BFacets.TRUE_TEXT, "Ok"), BFacets.make(BFacets.FALSE_TEXT, "Fault")));

    // True means healthy: true shows "Ok" and false shows "Fault". So setFault(false) raises a
    // fault and clearFault sets it back to true.
    public boolean getFault() {
        return getBoolean(fault);
    }

    public void setFault(boolean v) {
        setBoolean(fault, v, null);
    }
    /*-
     * Not Editable.  Fault description.
     */
    public static final Property faultCause = newProperty(Flags.READONLY, "", null);

    public String getFaultCause() {
        return getString(faultCause);
    }

    public void setFaultCause(String v) {
        setString(faultCause, v, null);
    }
    /*-
     * Not editable.  Time of last fault.
     */
    public static final Property lastFault = newProperty(Flags.READONLY, BAbsTime.DEFAULT, null);

    public BAbsTime getLastFault() {
        return (BAbsTime) get(lastFault);
    }

    public void setLastFault(BAbsTime v) {
        set(lastFault, v, null);
    }
    /*-
     * Not editable.  Time of data last sent.
     */
    public static final Property lastSent = newProperty(Flags.READONLY, BAbsTime.DEFAULT, null);

    public BAbsTime getLastSent() {
        return (BAbsTime) get(lastSent);
    }

    @Override
    public void setLastSent(BAbsTime v) {
        set(lastSent, v, null);
    }
    /*-
     * Not settable: Sending data using the SFTP protocol.
     */
    public static final Property useSftp = newProperty(Flags.HIDDEN, false, null);

    public boolean getUseSftp() {
        return getBoolean(useSftp);
    }

    public void setUseSftp(boolean v) {
        setBoolean(useSftp, v, null);
    }
    /*-
     * Component configuration settings for connecting to the FTP(S) server.
     */
    public static final Property connectionOptions = newProperty(0, new BConnectionOptions(), null);

    public BConnectionOptions getConnectionOptions() {
        return (BConnectionOptions) get(connectionOptions);
    }

    public void setConnectionOptions(BConnectionOptions v) {
        set(connectionOptions, v, null);
    }
    /*-
     * Initiates the sending of the files located in the specified local directory.
     */
    public static final Action transferFiles = newAction(Flags.ASYNC, null);

    public void transferFiles() {
        invoke(transferFiles, null, null);
    }

    @Override
    public Type getType() {
        return TYPE;
    }
    public static final Type TYPE = Sys.loadType(BDirectoryTransfer.class);

    /**
     * Enable the runtime operation of the directory transfer component.
     * Create a worker thread for the component used to run the queued transfer actions.
     *
     * @exception Exception from super class
     */
    @Override
    public void started() throws Exception {
        super.started();

        // Reset on every start so that a start which returns or throws early leaves the component
        // unloaded, and doTransferFiles then refuses to run.
        loaded = false;

        // Check that the parent is a FTP service
        if (!(getParent() instanceof BOssFtpService)) {
            setFault("Invalid DirectoryTransfer parent");
            return;
        }

        // Check licensing
        if (!OssFtpLicense.isLicensed()) {
            setFault("ossFtp software not licensed");
        }
        // Exceeding the limit throws before the worker is created here, leaving loaded false with
        // the fault cause already set.
        if (OssFtpLicense.checkLicenseLimit(getTransferCount())) {
            setFault("Transfer license limit exceeded: " + OssFtpLicense.getLicenseLimit());
            throw new LicenseException("ossFTP transfer license limit exceeded");
        }
        clearFault();
        loaded = true;

        // Create and start the action worker thread
        actionQueue = new Queue();
        // Transfers run on this dedicated worker so the ASYNC action does not block the caller's
        // thread. post feeds this queue.
        worker = new ThreadPoolWorker(actionQueue);
        worker.start(THREAD_WORKER_NAME);
    }

    /**
     * Stop the runtime operation of the directory transfer component.
     */
    @Override
    public void stopped() {
        // The worker is null when started returned or threw before creating it and post has not
        // created one either.
        if (worker != null) {
            worker.stop();
        }
    }

    /**
     * Perform the transfer of the files in the local directory
     * using an FTP or SFTP client.
     */
    public void doTransferFiles() {

        OssFtpLog.debug("Transfer directory");

        // Checks are repeated at run time. Each failure records a fault cause and time, and
        // nothing is sent.
        if (!(getParent() instanceof BOssFtpService)) {
            setFault("Invalid Directory Transfer parent", "File Transfer component must be placed in FTP service");
            return;
        }

        if (!((BOssFtpService) getParent()).getEnabled()) {
            setFault("ossFTP service disabled");
            return;
        }
        if (!OssFtpLicense.isLicensed()) {
            setFault("ossFtp software is not licensed");
            return;
        }
        // False when started met an invalid parent or the license limit.
        if (!loaded) {
            setFault("Directory Transfer failed to load");
            return;
        }
        if (!getEnabled()) {
            setFault("Directory Transfer disabled");
            return;
        }

        // Check the connection settings of this component
        BConnectionOptions connection = getConnectionOptions();
        // Only the first failing option is reported as the fault cause.
        if (connection.isInvalid()) {
            setFault(connection.getFault());
            return;
        }

        // Get the Ord for the local directory
        BOrd localDirectoryOrd = null;
        // Resolving the Ord throws when the target cannot be reached. Any failure is reported as
        // an invalid local directory instead of being propagated.
        try { // Make sure that the directory exists.
            localDirectoryOrd = getDirectoryToTransfer().getOrd();
            localDirectoryOrd.get();
        } catch (Exception ex) {
            localDirectoryOrd = null;
        }
        if (localDirectoryOrd == null) {
            setFault("Invalid local directory");
            return;
        }

        // Process the directory name
        String localDirectoryPath = formatFilePath(localDirectoryOrd.toString());
        // Both a null and an empty result from formatFilePath are treated as unusable.
        if (localDirectoryPath == null || localDirectoryPath.isEmpty()) {
            setFault("Invalid local directory path");
            return;
        }

        OssFtpLog.debug("Local directory: '" + localDirectoryPath + "'");
        OssFtpLog.debug("Remote path: '" + getPathOnServer() + "'");

        // Create an FTP client, specifying type of file transfer
        ProtocolClient transferClient = null;
        // The hidden useSftp flag picks the client. The SFTP client takes no passive-mode setting.
        if (getUseSftp()) {
            transferClient = new OssSftpClient(
                    this,
                    connection.getFtpServer(),
                    connection.getUsername(),
                    connection.getPassword(),
                    connection.getPort(),
                    connection.getTimeoutDelay()
            );
            OssFtpLog.debug("Transferring directory via SFTP ...");
        } else {
            transferClient = new OssFtpClient(
                    this,
                    connection.getFtpServer(),
                    connection.getUsername(),
                    connection.getPassword(),
                    connection.getPort(),
                    connection.getTimeoutDelay(),
                    connection.getUsePassiveMode()
            );
            OssFtpLog.debug("Transferring directory via FTP ...");
        }

        try { // Transfer the files to the server
            transferClient.directoryTransfer(localDirectoryPath, getPathOnServer());
        } catch (AccessControlException ex) {
            OssFtpLog.error("Access Control Exception for " + localDirectoryPath);
            setFault(
                    "Invalid directory location",
                    "Directory being transferred must be located in shared user home (" + Sys.getNiagaraSharedUserHome() + ")"
            );
        } catch (Exception ex) {
            // The exception message becomes the fault cause and may be null.
            setFault(ex.getMessage());
        }
    }

    /**
     * Intercept the transferFiles action for worker queuing.
     *
     * @param ftpAction action being posted
     * @param value action argument
     * @param cxt context
     * @return future
     */
    @Override
    public IFuture post(Action ftpAction, BValue value, Context cxt) {
        // Only transferFiles is queued to the worker. Every other action takes the normal post
        // path.
        if (ftpAction == transferFiles) {
            // Creates the worker when started has not, e.g. when started threw on the license
            // limit. The queued transfer then faults because loaded is false.
            if (actionQueue == null) {
                actionQueue = new Queue();
                worker = new ThreadPoolWorker(actionQueue);
                worker.start(THREAD_WORKER_NAME);
            }
            actionQueue.enqueue(new Invocation(this, ftpAction, value, cxt));
            // Returning null gives callers no future to wait on. The outcome shows only through
            // the fault properties.
            return null;
        }
        return super.post(ftpAction, value, cxt);
    }

    /**
     * Set fault status.
     *
     * @param faultText Fault description
     */
    @Override
    public void setFault(String faultText) {
        OssFtpLog.error(faultText);
        setFaultCause(faultText);
        setFault(false);
        setLastFault(BAbsTime.now());
    }

    /**
     * Set fault status.
     *
     * @param faultText Fault summary description
     * @param errorText Detail description for the error log
     */
    @Override
    public void setFault(String faultText, String errorText) {
        // The detail text goes only to the log, while the summary becomes faultCause.
        OssFtpLog.error(errorText);
        setFaultCause(faultText);
        setFault(false);
        setLastFault(BAbsTime.now());
    }

    /**
     * Clear fault status of this directory component.
     */
    @Override
    public void clearFault() {
        // lastFault is left untouched, so the time of the previous fault stays visible after
        // clearing.
        setFaultCause("");
        setFault(true);
    }

    public BIcon getIcon() {
        return icon;
    }

    private Queue actionQueue = null;
    private ThreadPoolWorker worker = null;
    boolean loaded = false;
    private static final BIcon icon = BIcon.std("unused/complex.png");
    private static final String THREAD_WORKER_NAME = "FtpDirectoryWorker";
}
