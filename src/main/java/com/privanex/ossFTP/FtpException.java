package com.privanex.ossFTP;

/*
 * FtpException - Used when an exception occurs on the FTP server
 */
public class FtpException extends Exception {
	
	public FtpException(String msg)
	{
		// The message is stored here rather than passed to the superclass. getMessage is
		// overridden to return it.
		this.msg = msg; 
	}
	
	@Override
    public String getMessage() 
    {
        return msg;
    }
    
    //////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////// 
	private static final long serialVersionUID = 1L;
	private String msg;
}
