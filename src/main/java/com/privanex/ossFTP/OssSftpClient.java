/*
 * Uploads a single file or a whole local directory tree to an SFTP server through JSch, reporting
 * each outcome to the StatusUpdater given at construction. Each public transfer opens its own
 * session with the stored server, port, credentials and timeout, opens an sftp channel, does its
 * work and disconnects both in a finally block, so nothing stays open between calls. Directory
 * uploads recurse through uploadDirectory, which changes into each remote directory and back out
 * so that uploadSingleFile can write by bare file name. Helpers set their own fault and return
 * false; the public methods only record the last-sent time and clear the fault on full success.
 */
package com.privanex.ossFTP;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessControlException;

import javax.baja.sys.BAbsTime;

public class OssSftpClient extends ProtocolClient {

	/**
	 * 
	 * Create a new OssSftpClient Object.
	 * 
	 * @param newStatus The status updater that receives transfer status and faults
	 * @param newServer The destination domain name or IP
	 * @param newUser The username needed to obtain access to the destination server 
	 * @param newPassword The password corresponding to the newUser
	 * @param newPort The port number for the destination server
	 * @param newTimeout The time-out to use for connections
	 * 
	 */
	public OssSftpClient(StatusUpdater newStatus, String newServer, String newUser, String newPassword, int newPort, int newTimeout) {
		
		this.status = newStatus;
		this.server = newServer;
		this.user = newUser;
		this.password = newPassword;
		this.port = newPort;		
		this.timeout = newTimeout;
	}	

	@Override
	public void fileTransfer(String filePath, String remoteFileName, String remotePath) {

		// A fresh JSch and session for every call; session and channel start null so the finally
		// block disconnects only what was actually created.
		JSch jsch = new JSch();
		Session session = null;
		ChannelSftp sftpChannel = null;		
		
	    try {
	      session = jsch.getSession(this.user, this.server, this.port);
	      session.setConfig("StrictHostKeyChecking", "no");
	      session.setTimeout(this.timeout);
	      session.setPassword(this.password);
	
	      OssFtpLog.debug("Connecting to server '" + this.server + "' on port " + this.port);
	      
	      // A connect failure is reported and returns here; the finally block still runs and
	      // disconnects the unconnected session.
	      try{
	    	  session.connect();
	      }catch(JSchException connectException) {
	    	  	  status.setFault("Failed to connect", "Failed to connect to server '" + server + "'");
	    	      return;
	      }
	      
	      OssFtpLog.debug("Connected");	      
	      
	      sftpChannel = (ChannelSftp)session.openChannel("sftp");
	      
	      if (sftpChannel == null){
	    	  	status.setFault("Failed to open SFTP channel");
	    	  	return;
	      }
	      
	      sftpChannel.connect();
	      
	      // An empty remotePath uploads into the login directory; otherwise the path must already
	      // exist as a directory, since fileTransfer never creates it.
	      if(!remotePath.isEmpty()) {
	    	  if (!dirCheck(sftpChannel, remotePath)) {
	    		  status.setFault("Bad destination directory", "The destination directory does not exist or is not accessible");
	    		  return;
	    	  }
	    	  
	    	  sftpChannel.cd(remotePath);
	      }	      
	      
	      OssFtpLog.debug("Uploading file to SFTP server ...");
	      
	      // On failure uploadSingleFile has already set its own fault, so only success needs
	      // handling here.
	      if (uploadSingleFile(sftpChannel, filePath, remoteFileName)) {
	    	  status.setLastSent(BAbsTime.now());
	    	  status.clearFault();
	      }

	    }catch (Exception generalException) {
	    	  // Any other failure, such as an error in channel connect or cd, lands here with its
	    	  // message in the fault.
	    	  status.setFault("File transfer exception", "File transfer exception: " + generalException.getMessage());
	    	  generalException.printStackTrace();
	    } finally {
	      // The channel is closed before its session; an error while closing replaces any earlier
	      // fault with the close message.
	      try {
	    	  if (sftpChannel != null)
	    		  sftpChannel.disconnect();
	    	  if (session != null)
	    		  session.disconnect();
	      } catch (Exception ex) {
	    	  status.setFault(ex.getMessage());
	    	  ex.printStackTrace();
	      }
	    }
	}//end of fileTransfer()

	@Override
	public void directoryTransfer(String localDirectory, String remoteDirectory) {

		JSch jsch = new JSch();
		Session session = null;
		ChannelSftp sftpChannel = null;		
		
	    try {
	      session = jsch.getSession(this.user, this.server, this.port);
	      session.setConfig("StrictHostKeyChecking", "no");
	      session.setTimeout(this.timeout);
	      session.setPassword(this.password);
	
	      OssFtpLog.debug("Connecting to server '" + this.server + "' on port " + this.port);
	      
	      try{
	    	  session.connect();
	      }catch(JSchException connectException) {
	    	  	  status.setFault("Failed to connect", "Failed to connect to server '" + server + "'");
	    	      return;
	      }
	      
	      OssFtpLog.debug("Connected");	      
	      
	      sftpChannel = (ChannelSftp)session.openChannel("sftp");
	      
	      if (sftpChannel == null){
	    	  	status.setFault("Failed to open SFTP channel");
	    	  	return;
	      }
	      
	      sftpChannel.connect();	
	      
	      // Passing true marks the root, so an empty local root is a fault while empty
	      // subdirectories are still created remotely.
	      if (uploadDirectory(sftpChannel, remoteDirectory, localDirectory, true)){
	    	  OssFtpLog.status("Directory transfer succeeded");
	    	  status.clearFault();
	    	  status.setLastSent(BAbsTime.now());	    	  
	      }

	    }catch (Exception generalException) {
	    	  status.setFault("Directory transfer exception", "Directory transfer exception: " + generalException.getMessage());
	    	  generalException.printStackTrace();	    	  
	    } finally {
	      try {
	    	  if (sftpChannel != null)
	    		  sftpChannel.disconnect();
	    	  if (session != null)
	    		  session.disconnect();
	      } catch (Exception ex) {
	    	  status.setFault(ex.getMessage());
	    	  ex.printStackTrace();
	      }
	    }
	}//end of directoryTransfer()
	
	/**
	 * Mirrors one local directory into remoteDirectory, relative to the channel's current remote
	 * directory, and returns true only when every entry below it uploaded. For example, local
	 * /data holding a.txt and sub/b.txt with remote out: creates out if needed, cd out, puts
	 * a.txt, recurses to create sub inside out, puts b.txt, then cd .. twice back to the start.
	 * The first failing entry stops the walk, leaving later entries unsent and the channel in the
	 * nested directory.
	 */
	private boolean uploadDirectory(ChannelSftp sftpChannel, String remoteDirectory, String localDirectory, boolean topLevel) throws IOException {
		
		OssFtpLog.debug("Local directory: " + localDirectory);
		
		File localDir, subFiles[];
		
		// AccessControlException is thrown when a security manager denies access to the path.
		try {		
	        localDir = new File(localDirectory);  		
	        
  		 	if (!localDir.exists()) {
  		 		status.setFault("Local directory does not exist");
  		 		return false;  		 		
  		 	}
  		 	
  		 	if (!localDir.canRead()) {
  		 		status.setFault("Local directory is not accessible");
  		 		return false;
  		 	}
		} catch (AccessControlException ex) {
			status.setFault("Invalid local directory", "Local directory access exception: " + ex);
			return false;
		}
		
		try {
  		 	subFiles = localDir.listFiles();
		} catch (AccessControlException ex) {
			status.setFault("Invalid local directory", "Local directory access exception: " + ex);
			return false;
		}
        
        // listFiles returns null when the path is not a directory or cannot be listed.
        if (subFiles == null) {
        	status.setFault("Invalid local directory", "Invalid local directory (probably a file)");
        	return false;        	
        }
        
        //Only an empty top-level directory is a fault: an empty sub-directory is created as it is
         if (subFiles.length < 1 && topLevel) {
	        	status.setFault("Local directory empty");
	        	return false;
        }             
        
        //Check to see if the "remoteDirectory" exists, and if not, create it...
        try{
	        // The recheck confirms the directory exists before cd, whether it was already there or
	        // was just made.
	        if(!dirCheck(sftpChannel, remoteDirectory)) {
		        sftpChannel.mkdir(remoteDirectory);
	        }
	        
	        if(!dirCheck(sftpChannel, remoteDirectory)) {
	        	status.setFault("Invalid remote directory", "Could not create remote directory: " + remoteDirectory);
	        	return false;
	        }
	        
	        OssFtpLog.debug("Created the directory: " + remoteDirectory);
	        
	        // Entering the directory lets entries below be addressed by their bare names.
	        sftpChannel.cd(remoteDirectory);
        } catch (Exception pathException) {
        	status.setFault("Failed to change directory", "Failed to change to directory: " + remoteDirectory);
        	return false;
        }
  
        //Now that we know that remoteDirectory exists...cycle through all the subFiles to upload them
        String currentEntryName;
        // Entries that are neither plain files nor directories are skipped; the order is whatever
        // listFiles returns.
        for (File fileEntry : subFiles) {

        	currentEntryName = fileEntry.getName();
        	
	        if (fileEntry.isFile()) {
	            if (!uploadSingleFile(sftpChannel, fileEntry.getAbsolutePath(), currentEntryName))
	                return false;
	 
	        } else if (fileEntry.isDirectory()) {
	            // The subdirectory's bare name is used remotely because the channel is now inside
	            // remoteDirectory.
	            if (!uploadDirectory(sftpChannel, currentEntryName, fileEntry.getAbsolutePath(), false))
	                return false;
	        }
        }
        
        try{
	        // Stepping back to the parent restores the caller's directory, so its remaining
	        // siblings resolve correctly.
	        sftpChannel.cd("..");
        } catch (Exception pathException) {
        	status.setFault("Directory change failed", "Could not return to parent directory");
        	return false;
        }

        return true;    
	}//end of uploadDirectory()
	
	/**
	 * Streams one local file to remoteFilePath, relative to the current remote directory, then
	 * stats the target to confirm it exists; any failing step sets a fault and returns false.
	 */
	private boolean uploadSingleFile(ChannelSftp sftpChannel, String localFilePath, String remoteFilePath) throws IOException {
		
		InputStream inputStream;
		try {
			File localFile = new File(localFilePath);
			inputStream = new FileInputStream(localFile);			
		} catch (FileNotFoundException fileException) {
			status.setFault("Local file not found");
			return false;
		}
		
		try{
			sftpChannel.put(inputStream, remoteFilePath);
		} catch (Exception sftpException) {
			status.setFault("Upload failed", "Upload failed: " + sftpException.getMessage());
			return false;
		} finally {
			// The stream is closed whether or not put succeeded; an IOException from close
			// propagates to the caller's general catch.
			inputStream.close();
		}
		
    	if (fileCheck(sftpChannel, remoteFilePath)) {
    		OssFtpLog.status("SFTP file upload successful: " + remoteFilePath);
    		return true;
    	} else {
    		status.setFault("File upload failed"); 
    		return false;
    	}
		
	}//end of uploadSingleFile()
	
	/**
	 * Any stat failure, including a missing file, counts as absent.
	 */
	private boolean fileCheck(ChannelSftp sftpChannel, String filePath) {
		boolean fileValidFlag = false;
		
        try {
            sftpChannel.stat(filePath);   
            fileValidFlag = true;
        } catch (Exception e) {}
		
		return fileValidFlag;		
	}//end of fileCheck()
	
	/**
	 * True only when the path can be stat'ed and is a directory; a plain file of that name gives
	 * false.
	 */
	private boolean dirCheck(ChannelSftp sftpChannel, String dirPath) {
		boolean dirValidFlag = false;
		
        try {
        	SftpATTRS dirAttr = sftpChannel.stat(dirPath);
            dirValidFlag = dirAttr.isDir();
        } catch (Exception e) {}
		
		return dirValidFlag;
	}//end of dirCheck()

    private String server, user, password;
    private int port;
    
    //Receives the transfer status and fault updates
    private StatusUpdater status;

    /**
     * Passed to Session.setTimeout, which JSch takes in milliseconds.
     */
    private int timeout;
    
    /**
     * The standard SSH port.
     */
    public static final int DEFAULT_PORT = 22;
}
