/*
 * Deletes files older than a retention period from a folder under the station home, optionally
 * descending into subfolders. The clearFiles action starts a FileClearTask thread unless one is
 * still alive. That thread resolves folderPath, validates it, computes a cutoff time from
 * retainLimitDays and walks the folder. It then publishes deleted and retained file counts and
 * byte totals. Totals build up in the task's own fields during the walk and are copied to the
 * read-only properties only after the walk finishes. Faults set the fault bit of status and record
 * faultCause, and debug messages are logged only when debugEnabled is set.
 */
package com.privanex.ossFTP;

import java.io.File;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BDimension;
import javax.baja.units.BUnit;

/**
 * BOssFileClear
 *
 * Deletes files older than the retain limit from a station folder.
 */
@NiagaraType

@NiagaraProperties
({
	@NiagaraProperty( name="enabled", type="boolean", defaultValue="true"),
	@NiagaraProperty( name="status", type="BStatus", defaultValue="BStatus.ok", flags=Flags.READONLY | Flags.SUMMARY | Flags.DEFAULT_ON_CLONE),
	@NiagaraProperty( name="faultCause", type="String", defaultValue="", flags=Flags.READONLY | Flags.DEFAULT_ON_CLONE, 
	  facets=@Facet(name="BFacets.FIELD_WIDTH", value="BInteger.make(60)")),
	@NiagaraProperty( name="folderPath", type="BOrd", defaultValue="BOrd.make( \"file:^\" )" ),
	@NiagaraProperty( name="fileSuffix", type="String", defaultValue="" ),
	@NiagaraProperty( name="retainLimitDays", type="int", defaultValue="28",
		facets=@Facet(name="BFacets.UNITS", value="BUnit.make( \"days\", BDimension.DEFAULT )")	),
	@NiagaraProperty( name="clearSubFolders", type="boolean", defaultValue="false"),
		
	@NiagaraProperty( name="lastClearTime", type="BAbsTime", defaultValue="BAbsTime.NULL", flags=Flags.READONLY,
	  facets=@Facet(name="BFacets.SHOW_SECONDS", value="BBoolean.make(true)")),
	@NiagaraProperty( name="lastClearLimit", type="BAbsTime", defaultValue="BAbsTime.NULL", flags=Flags.READONLY,
	  facets=@Facet(name="BFacets.SHOW_SECONDS", value="BBoolean.make(true)")),
	@NiagaraProperty( name="deletedFileCount", type="long", defaultValue="0", flags=Flags.READONLY),
	@NiagaraProperty( name="deletedFileSize", type="long", defaultValue="0", flags=Flags.READONLY,
	  facets=@Facet(name="BFacets.UNITS", value="BUnit.make( \"bytes\", BDimension.DEFAULT )")	),
	@NiagaraProperty( name="retainedFileCount", type="long", defaultValue="0", flags=Flags.READONLY),
	@NiagaraProperty( name="retainedFileSize", type="long", defaultValue="0", flags=Flags.READONLY,
	  facets=@Facet(name="BFacets.UNITS", value="BUnit.make( \"bytes\", BDimension.DEFAULT )")	),
	@NiagaraProperty( name="debugEnabled", type="boolean", defaultValue="false", flags=Flags.HIDDEN)

})
@NiagaraAction( name="clearFiles")

public class BOssFileClear extends BComponent 
{

	// Replaces the whole status with ok or disabled, which also drops a fault left from before the
	// restart.
	public void started()
	{
		if( ! OssFtpLicense.checkLicense() )
		{
			setFault("ossFtp software is not licensed");
			return;
		}

		if( this.getEnabled() )
			setStatus( BStatus.ok );
		else
			setStatus( BStatus.disabled );

		setFaultCause("");
	}
	
	// Toggles only the disabled bit, so a fault bit already in status is kept.
	public void changed(Property property, Context context)
	{
		if( ! isRunning() )
			return;
		
		if (property == enabled )
		{
			if( this.getEnabled() )
				setStatus( BStatus.makeDisabled(getStatus(), false) );
			else
				setStatus( BStatus.makeDisabled(getStatus(), true) );
		}
	}

	/**
	 * doClearFiles
	 * starts the file clear task unless one is already running
	 */
	public void doClearFiles()
	{
		if( ! OssFtpLicense.isLicensed() )
		{
	 		setFault( "ossFtp software is not licensed");
	 		return;	
		}

	 	if( !getEnabled() )
		{
	 		setStatus( BStatus.makeDisabled(getStatus(), true) );
	 		debugMsg("File clear is disabled");
			return;	
		}

		// Allows one task at a time; a task that has finished is replaced by a new thread, because
		// a Java Thread cannot be started twice.
		if( clearTask != null )
		{
			if( clearTask.isAlive() )
			{
				debugMsg("File clear task already running");
				return;
			}
		}	

		clearTask = new FileClearTask();
		clearTask.start();
	}

	// Runs one clear pass on its own thread, so a large folder walk does not block the action
	// caller.
	class FileClearTask  extends Thread
	{
		@Override
		public void run() 
		{
			debugMsg("Clearing files");
			
			// Checked again because the thread runs after the action returns and the license or
			// enabled state may have changed.
			if( ! OssFtpLicense.isLicensed() )
			{
		 		setFault( "ossFtp software is not licensed");
		 		return;	
			}

		 	if( !getEnabled() )
			{
		 		setStatus( BStatus.makeDisabled(getStatus(), true) );
		 		debugMsg("Disabled");
				return;	
			}

		 	try
		 	{
		 		// getFile returns null for folder ords it cannot map, and checkSourcePath turns
		 		// that into a fault.
		 		File localPath = getFile( getFolderPath() );
		 		if( checkSourcePath( localPath ) )
		 			return;
		 		
		 		// A valid path resets status to ok, clearing any fault or disabled bit left by an
		 		// earlier run.
		 		setStatus( BStatus.ok );
		 		setFaultCause("" );
		 		
				deletedfileCount = 0;
				deletedfileSize = 0;
				retainedFileCount = 0;
				retainedFileSize = 0;
				long startTime = System.currentTimeMillis();
				setLastClearTime( BAbsTime.make( startTime) );
				
				// The 24L forces long arithmetic so large day counts do not overflow int; for 28
				// days the cutoff is 28 × 86,400,000 = 2,419,200,000 ms before the start. A value
				// of 0 puts the cutoff at the start time.
				retainTime = startTime - ( getRetainLimitDays() * 24L * 60 * 60 * 1000);
				
				BAbsTime clearLimit = BAbsTime.make( retainTime );
				setLastClearLimit( clearLimit );
				debugMsg("Clear time limit: " + clearLimit );
				
				processDirectory( localPath );
				
				long duration = System.currentTimeMillis() - startTime; 

				setDeletedFileCount( deletedfileCount ); 
				setDeletedFileSize( deletedfileSize ); 
				setRetainedFileCount( retainedFileCount ); 
				setRetainedFileSize( retainedFileSize ); 
				
				debugMsg("Deleted " + deletedfileCount + " files ( in " + duration + " ms )");
		 	}
		 	catch( Exception clearException )
		 	{
				setFault("File Clear exception: " + clearException.getMessage()
						);
				clearException.printStackTrace();
		 	}
			// The early returns above leave clearTask set, but doClearFiles also checks isAlive,
			// so a new run can still start.
			clearTask = null;
		}

		public void processDirectory( File srcDirectory )
		{
			if( srcDirectory == null)
				return;
	  
			// listFiles returns null on an I/O error; the folder is logged and skipped without
			// raising a fault.
			File[] dirItems = srcDirectory.listFiles();
			if( dirItems == null )
			{
				errorMsg("Failed to list folder: '" + srcDirectory.getName() + "'" );
				return;
			}

			for( File dirItem : dirItems )
			{
				if( dirItem.isFile() )
				{
					// The size is read before deletion, because a deleted file would report 0.
					long fileSize = dirItem.length();
					// An empty suffix matches every file. The comparison is strict, so a file
					// modified exactly at the cutoff is retained. A failed delete is counted in
					// neither total.
					if( (dirItem.getName().endsWith( getFileSuffix() )) && (dirItem.lastModified() < retainTime) )
					{
						if( dirItem.delete() )
						{
							deletedfileCount++;
							deletedfileSize += fileSize;
							debugMsg("Deleted file: " + dirItem.getName() );
						}
						else
							errorMsg("Failed to delete file: '" + dirItem.getName() + "'" );
					}
					else
					{
						retainedFileCount++;
						retainedFileSize += fileSize;						
					}
					
				}
				
				// Folders themselves are never deleted, and without clearSubFolders they are
				// skipped and not counted.
				if( dirItem.isDirectory() )
				{
					if( getClearSubFolders() )
						processDirectory(dirItem);
				}
			}
		}

		// resolve a station-relative file ord to a local file
	    private File getFile(BOrd srcOrd)
	    {
	        // "file:^logs" (or "local:|file:^logs") becomes stationHome + "/logs". The default
	        // "file:^" maps to the station home itself, and any other form returns null.
	        String path = srcOrd.toString();

	        if( path.startsWith("file:^") )
	            path = path.substring(6);
	        else if( path.startsWith("local:|file:^") )
	            path = path.substring(13);
	        else
	        	return null;

	        return new File(Sys.getStationHome().toString() + "/" + path); 
	    }
	    
	    private boolean checkSourcePath( File localPath )
	    {
		 	// The checks run in order (null, missing, unreadable, not a directory), and the first
		 	// failure sets the fault and returns true, which tells run to stop.
		 	if( localPath == null )
		 	{
		 		setFault( "Clear folder path invalid" );
		 		return true;
		 	}

		 	if( ! localPath.exists() )
		 	{
		 		setFault( "Clear folder path does not exist" );
		 		return true;
		 	}

		 	if( ! localPath.canRead() )
		 	{
		 		setFault( "Clear folder path not readable" );
		 		return true;
		 	}

		 	if( ! localPath.isDirectory() )
		 	{
		 		setFault( "Clear folder path not a directory" );
		 		return true;
		 	}
		 	
		 	return false;
	    }

	    /**
	     * Per-task state shared by run and the recursive processDirectory; each run resets it
	     * before walking.
	     */
	    private long retainTime = 0;
		private long deletedfileCount = 0;
		private long deletedfileSize = 0;
		private long retainedFileCount = 0;
		private long retainedFileSize = 0;
	}
	
	// Sets only the fault bit, keeping other status bits, and does not record a time.
	public void setFault( String faultMessage )
	{
		setStatus( BStatus.makeFault(getStatus(), true) );
		setFaultCause( faultMessage );
		errorMsg( faultMessage );
	}

	public void errorMsg( String errorMessage )
	{
		log.severe("[" + this.getName() + "] " + errorMessage );
	}

	public void debugMsg( String debugMessage )
	{
		// Also requires the ossFTP logger level to permit FINE before anything is written.
		if( this.getDebugEnabled() )
			log.fine("[" + this.getName() + "] " + debugMessage );
	}

	public BIcon getIcon() { return icon; }
	  private static final BIcon icon = BIcon.make("module://ossFTP/icons/oss-icon-16.png");
	  
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BOssFileClear.class);

	private static final Logger log = Logger.getLogger( "ossFTP" );
	
	// Written by the action thread when a task starts and set back to null by the task thread when
	// it ends.
	private FileClearTask clearTask = null;
	
//-------------------------------------------------------------------------------------------------
// properties
//-------------------------------------------------------------------------------------------------
 	//enabled
	public static final Property enabled = newProperty(0, true, null);
	public boolean getEnabled() { return getBoolean(enabled); }
	public void setEnabled(boolean v) { setBoolean(enabled, v, null); } 

	//status
	public static final Property status = newProperty(Flags.READONLY | Flags.SUMMARY | Flags.DEFAULT_ON_CLONE, BStatus.ok, null);
	public BStatus getStatus() { return (BStatus)get(status); }
	public void setStatus(BStatus v) { set(status, v, null); } 

	//faultCause      
	public static final Property faultCause  = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, "", 
	  BFacets.make(BFacets.FIELD_WIDTH, BInteger.make( 60 )));
	public String getFaultCause() { return getString(faultCause); }
	public void setFaultCause(String v) { setString(faultCause, v, null); }  
    
 	//folderPath
	public static final Property folderPath = newProperty(0, BOrd.make( "file:^" ), null);
	public BOrd getFolderPath() { return (BOrd)get(folderPath); }
	public void setFolderPath(BOrd v) { set(folderPath, v, null); } 

 	//fileSuffix
	public static final Property fileSuffix = newProperty(0, "", null);
	public String getFileSuffix() { return getString(fileSuffix); }
	public void setFileSuffix(String v) { setString(fileSuffix, v, null); } 
      
 	//retainLimitDays
	public static final Property retainLimitDays = newProperty(0, 28, 
			BFacets.make( BFacets.UNITS, BUnit.make("days", BDimension.DEFAULT)));
	public int getRetainLimitDays() { return getInt(retainLimitDays); }
	public void setRetainLimitDays(int v) { setInt(retainLimitDays, v, null); } 
      
 	//clearSubFolders
	public static final Property clearSubFolders = newProperty(0, false, null );
	public boolean getClearSubFolders() { return getBoolean(clearSubFolders); }
	public void setClearSubFolders(boolean v) { setBoolean(clearSubFolders, v, null); }
      
    //lastClearTime
	public static final Property lastClearTime = newProperty(Flags.READONLY, BAbsTime.NULL, 
			  BFacets.make(BFacets.SHOW_SECONDS, BBoolean.make(true)));
	public BAbsTime getLastClearTime() { return (BAbsTime)get(lastClearTime); }
	public void setLastClearTime(BAbsTime v) { set(lastClearTime, v, null); }
      
    //lastClearLimit
	public static final Property lastClearLimit = newProperty(Flags.READONLY, BAbsTime.NULL,
			  BFacets.make(BFacets.SHOW_SECONDS, BBoolean.make(true)));
	public BAbsTime getLastClearLimit() { return (BAbsTime)get(lastClearLimit); }
	public void setLastClearLimit(BAbsTime v) { set(lastClearLimit, v, null); }
      
    //deletedFileCount
	public static final Property deletedFileCount = newProperty(Flags.READONLY, 0L, null); 
	public long getDeletedFileCount() { return getLong(deletedFileCount); }
	public void setDeletedFileCount(long v) { setLong(deletedFileCount, v, null); }
      
    //deletedFileSize
	public static final Property deletedFileSize = newProperty(Flags.READONLY, 0L, 
	  BFacets.make( BFacets.UNITS, BUnit.make("bytes", BDimension.DEFAULT))); 
	public long getDeletedFileSize() { return getLong(deletedFileSize); }
	public void setDeletedFileSize(long v) { setLong(deletedFileSize, v, null); }
      
    //retainedFileCount
	public static final Property retainedFileCount = newProperty(Flags.READONLY, 0L, null);
	public long getRetainedFileCount() { return getLong(retainedFileCount); }
	public void setRetainedFileCount(long v) { setLong(retainedFileCount, v, null); }
      
    //retainedFileSize
	public static final Property retainedFileSize = newProperty(Flags.READONLY, 0L, 
	  BFacets.make( BFacets.UNITS, BUnit.make("bytes", BDimension.DEFAULT)));
	public long getRetainedFileSize() { return getLong(retainedFileSize); }
	public void setRetainedFileSize(long v) { setLong(retainedFileSize, v, null); }

	//debugEnabled      
	public static final Property debugEnabled = newProperty(Flags.HIDDEN, false, null);
	public boolean getDebugEnabled() { return getBoolean(debugEnabled); }
	public void setDebugEnabled(boolean v) { setBoolean(debugEnabled, v, null); }
     
//-------------------------------------------------------------------------------------------------
// actions
//-------------------------------------------------------------------------------------------------
	//clearFiles
	public static final Action clearFiles = newAction(0, null);
	// Not flagged ASYNC, so doClearFiles runs on the caller's thread, but it only starts the task
	// and returns.
	public void clearFiles() { invoke(clearFiles, null, null); } 
	
}
