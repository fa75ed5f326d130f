/*
 * Builds a small station tree, a root component with the service under "OssFtpService", and starts
 * it before each test. This runs the started() logic of the service and of anything added later.
 * With no licence granted, the tests check the fault causes reported by the service, the transfers
 * and the file clear. They also check that the new-transfer actions add children with defaults
 * that depend on the protocol, and with names that do not clash. The fields are per instance, so
 * each test gets a fresh tree.
 */
package com.privanex.ossFTP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/*
 * The components as a station joins them, with the licence refused
 */
class StationTest
{
	/**
	 * The exact fault text expected wherever the licence check refuses a job.
	 */
	static final String NOT_LICENSED = "ossFtp software is not licensed";

	final BComponent station = new BComponent();
	final BOssFtpService service = new BOssFtpService();

	@BeforeEach
	void startStation()
	{
		// The service is added while the root is stopped, so it starts only when start() walks the
		// children.
		station.add("OssFtpService", service);
		station.start();
	}

	@Test
	void serviceStartIsRefusedWithoutLicence()
	{
		// started() has already run inside station.start(); the refused licence leaves the status
		// in fault.
		assertTrue(service.getStatus().isFault());
		assertEquals(NOT_LICENSED, service.getFaultCause());
	}

	@Test
	void newTransferActionsAddConfiguredChildren()
	{
		service.newFtpFileTransfer();
		service.newFtpDirectoryTransfer();
		service.newSftpFileTransfer();
		service.newSftpDirectoryTransfer();

		// getChildren keeps the order children were added, so index i matches the order of the
		// four actions above.
		BComponent[] kids = service.getChildren(BComponent.class);
		String[] names = { "FtpFileTransfer1", "ftpDirectoryTransfer1", "sftpFileTransfer1", "sftpDirectoryTransfer1" };
		assertEquals(names.length, kids.length);
		for (int i = 0; i < kids.length; i++)
		{
			// Indices 2 and 3 are the SFTP kinds. They expect port 22, useSftp true and a hidden
			// passive-mode slot; the FTP kinds expect port 21 and a visible slot.
			boolean sftp = i > 1;
			BConnectionOptions options = options(kids[i]);
			assertEquals(names[i], kids[i].getName());
			assertEquals(sftp ? 22 : 21, options.getPort());
			assertEquals(sftp, kids[i].getBoolean((Property) kids[i].getSlot("useSftp")));
			// The flags come from each child's own options component, so hiding the slot for one
			// child must not affect another.
			assertEquals(sftp, (options.getFlags(options.getSlot("usePassiveMode")) & Flags.HIDDEN) != 0);
		}

		service.newSftpFileTransfer();
		BSftpFileTransfer[] sftpKids = service.getChildren(BSftpFileTransfer.class);
		assertEquals("sftpFileTransfer2", sftpKids[1].getName());
		// Each transfer needs its own options component. A shared one would let an edit to one
		// transfer change the other.
		assertNotSame(options(sftpKids[0]), options(sftpKids[1]));

		// after a child is deleted, the next one takes a name that is still free
		service.remove("sftpFileTransfer1");
		service.newSftpFileTransfer();
		sftpKids = service.getChildren(BSftpFileTransfer.class);
		// After the removal, sftpFileTransfer2 comes first, so index 1 is the new child. Its
		// expected name skips both the freed 1 and the taken 2.
		assertEquals("sftpFileTransfer3", sftpKids[1].getName());
	}

	@Test
	void transferActionsRunOnTheirWorkersBehindTheLicence()
	{
		service.newFtpFileTransfer();
		service.newFtpDirectoryTransfer();
		BFileTransfer file = service.getChildren(BFileTransfer.class)[0];
		BDirectoryTransfer directory = service.getChildren(BDirectoryTransfer.class)[0];
		// Right after they are created, both transfers already report a licence limit of 0.
		assertEquals("Transfer license limit exceeded: 0", file.getFaultCause());
		assertEquals("Transfer license limit exceeded: 0", directory.getFaultCause());

		file.transferFile();
		directory.transferFiles();
		station.stop();		// lets the workers finish

		// Once the actions have run, the licence refusal replaces the limit message as the fault
		// cause.
		assertEquals(NOT_LICENSED, file.getFaultCause());
		assertEquals(NOT_LICENSED, directory.getFaultCause());
	}

	@Test
	void fileClearIsRefusedWithoutLicence()
	{
		BOssFileClear clear = new BOssFileClear();
		// The station is already running, so add() starts the clear component at once and its
		// fault is set before the next line.
		station.add("OssFileClear", clear);
		assertTrue(clear.getStatus().isFault());
		assertEquals(NOT_LICENSED, clear.getFaultCause());

		// The cause is emptied first, so the next assertion proves that clearFiles set it again
		// rather than leaving over the one from start.
		clear.setFaultCause("");
		clear.clearFiles();
		assertEquals(NOT_LICENSED, clear.getFaultCause());
	}

	/**
	 * Reads the connectionOptions property by slot name, so one helper serves every transfer
	 * class. The slot is cast to Property because getSlot returns a Slot.
	 */
	static BConnectionOptions options(BComponent transfer)
	{
		return (BConnectionOptions) transfer.get((Property) transfer.getSlot("connectionOptions"));
	}
}
