/*
 * Routes messages to the "ossFTP" java.util.logging logger: info and status both log at FINE,
 * warning at WARNING, error at SEVERE, debug at FINEST.
 */
package com.privanex.ossFTP;

import java.util.logging.Logger;

public class OssFtpLog {
	
	private final static Logger LOGGER = Logger.getLogger("ossFTP");

	public final static void info(String msg) {

	     LOGGER.fine(msg);
	  }
	
	public final static void status(String msg) {

	     LOGGER.fine(msg);
	  }

	public final static void warning(String msg) {

	     LOGGER.warning(msg);
	 }

	public final static void error(String msg) {

		 LOGGER.severe(msg);
	}

	public final static void debug(String msg) {
		  
		 LOGGER.finest(msg);
	}		
}
