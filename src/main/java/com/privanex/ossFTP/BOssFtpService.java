/*
 * Niagara service that starts only when the ossFtp license check passes and offers four actions,
 * each of which adds a new transfer component as a child of the service. Each do-method creates
 * the child, sets its connection port to the FTP or SFTP client default, and adds it under a
 * prefix plus a number. The number starts one past the count of existing children of that class,
 * and uniqueName raises it until no slot has that name. The service registers under its own type
 * only.
 */
package com.privanex.ossFTP;

import javax.baja.license.LicenseException;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/*
 * BOssFtpService - Used to create and interface to FileTransfer and SftpFileTransfer components
 */
@NiagaraType
@NiagaraActions
({
	// The framework runs each action declared here through the do-method of the matching name, so
	// newFtpFileTransfer ends up in doNewFtpFileTransfer.
	@NiagaraAction(name = "newFtpFileTransfer"),
	@NiagaraAction(name = "newFtpDirectoryTransfer"),
	@NiagaraAction(name = "newSftpFileTransfer"),
	@NiagaraAction(name = "newSftpDirectoryTransfer")  	
})
public class BOssFtpService extends BAbstractService 
{
////////////////////////////////////////////////////////////
// New FTP File Transfer
////////////////////////////////////////////////////////////
	public static final Action newFtpFileTransfer = newAction(0, null);
	// The action is invoked with no argument and no context, so the framework does the dispatch to
	// doNewFtpFileTransfer instead of this method calling it directly.
	public void newFtpFileTransfer() { invoke(newFtpFileTransfer, null, null); }
	
////////////////////////////////////////////////////////////
// New FTP Directory Transfer
////////////////////////////////////////////////////////////
	public static final Action newFtpDirectoryTransfer = newAction(0, null);
	public void newFtpDirectoryTransfer() { invoke(newFtpDirectoryTransfer, null, null); }

////////////////////////////////////////////////////////////
// New SFTP File Transfer
////////////////////////////////////////////////////////////
	public static final Action newSftpFileTransfer = newAction(0, null);
	public void newSftpFileTransfer() { invoke(newSftpFileTransfer, null, null); }
	
////////////////////////////////////////////////////////////
// New SFTP Directory Transfer
////////////////////////////////////////////////////////////
	public static final Action newSftpDirectoryTransfer = newAction(0, null);
	public void newSftpDirectoryTransfer() { invoke(newSftpDirectoryTransfer, null, null); }
	
////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BOssFtpService.class);

////////////////////////////////////////////////////////////
// Framework Methods
////////////////////////////////////////////////////////////  
	public void started()
	{ 
		// Only a passed license check gives an ok status. Otherwise the service is marked config
		// fatal, and the LicenseException ends started.
		if ( OssFtpLicense.checkLicense() == true )
		{
			setStatus( BStatus.ok);
			setFaultCause( "" );
		}
		else
		{
			configFatal("ossFtp software is not licensed");
			throw new LicenseException("ossFtp software is not licensed");
		}
	}  
	
	public void doNewFtpFileTransfer()
	{
		// The count of existing children of this class sets the first number tried. With two such
		// children, the first name tried is FtpFileTransfer3.
		BFileTransfer[] kids = getChildren(BFileTransfer.class);
		
		BFileTransfer newChild = new BFileTransfer();	
		// New FTP children start on DEFAULT_PORT, which is 21.
		newChild.getConnectionOptions().setPort( OssFtpClient.DEFAULT_PORT );
		add(uniqueName("FtpFileTransfer", kids.length + 1), newChild);
	}

	public void doNewFtpDirectoryTransfer()
	{
		BDirectoryTransfer[] kids = getChildren(BDirectoryTransfer.class);
		
		BDirectoryTransfer newChild = new BDirectoryTransfer();
		newChild.getConnectionOptions().setPort( OssFtpClient.DEFAULT_PORT );		
		add(uniqueName("ftpDirectoryTransfer", kids.length + 1), newChild);
	}

	public void doNewSftpFileTransfer()
	{
		BSftpFileTransfer[] kids = getChildren(BSftpFileTransfer.class);
		
		BSftpFileTransfer newChild = new BSftpFileTransfer();	
		// SFTP children take the SFTP client's default port instead of the FTP one.
		newChild.getConnectionOptions().setPort( OssSftpClient.DEFAULT_PORT );
		add(uniqueName("sftpFileTransfer", kids.length + 1), newChild);
	}

	public void doNewSftpDirectoryTransfer()
	{
		BSftpDirectoryTransfer[] kids = getChildren(BSftpDirectoryTransfer.class);
		
		BSftpDirectoryTransfer newChild = new BSftpDirectoryTransfer();
		newChild.getConnectionOptions().setPort( OssSftpClient.DEFAULT_PORT );		
		add(uniqueName("sftpDirectoryTransfer", kids.length + 1), newChild);
	}
	
	// The prefix with the first number from the given one that no child is named by yet
	private String uniqueName( String prefix, int number )
	{
		// get finds a slot of any type by name, so a name held by any child is skipped. With
		// number 3 and FtpFileTransfer3 already present, the loop moves to 4 and returns
		// FtpFileTransfer4.
		while ( get( prefix + number ) != null )
			number++;
		return prefix + number;
	}
	
	// Types this service is registered under
	private static Type[] serviceTypes = new Type[]{
		BOssFtpService.TYPE
	};  
	
	public Type[] getServiceTypes()
	{
		return serviceTypes;
	}
	
	public BIcon getIcon() {return icon; }
	private static final BIcon icon = BIcon.make("module://ossFTP/icons/oss-icon-16.png");
}
