package com.privanex.ossFTP;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/*
 * BTransfer - The base class for transfer components
 */
@NiagaraType
public class BTransfer extends BComponent 
{
  ///////////////////////////////////////////////////////////////////
  // Type
  ///////////////////////////////////////////////////////////////////
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTransfer.class);
  
  @Override
  public void started() throws Exception
  {    
    super.started();
    // A static counter shared by every transfer component in the VM. Each start must be paired
    // with the stop below.
    transferCount++;
  }
  
  @Override
  public void stopped() throws Exception
  {    
    super.stopped();
    // Mirrors the increment in started(), so the count covers only components currently running.
    transferCount--;
  }
  
  /*
   * formatFilePath - Converts a Niagara file path into a local file system path
   */
  protected String formatFilePath( String path)
  {
    // Remove file: from start of file path
    if (path.startsWith("file:") == true)
    {
      path = path.substring(5);
    }
    else if (path.startsWith("local:|file:") == true)
    {
      // "local:|file:" is twelve characters. It is stripped whole so the home shortcuts below can
      // be recognised.
      path = path.substring(12);
    }
    
    // Expand Niagara home shortcuts to their directories
    if ( path.startsWith("^") == true && path.startsWith("^^") == false )
    {
      // The "^^" test above keeps protected-home paths out of this branch, because they also start
      // with "^". Example: "file:^data/a.csv" becomes station home + "\data/a.csv".
      String front = Sys.getStationHome().toString();
      path = front + "\\" + path.substring(1);
    }
    else if ( path.startsWith("!") == true )
    {
      String front = Sys.getNiagaraHome().toString();
      path = front + "\\" + path.substring(1);
    }
    else if ( path.startsWith("~") == true )
    {
      String front = Sys.getNiagaraUserHome().toString();
      path = front + "\\" + path.substring(1);
    }
    else if ( path.startsWith("^^") == true )
    {
      String front = Sys.getProtectedStationHome().toString();
      path = front + "\\" + path.substring(2);
    }
    
    // Replace all \ with /
    path = path.replace( "\\", "/");
    
    return path;
  }
  
  /*
   * Get number of started transfer components
   */
  protected int getTransferCount()
  {
    return transferCount;
  }
  
  //////////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////////
  private static int transferCount = 0;  // Number of started transfer components
}
