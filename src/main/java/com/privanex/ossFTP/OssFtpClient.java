package com.privanex.ossFTP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.security.AccessControlException;

import javax.baja.sys.BAbsTime;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/*
 * OssFtpClient - A simple wrapper for the Apache FTP Client
 * 
 */
public class OssFtpClient extends ProtocolClient
{ 
  ///////////////////////////////////////////////////////////////////////////////////
  // FTP Client Methods
  ///////////////////////////////////////////////////////////////////////////////////
  /*
   * Sets default values for FtpClient object
   */
  public OssFtpClient( 
      StatusUpdater newStatus, String newServer, String newUser, String newPassword, 
      int newPort, int newTimeout, boolean newUsePassiveFlag )
  {
    // The timeout is used in milliseconds, for the connect timeout in file transfers and for the
    // data timeout.
    status = newStatus;
	server = newServer;
	user= newUser;
	password= newPassword;						
	port = newPort;
	timeout = newTimeout;
	usePassiveMode = newUsePassiveFlag;
  }
  
  /*
   * performs a single file FTP transfer
   */
  @Override
  public void fileTransfer( String filePath, String remoteFileName, String remotePath)
  {
	// ............................................................
	// Try connecting to and sending file over FTP protocol
	// ............................................................
	FTPClient ftpClient = new FTPClient();
	try 
	{
	  // Attempt to connect to server using specified port
      OssFtpLog.debug( "Connecting to server '" + server + "' on port " + port);

      // Must be set before connect() to take effect.
      ftpClient.setConnectTimeout ( timeout );
      try 
      {
        // Connection refusal gets its own fault. Returning here still runs the finally block.
        ftpClient.connect(server, port);
      } catch (ConnectException connectException)
      {
        status.setFault("Failed to connect", "Failed to connect to server '" + server + "'");
        return;
      }
      OssFtpLog.debug( "Connected");
	    
	  // Attempt to login to server
	  ftpClient.login(user, password);
	  // Only reply 530 is treated as a failed login. Any other reply carries on.
	  int ftpReplyCode = ftpClient.getReplyCode();
	  if (ftpReplyCode == FTPReply.NOT_LOGGED_IN) 
	  {
		 status.setFault("Login failed", "Login failed for user '" + user + "'");
		 return;
	  }
	  
	  // Use specified data connection type
	  if (usePassiveMode)
	  {
	    // The data connection mode is chosen after connecting, because connecting resets it to
	    // active.
	    ftpClient.enterLocalPassiveMode();
	  }
	  else
	  {
	    ftpClient.enterLocalActiveMode();
	  }
	    
	  // Set timeout conditions
      ftpClient.setDataTimeout    ( timeout );
      // The control socket timeout is fixed at 100000 ms, independent of the configured timeout.
      ftpClient.setSoTimeout      ( 100000 );
      
	  // Use binary file type for all file types 
	  ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
	    
	  // Attempt to change to the remote directory
	  if ( remotePath.isEmpty() == false ) 
	  { 
	    ftpClient.changeWorkingDirectory(remotePath);
	    ftpReplyCode = ftpClient.getReplyCode();
	    // Under the FTP standard, replies of 300 and above mean the command did not complete.
	    if (ftpReplyCode >= 300) 
	    {
	      status.setFault("Bad destination directory", "The destination directory does not exist or is not accessible");
	      return;
	    }
	  } 
	    
	  // Upload the file in single file mode
	  OssFtpLog.debug( "Uploading file to FTP server ...");
	  // On failure, uploadSingleFile has already set the fault, so nothing more is done here.
	  if ( uploadSingleFile(ftpClient, filePath, remoteFileName))
	  {
	    status.setLastSent( BAbsTime.now());
	    status.clearFault();
	  }
	} 
	catch (SocketException ex) 
	{
	  status.setFault("File transfer failed", "File transfer failed: " + ex.getMessage());
	} 
	catch (AccessControlException ex) 
	{
	  status.setFault("File access denied", "File access exception: " + ex.getMessage());
	} 
	catch (SSLHandshakeException ex) 
	{
	  status.setFault("Security exception", "Security exception: " + ex.getMessage());
	} 
	catch (Exception ex) 
	{
  	  status.setFault("File transfer exception", "File transfer exception: " + ex.getMessage());
	} 
	
	finally 
	{
	  // Disconnect from FTP server
	  try 
	  {
		// disconnect() runs even if logout() throws. Cleanup errors are dropped so they never
		// replace the recorded fault.
		if (ftpClient.isConnected()) 
		{
		   try { ftpClient.logout(); }
		   finally { ftpClient.disconnect(); }
		}
	  } catch (Exception ex) {}
	}
  }	   
  
  /*
   * Perform a directory file transfer
   */
  @Override
  public void directoryTransfer(String localDirectory, String remoteDirectory) 
  { 
    // ............................................................
    // Connect to the FTP server specifying login, port and timeout
    // ............................................................
    FTPClient ftpClient = new FTPClient();
	try 
	{
	  // Attempt to connect to server using specified port
      OssFtpLog.debug( "Connecting to server '" + server + "' on port " + port);

      try 
      {
        ftpClient.connect(server, port);
      } catch (ConnectException connectException)
      {
        status.setFault("Failed to connect", "Failed to connect to server '" + server + "'");
        return;
      }
      OssFtpLog.debug( "Connected");
	    
	  // Attempt to login to server
	  ftpClient.login(user, password);
	  int ftpReplyCode = ftpClient.getReplyCode();
	  if (ftpReplyCode == FTPReply.NOT_LOGGED_IN) 
	  {
		 status.setFault("Login failed", "Login failed for user '" + user + "'");
		 return;
	  }
	  
	  if (usePassiveMode)
      {
        ftpClient.enterLocalPassiveMode();
      }
      else
      {
        ftpClient.enterLocalActiveMode();
      }
	  
	  // Set timeout
	  ftpClient.setDataTimeout(timeout);
	    
	  // Use binary file type
	  ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

	  // upload the local directory to the FTP server
	  if ( uploadDirectory( ftpClient, remoteDirectory, localDirectory, true) == true )
	  {
	    OssFtpLog.status( "Directory transfer succeeded");
	    status.clearFault();
	    status.setLastSent( BAbsTime.now());
	  }
	} catch (Exception ex) {
  	  status.setFault("File transfer exception", "File transfer exception: " + ex.getMessage());
	} 
	
	finally 
	{
	  // Disconnect from FTP server
	  try 
	  {
		if (ftpClient.isConnected()) 
		{
		   try { ftpClient.logout(); }
		   finally { ftpClient.disconnect(); }
		}
	  } catch (Exception ex) {}
	}
  } 
	
  /////////////////////////////////////////////////////////////////////
  // Helper Methods
  /////////////////////////////////////////////////////////////////////
  /*
   * uploadDirectory - Called recursively to copy all files in a directory over ftp
   */
  private boolean uploadDirectory(
      FTPClient ftpClient, String remoteDirectory, String localDirectory, boolean topLevel) throws IOException 
  { 
	File[] subFiles;
	File localDir;
	OssFtpLog.debug( "Local directory: " + localDirectory);
    
	// Determine if local directory exists
	try {
	  localDir = new File(localDirectory);
	  if ( localDir.exists() == false )
	  {
	    status.setFault("Local directory does not exist");
	    return false;
	  }
	  if ( localDir.canRead() == false )
	  {
	    status.setFault("Local directory is not accessible");
	    return false;
	  }
	}
	catch (AccessControlException ex)
	{
	  status.setFault("Invalid local directory", "Local directory access exception: " + ex);
	  return false;
	}
	
	// Determine if the local directory is valid
	try
	{
	  subFiles = localDir.listFiles();
	} 
	catch (AccessControlException ex)
	{
	  status.setFault("Invalid local directory", "Local directory access exception: " + ex);
	  return false;
	}
	// listFiles returns null when the path is not a directory or cannot be listed.
	if ( subFiles == null )
	{
	  status.setFault("Invalid local directory", "Invalid local directory (probably a file)");
	  return false;
	}
	
	// Only an empty top-level directory is a fault: an empty sub-directory is created as it is
	if ( subFiles.length < 1 && topLevel )
	{
      status.setFault("Local directory empty");
      return false;
    }

    // Mark working directory of ftp server to location where directory will be copied
    ftpClient.changeWorkingDirectory(remoteDirectory);
    int returnCode = ftpClient.getReplyCode();
    if (returnCode >= 300) 
    {
      // Attempt to create a new directory
      if (ftpClient.makeDirectory(remoteDirectory) == true) 
      {
        OssFtpLog.debug( "Created the directory: " + remoteDirectory);
        ftpClient.changeWorkingDirectory(remoteDirectory);
        returnCode = ftpClient.getReplyCode();
        if (returnCode >= 300) 
        {
	      status.setFault("Invalid remote directory", "Invalid remote directory (could not CWD)");
	      return false;
        }
      } 
      else 
      {
        status.setFault("Invalid remote directory", "Could not create remote directory: " + remoteDirectory);
        return false;
      }
    }
    
    // Recursively Copy files from the local directory into the remote directory
    for ( File fileEntry : subFiles) 
    {
      String currentEntryName = fileEntry.getName();
	
      // Entries that are neither files nor directories are skipped.
      if (fileEntry.isFile()) 
      {
        // If it is a file, upload it
        if (uploadSingleFile(ftpClient, fileEntry.getAbsolutePath(), currentEntryName) == false) 
        {
          // The first failure stops the whole transfer. Files already sent remain on the server,
          // and the remote working directory is not restored.
          return false;
        } 
      } 
      else if (fileEntry.isDirectory()) 
      {
        // If it is a directory, recursively call this method to upload it
        if (uploadDirectory(ftpClient, currentEntryName, fileEntry.getAbsolutePath(), false) == false) 
        {
          return false; 
        } 
      } 
    } 
    
    // Change back to the parent directory in the remote machine  
    ftpClient.changeWorkingDirectory("..");
    returnCode = ftpClient.getReplyCode();
    if (returnCode >= 300) 
    {
      status.setFault("Directory change failed", "Could not return to parent directory");
      return false;
    }

    return true;
   } 

   /*
    * uploadSingleFile - Uploads a single file given the path and remote name
    */
   private boolean uploadSingleFile(FTPClient ftpClient, String localFilePath, String remoteFilePath) throws IOException 
   { 
     InputStream inputStream;
     boolean success = false;
     // Binary type is set again for every file, so files upload unchanged whatever the caller set.
     ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
     
     try
     {
       File localFile = new File(localFilePath); 
       inputStream = new FileInputStream(localFile);
     } 
     catch ( FileNotFoundException fileException)
     {
       status.setFault("Local file not found");
       return false;
     }

     try 
     { 
       // The remote name is resolved against the current remote working directory.
       success = ftpClient.storeFile(remoteFilePath, inputStream);
     } 
     catch (Exception ex) 
     {  
       status.setFault("File upload fault", "File upload fault: " + ex.getMessage());
       return false;
     } 
     finally 
     {
       // The stream is closed whether or not storeFile throws.
       inputStream.close();
     }

     // Display results
     if ( success == true )
     {
       OssFtpLog.status("FTP file upload successful: " + remoteFilePath);
     } 
     else 
     {
       String statusText = "Reason unknown";
       try 
       {
         // The server's last reply text is used as the fault reason. If it cannot be read, the
         // exception message is used instead.
         statusText = ftpClient.getReplyString();
	     status.setFault("File upload failed", "File upload failed: " + statusText);
       } catch (Exception statusException)
       {
         status.setFault("File upload fault", "File upload fault: " + statusException.getMessage());
       }
     }
	
     return success; 
  } 
  
  //////////////////////////////////////////////////////////////////////
  // Fields
  //////////////////////////////////////////////////////////////////////
  private StatusUpdater     status;
  private String            server;
  private	String            user;
  private String            password;
  private int               port;
  private int               timeout;
  private boolean           usePassiveMode;
  
  //////////////////////////////////////////////////////////////////////
  // Defaults
  //////////////////////////////////////////////////////////////////////
  public static final int DEFAULT_PORT = 21;  // Default FTP connection port
}
