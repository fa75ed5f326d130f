/*
 * SFTP variant of a file transfer component, with no methods beyond getType. It overrides useSftp
 * to default true and stay hidden, and gives connectionOptions a default built with new
 * BConnectionOptions(true).
 */
package com.privanex.ossFTP;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/*
 * BSftpFileTransfer - Used to store information needed to perform a SFTP transfer
 */
@NiagaraType
@NiagaraProperties
({
	// Each override here matches a Property field below by name and default, so a change to one
	// should be made in both.
	@NiagaraProperty(name = "useSftp", type = "boolean", defaultValue = "true", 
			flags = Flags.HIDDEN, override = true ),
	@NiagaraProperty(name = "connectionOptions", type = "ossFTP:ConnectionOptions", defaultValue = "new BConnectionOptions( true )", 
			override = true ) 
})
public class BSftpFileTransfer extends BFileTransfer 
{ 
	///////////////////////////////////////////////////////////////////////////
	//  Properties
	///////////////////////////////////////////////////////////////////////////
    public static final Property useSftp = newProperty(Flags.HIDDEN, true, null);
    // This default is constructed with true, unlike the plain file transfer's, and the service
    // still sets its port after creating it.
    public static final Property connectionOptions = newProperty(0, new BConnectionOptions( true ), null);

    ////////////////////////////////////////////////////////////
    // Type
    ////////////////////////////////////////////////////////////
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BSftpFileTransfer.class);
}
