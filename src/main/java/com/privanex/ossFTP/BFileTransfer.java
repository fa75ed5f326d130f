/*
 * Uploads one local file to a remote server over FTP or SFTP when the transferFile action runs.
 * started checks that the parent is an ossFTP service and checks the license, then sets the loaded
 * flag and starts a worker thread that drains an action queue. post puts transferFile invocations
 * on that queue, so the transfer runs on the worker thread rather than the caller's.
 * doTransferFile runs a chain of checks, each of which records a fault and returns, then hands the
 * paths and connection options to a protocol client. Fault state lives in fault, faultCause and
 * lastFault, where fault true is shown as "Ok".
 */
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
 * BFileTransfer
 * 
 * Helper class to manage FTP transfers
 *
 */
@NiagaraType

@NiagaraProperties
({
	@NiagaraProperty( name="enabled", type="boolean", defaultValue="true" ),
	@NiagaraProperty( name="fileToTransfer", type="baja:Ord", defaultValue="BOrd.make(\"local:|file:\")" ),
	@NiagaraProperty( name="nameOnServer", type="String", defaultValue="" ),
	@NiagaraProperty( name="pathOnServer", type="String", defaultValue="" ),
	@NiagaraProperty( name="prependTimestamp", type="boolean", defaultValue="false", flags=Flags.HIDDEN),
	@NiagaraProperty
	( 
		name="fault", 
		type="boolean", 
		defaultValue="true",
		flags=Flags.READONLY, 
		facets= 
		{ 
			@Facet( name="BFacets.TRUE_TEXT", value="\"Ok\""),
			@Facet( name="BFacets.FALSE_TEXT", value="\"Fault\"")
		} 
	),
	@NiagaraProperty( name="faultCause", type="String", defaultValue="", flags=Flags.READONLY),
	@NiagaraProperty( name="lastFault", type="baja:AbsTime", defaultValue="BAbsTime.DEFAULT", flags=Flags.READONLY),
	@NiagaraProperty( name="lastSent", type="baja:AbsTime", defaultValue="BAbsTime.DEFAULT", flags=Flags.READONLY),
	@NiagaraProperty(name="useSftp", type="boolean", defaultValue="false", flags=Flags.HIDDEN),
	@NiagaraProperty(name="connectionOptions", type="ossFTP:ConnectionOptions", defaultValue="new BConnectionOptions()")
})
@NiagaraAction( name="transferFile", flags=Flags.ASYNC )

public class BFileTransfer extends BTransfer  implements StatusUpdater
{

 public void started() throws Exception 
 { 
	 super.started();

	 // Reset first so that any early return or thrown license exception below leaves changed()
	 // inert and makes doTransferFile report "failed to load".
	 loaded = false;

	 if( ! (getParent() instanceof BOssFtpService))
	 {
		 setFault( "Invalid FileTransfer parent");
		 return;
	 }

	 if( ! OssFtpLicense.isLicensed() )
		 setFault( "ossFtp software not licensed");

	 // Exceeding the licensed transfer count records a fault and then throws, so loaded stays
	 // false and no worker thread is created.
	 if( OssFtpLicense.checkLicenseLimit( this.getTransferCount() ) )
	 {
		 setFault( "Transfer license limit exceeded: " + OssFtpLicense.getLicenseLimit() );
		 throw new LicenseException("ossFTP transfer license limit exceeded" );
	 }
	 clearFault();

	 loaded = true;

	 // The queue and worker are created here; post also creates them if it runs while they are
	 // still null.
	 actionQueue = new Queue();
	 worker = new ThreadPoolWorker( actionQueue );
	 worker.start( THREAD_WORKER_NAME );
 }
 
 public void stopped()
 {
	 if( worker != null )
		 worker.stop(); 
 }
 
 // Ignored until started has completed successfully, so property loads during startup trigger no
 // validation.
 public void changed(Property property, Context context)
 {
	 if( ! loaded )
		 return;
	 
	 if( property.getName().equals("nameOnServer")) 
	 {
		 String newName = getNameOnServer();
		 if( ! FtpUtil.isValidName( newName ) )
		 {
			 setFault( "nameOnServer - Invalid file name");
		 }
		 else
		 {
			 // Only the fault raised by this same check is cleared, so an unrelated fault cause
			 // stays in place.
			 if( getFaultCause().equals("nameOnServer - Invalid file name"))
				 clearFault();
		 }
	 }
	 else if( property.getName().equals("fileToTransfer")) 
	 {
		 // Derives a default remote name from the last '/' segment of the formatted path, e.g.
		 // "shared/logs/data.csv" becomes "data.csv", which is then written into nameOnServer.
		 String newName = getFileToTransfer().toString();
		 newName = formatFilePath( newName );
		 if( newName.contains("/"))
			 newName = newName.substring( newName.lastIndexOf("/") + 1);

		 if( ! FtpUtil.isValidName( newName ) )
		 {
			 setFault( "fileToTransfer - Invalid file name");
		 }
		 else
		 {
			 if( getFaultCause().equals("fileToTransfer - Invalid file name"))
				 clearFault();

			 setNameOnServer( newName );
		 }
	 }
 }

	/**
	 * doTransferFile
	 * method to send local file to FTP server
	 */
	public void doTransferFile()
	{
		// Each check below records a fault and returns without throwing, so the action itself
		// completes even when nothing is sent.
		OssFtpLog.debug("Transfer file" );

		if( ! (getParent() instanceof BOssFtpService) )
		{
	 		setFault( "Invalid File Transfer parent", "File Transfer component must be placed in FTP service" );
	 		return;
		}

		if( ! ((BOssFtpService)getParent()).getEnabled() )
	 	{
	 		setFault( "ossFTP service disabled");
	 		return;
	 	}

		if( ! OssFtpLicense.isLicensed() )
		{
	 		setFault( "ossFtp software is not licensed");
	 		return;	
		}

	 	if( !loaded )
		{
	 		setFault( "File Transfer failed to load");
	 		return;
		}

	 	if( !getEnabled() )
		{
	 		setFault( "File Transfer disabled");
	 		return;	
		}

		BConnectionOptions connection = getConnectionOptions();
		if( connection.isInvalid() )
		{
			setFault( connection.getFault() );
	 		return;
		}

		// check local file is valid
		BOrd localFileOrd = null;
		try
		{
			localFileOrd = this.getFileToTransfer().getOrd();
			// Resolving the ord throws when the file cannot be reached; any exception is treated
			// as an invalid local file.
			localFileOrd.get();		// generate exception if invalid file name
		}
		catch(Exception ex )
		{
			localFileOrd = null;
		}

		if( localFileOrd == null )
		{
	 		setFault( "Invalid local file" );
	 		return;			
		}

	    String localFilePath = formatFilePath( localFileOrd.toString() );
	    if( (localFilePath == null) || localFilePath.isEmpty() )
	    {
	 		setFault( "Invalid local file path");
	 		return;
	    }

		OssFtpLog.debug("Local file: '" + localFilePath + "'");

		
		String remoteFileName = this.getNameOnServer();
		// When prependTimestamp is set, the timestamp is added only to the name sent to the
		// server, not to the stored nameOnServer.
		if( this.getPrependTimestamp() )
			remoteFileName = FtpUtil.prependTimestamp( remoteFileName );

		OssFtpLog.debug("Remote filename: '" + remoteFileName + "'" );
		OssFtpLog.debug("Remote path: '" + this.getPathOnServer() + "'");

		// create new FTP client to send file
		ProtocolClient transferClient = null;
		// SFTP takes no passive-mode setting; only the FTP client receives getUsePassiveMode.
		if( this.getUseSftp() )
		{
			transferClient = new OssSftpClient(
					this, 
					connection.getFtpServer(),
					connection.getUsername(),
					connection.getPassword(),
					connection.getPort(),
					connection.getTimeoutDelay());
			OssFtpLog.debug("Transferring file via SFTP ..." );
		}
		else
		{
			transferClient = new OssFtpClient(
					this, 
					connection.getFtpServer(),
					connection.getUsername(),
					connection.getPassword(),
					connection.getPort(),
					connection.getTimeoutDelay(),
					connection.getUsePassiveMode()
					);
			OssFtpLog.debug("Transferring file via FTP ..." );
		}

		try 
		{
			// The client is given this component as its StatusUpdater along with the local path,
			// the remote name and the remote folder.
			transferClient.fileTransfer( localFilePath, remoteFileName, this.getPathOnServer() );
		} 
		catch( AccessControlException ex)
		{
			OssFtpLog.error("Access Control Exception for " + localFilePath );
			setFault("Invalid file location", "File being transferred must be located in shared user home (" + Sys.getNiagaraSharedUserHome() +")" );
		}
		catch( Exception ex ) 
		{
			// Any other client failure stores the exception message as the fault cause.
			setFault( ex.getMessage() );
		}
	}
	
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BFileTransfer.class);

	private Queue actionQueue = null;
	private ThreadPoolWorker worker = null;
	// True only after started has passed its parent and license-limit checks.
	private boolean loaded = false;
	 // transferFile invocations are queued for the worker and return no future; every other action
	 // goes to the superclass.
	 @Override
	public IFuture post(Action ftpAction, BValue value, Context cxt )
	{
		if( ftpAction == transferFile )
		{
			if( actionQueue == null )
			{
				 actionQueue = new Queue();
				 worker = new ThreadPoolWorker( actionQueue );
				 worker.start( THREAD_WORKER_NAME );
				
			}
			
			actionQueue.enqueue( new Invocation( this, ftpAction, value, cxt ));
			return null;
		}	

	    return super.post(ftpAction, value, cxt);
	}

	// Logs the text, stores it as the cause, sets fault to false (shown as "Fault") and stamps
	// lastFault with the current time.
	public void setFault( String faultText )
	{
		OssFtpLog.error( faultText );
	    setFaultCause( faultText );
	    setFault( false );
	    setLastFault( BAbsTime.now() );
	}
	
	// Logs the detailed errorText but stores the shorter faultText as the visible cause.
	public void setFault( String faultText, String errorText )
	{
		OssFtpLog.error( errorText );
	    setFaultCause( faultText);
	    setFault( false );
	    setLastFault( BAbsTime.now() );
	}
	
	// Leaves lastFault unchanged, so it still holds the time of the most recent fault.
	public void clearFault( )
	{
	    setFaultCause( "");
	    setFault( true );
	}

	public BIcon getIcon() { return icon; }
	  private static final BIcon icon = BIcon.std("files/file.png");
 	
	  // Shared by both places that start the worker thread.
	  private static final String THREAD_WORKER_NAME = "FtpFileWorker";

//-------------------------------------------------------------------------------------------------
// properties
//-------------------------------------------------------------------------------------------------
	 //enabled
	public static final Property enabled = newProperty(0, true, null);
	public boolean getEnabled() { return getBoolean(enabled); }
	public void setEnabled(boolean v) { setBoolean(enabled, v, null); } 

 	//fileToTransfer
	public static final Property fileToTransfer = newProperty(0, BOrd.make("local:|file:"), null);
	public BOrd getFileToTransfer() { return (BOrd)get(fileToTransfer); }
	public void setFileToTransfer(BOrd v) { set(fileToTransfer, v, null); } 
      
 	//nameOnServer
	public static final Property nameOnServer = newProperty(0, "", null);
	public String getNameOnServer() { return getString(nameOnServer); }
	public void setNameOnServer(String v) { setString(nameOnServer, v, null); }  
      
 	//pathOnServer
	public static final Property pathOnServer = newProperty(0, "", null);
	public String getPathOnServer() { return getString(pathOnServer); }
	public void setPathOnServer(String v) { setString(pathOnServer, v, null); } 
	
     //prependTimestamp
	public static final Property prependTimestamp = newProperty(Flags.HIDDEN, false, null );
	public boolean getPrependTimestamp() { return getBoolean(prependTimestamp); }
	public void setPrependTimestamp(boolean v) { setBoolean(prependTimestamp, v, null); }

	// fault
	public static final Property fault = newProperty(Flags.READONLY, true, 
    		  BFacets.make(BFacets.make(BFacets.TRUE_TEXT,"Ok"), 
	    	    		  	   BFacets.make(BFacets.FALSE_TEXT,"Fault")));
    // True is shown as "Ok" and false as "Fault" through the property facets.
    public boolean getFault() { return getBoolean(fault); }
    public void setFault(boolean v) { setBoolean(fault, v, null); }

    //faultCause      
    public static final Property faultCause  = newProperty(Flags.READONLY, "", null);
    public String getFaultCause() { return getString(faultCause); }
    public void setFaultCause(String v) { setString(faultCause, v, null); }  
    
    //lastFault      
    public static final Property lastFault = newProperty(Flags.READONLY, BAbsTime.DEFAULT, null );
    public BAbsTime getLastFault() { return (BAbsTime)get(lastFault); }
    public void setLastFault(BAbsTime v) { set(lastFault, v, null); }
	
    //lastSent      
    public static final Property lastSent = newProperty(Flags.READONLY, BAbsTime.DEFAULT, null );
    public BAbsTime getLastSent() { return (BAbsTime)get(lastSent); }
    @Override
	public void setLastSent(BAbsTime v) { set(lastSent, v, null); }
      
    //useSftp
	public static final Property useSftp = newProperty(Flags.HIDDEN, false, null );
	public boolean getUseSftp() { return getBoolean(useSftp); }
	public void setUseSftp(boolean v) { setBoolean(useSftp, v, null); }
      
    //connectionOptions
    public static final Property connectionOptions = newProperty(0, new BConnectionOptions(), null );
    public BConnectionOptions getConnectionOptions() { return (BConnectionOptions)get(connectionOptions); }
    public void setConnectionOptions(BConnectionOptions v) { set(connectionOptions, v, null); }
	
//-------------------------------------------------------------------------------------------------
// actions
//-------------------------------------------------------------------------------------------------
 	//transferFile
	public static final Action transferFile = newAction(Flags.ASYNC, null);
	// The action is ASYNC, so invoking it reaches post and is queued rather than run inline.
	public void transferFile() { invoke(transferFile, null, null); } 
 


}
