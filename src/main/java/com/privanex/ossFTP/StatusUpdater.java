/*
 * Receives transfer outcomes: last successful send time, and setting or clearing faults.
 */
package com.privanex.ossFTP;

import javax.baja.sys.BAbsTime;

public interface StatusUpdater {

	public void setLastSent(BAbsTime time);
	public void setFault(String msg);
	public void setFault(String name, String message);
	public void clearFault();
	
}
