/*
 * Contract for protocol clients that upload one file or a whole directory.
 */
package com.privanex.ossFTP;

public abstract class ProtocolClient {

public abstract void fileTransfer(String filePath, String remoteFileName, String remotePath);

public abstract void directoryTransfer(String localDirectory, String remoteDirectory);

}
