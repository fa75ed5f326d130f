/*
 * Static helpers used for file transfers: a timestamped file name, a check of a name against
 * Windows file-name rules, swapping forward slashes for backslashes, and a debug listing of each
 * Niagara home directory and whether it can be read. The helpers keep no shared state, and each
 * works only from its argument, the station clock or the home directories.
 */
package com.privanex.ossFTP;

import java.io.File;
import java.security.AccessControlException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;

/*
 * FtpUtil - Helper class for file transfer component
 */
public class FtpUtil {

	/**
	 * prependTimestamp - Prepends a date/time stamp to a filename and returns it
	 */
	static public String prependTimestamp( String fileName)
	{
		// Create updated prepend string
		String time = BAbsTime.now().getTime().toString();
		// Keeps only the first five characters of the time text. When that text starts as HH:MM,
		// this leaves hours and minutes.
		time = time.substring(0, 5);
		// A colon is among the characters isValidName rejects, so it becomes a dash.
		time = time.replace(":", "-");
		String date = BAbsTime.now().getDate().toString();
		// For example, report.csv with a time starting 09:30 becomes the date text, then _09-30_,
		// then report.csv.
		return date + "_" + time + "_" + fileName;
	}
	

	/**
	 * isValidName - Checks if a text string is a valid filename using regEx
	 */
	public static boolean isValidName( String text) 
	{
	    Pattern pattern;
	    Matcher matcher;

	    // Whitespace and the # notes inside this string are ignored only because the pattern is
	    // compiled with the COMMENTS flag.
	    final String FILENAME_PATTERN = "# Match a valid Windows filename (unspecified file system).          \n" +
	                                       "^                                # Anchor to start of string.        \n" +
	                                       "(?!                              # Assert filename is not: CON, PRN, \n" +
	                                       "  (?:                            # AUX, NUL, COM1, COM2, COM3, COM4, \n" +
	                                       "    CON|PRN|AUX|NUL|             # COM5, COM6, COM7, COM8, COM9,     \n" +
	                                       "    COM[1-9]|LPT[1-9]            # LPT1, LPT2, LPT3, LPT4, LPT5,     \n" +
	                                       "  )                              # LPT6, LPT7, LPT8, and LPT9...     \n" +
	                                       "  (?:\\.[^.]*)?                  # followed by optional extension    \n" +
	                                       "  $                              # and end of string                 \n" +
	                                       ")                                # End negative lookahead assertion. \n" +
	                                       "[^<>:\"/\\\\|?*\\x00-\\x1F]*     # Zero or more valid filename chars.\n" +
	                                       "[^<>:\"/\\\\|?*\\x00-\\x1F\\ .]  # Last char is not a space or dot.  \n" +
	                                       "$                                # Anchor to end of string.            ";

	    // Case-insensitive Unicode matching makes con.txt and Com1 count as reserved, just like
	    // CON.TXT.
	    pattern = Pattern.compile(FILENAME_PATTERN, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.COMMENTS);
	    matcher = pattern.matcher(text);
	    // matches needs the whole text to fit. The empty string fails because the last class needs
	    // one character, and names ending in a space or dot fail too. con.txt is rejected, but
	    // con1.txt passes.
	    return matcher.matches();
	}
	

	/*
	 * correctSlashes - Changes / to windows \ slashes
	 */
	public static String correctSlashes( String path)
	{
		// Every forward slash becomes a backslash, so a/b/c.txt turns into a\b\c.txt.
		return path.replace( "/", "\\");
	}

	/*
	 * printEnvVars() - Prints the Niagara home directories and their read access to the log
	 */
	static public void printEnvVars()
	{
		OssFtpLog.debug( "----------");
		OssFtpLog.debug( "FTP Service - Listing Niagara Path Environment Variables:");
		File protectedHome = Sys.getProtectedStationHome();
		OssFtpLog.debug( "  > Protected Home (^^): " + protectedHome.toPath().toString());
		try {
		  // canRead sits in its own try because the access check itself may throw
		  // AccessControlException. That case is logged as false, and the listing goes on to the
		  // next home.
		  OssFtpLog.debug( "    - Read Access: " + protectedHome.canRead());
		} catch (AccessControlException ex)
		{
		  OssFtpLog.debug( "    - Read Access: false");
		}
		
		File stationHome = Sys.getStationHome();
		OssFtpLog.debug( "  > Station Home (^)   : " + stationHome.toPath().toString());
		try {
          OssFtpLog.debug( "    - Read Access: " + stationHome.canRead());
        } catch (AccessControlException ex)
        {
          OssFtpLog.debug( "    - Read Access: false");
        }
		
		File userHome = Sys.getNiagaraUserHome();
		OssFtpLog.debug( "  > User Home (~)      : " + userHome.toPath().toString());
		try {
          OssFtpLog.debug( "    - Read Access: " + userHome.canRead());
        } catch (AccessControlException ex)
        {
          OssFtpLog.debug( "    - Read Access: false");
        }
		
		// The shared user home is listed with no shortcut symbol, because formatFilePath has no
		// prefix for it.
		File sharedUserHome = Sys.getNiagaraSharedUserHome();
		OssFtpLog.debug( "  > Shared User Home   : " + sharedUserHome.toPath().toString());
        try {
          OssFtpLog.debug( "    - Read Access: " + sharedUserHome.canRead());
        } catch (AccessControlException ex)
        {
          OssFtpLog.debug( "    - Read Access: false");
        }
		
		File NiagaraHome = Sys.getNiagaraHome();
		OssFtpLog.debug( "  > Niagara Home: (!)  : " + NiagaraHome.toPath().toString());
        try {
          OssFtpLog.debug( "    - Read Access: " + NiagaraHome.canRead());
        } catch (AccessControlException ex)
        {
          OssFtpLog.debug( "    - Read Access: false");
        }
		OssFtpLog.debug( "----------");
	}
}
