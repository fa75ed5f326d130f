package com.privanex.ossFTP;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BAbsTime;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/*
 * The transfer jobs behind the licence check: each client is built as
 * doTransferFile and doTransferFiles build it, against servers on this machine
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TransferTest
{
	/**
	 * Small file content that is compared byte for byte on the server side.
	 */
	static final byte[] DATA = "1,2,3\n".getBytes();

	/**
	 * The static temp folder holds the server roots shared by all tests. The folder for local
	 * files is created anew for each test.
	 */
	@TempDir static Path servers;
	@TempDir Path local;
	static Path ftpRoot, sftpRoot;
	static int ftpPort, sftpPort;
	static FtpServer ftp;
	static SshServer sftp;

	@BeforeAll
	static void startServers() throws Exception
	{
		// getParent makes the server root the folder that contains "upload". So "upload" exists as
		// a destination and "missing" does not.
		ftpRoot = Files.createDirectories(servers.resolve("ftp/upload")).getParent();
		sftpRoot = Files.createDirectories(servers.resolve("sftp/upload")).getParent();

		FtpServerFactory ftpFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// The port comes from freePort; the same helper later supplies a port where nothing
		// listens.
		listener.setPort(ftpPort = freePort());
		ftpFactory.addListener("default", listener.createListener());
		// All three users share the password "pass" and the FTP root. user can write, reader
		// cannot, and dropped can write but is disconnected on upload.
		ftpFactory.getUserManager().save(ftpUser("user", true));
		ftpFactory.getUserManager().save(ftpUser("reader", false));
		ftpFactory.getUserManager().save(ftpUser("dropped", true));
		// the server drops the session of this user when an upload starts
		ftpFactory.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("drop", new DefaultFtplet()
		{
			// DISCONNECT ends the session of the dropped user only. Every other user gets DEFAULT
			// and the upload goes ahead.
			@Override
			public FtpletResult onUploadStart(FtpSession session, FtpRequest request)
			{
				return "dropped".equals(session.getUser().getName()) ? FtpletResult.DISCONNECT : FtpletResult.DEFAULT;
			}
		})));
		ftp = ftpFactory.createServer();
		ftp.start();

		sftp = SshServer.setUpDefaultServer();
		sftp.setHost("127.0.0.1");
		// Port 0 lets the system pick the port. The real port is read back after start().
		sftp.setPort(0);
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Only user with pass authenticates. A wrong password therefore fails at connect, so the
		// SFTP tests expect "Failed to connect" rather than "Login failed".
		sftp.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "pass".equals(password));
		sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Each SFTP session sees sftpRoot as its root, so "upload" and "site" resolve inside it
		// just as they do on the FTP server.
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot));
		sftp.start();
		sftpPort = sftp.getPort();
	}

	@AfterAll
	static void stopServers() throws IOException
	{
		ftp.stop();
		sftp.stop();
	}

	@Test
	void ftpFileArrivesOrFaultIsSet() throws IOException
	{
		BFileTransfer sent = sendFile(new BFileTransfer(), "user", "pass", ftpPort, "upload");
		assertSent(sent.getFault(), sent.getFaultCause(), sent.getLastSent(), ftpRoot.resolve("upload/report.csv"));

		// A wrong password gives the login fault and a missing folder gives the destination fault.
		// A fresh free port has no listener, so the connection is refused.
		assertEquals("Login failed", sendFile(new BFileTransfer(), "user", "wrong", ftpPort, "upload").getFaultCause());
		assertEquals("Bad destination directory", sendFile(new BFileTransfer(), "user", "pass", ftpPort, "missing").getFaultCause());
		assertEquals("Failed to connect", sendFile(new BFileTransfer(), "user", "pass", freePort(), "upload").getFaultCause());
		// the server refuses STOR (550) to a user without write permission
		assertEquals("File upload failed", sendFile(new BFileTransfer(), "reader", "pass", ftpPort, "upload").getFaultCause());
		// the cause of a broken upload is the fault, not the reply before it
		assertEquals("File upload fault", sendFile(new BFileTransfer(), "dropped", "pass", ftpPort, "upload").getFaultCause());

		// a server that does not answer the connect: the transfer ends at its timeout delay
		try (ServerSocket unanswered = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			List<Socket> queued = new ArrayList<>();
			try
			{
				while (true)	// fills the server's queue, after which a connect gets no answer
				{
					queued.add(new Socket());
					// Each connect waits up to 500 ms. The first one that times out ends the loop,
					// and the socket that timed out stays in the list.
					queued.get(queued.size() - 1).connect(unanswered.getLocalSocketAddress(), 500);
				}
			}
			catch (SocketTimeoutException queueFull) {}
			BFileTransfer slow = new BFileTransfer();
			// A 1000 ms timeout lets the client give up well within the 30-second test limit.
			slow.getConnectionOptions().setTimeoutDelay(1000);
			assertEquals("File transfer exception", sendFile(slow, "user", "pass", unanswered.getLocalPort(), "upload").getFaultCause());
			// The queued sockets are closed before try-with-resources closes the server socket.
			for (Socket socket : queued)
				socket.close();
		}
	}

	@Test
	void ftpDirectoryTreeArrivesOrFaultIsSet() throws IOException
	{
		// tree() holds a.csv, sub/b.csv and an empty sub/empty. The whole tree must appear under
		// "site", including the empty folder.
		BDirectoryTransfer sent = sendDirectory(new BDirectoryTransfer(), tree(), ftpPort, "pass");
		assertSent(sent.getFault(), sent.getFaultCause(), sent.getLastSent(), ftpRoot.resolve("site/a.csv"), ftpRoot.resolve("site/sub/b.csv"));
		assertTrue(Files.isDirectory(ftpRoot.resolve("site/sub/empty")));

		// An existing folder with no files and a path that does not exist must give different
		// fault causes.
		Path empty = Files.createDirectory(local.resolve("empty"));
		assertEquals("Local directory empty", sendDirectory(new BDirectoryTransfer(), empty, ftpPort, "pass").getFaultCause());
		assertEquals("Local directory does not exist", sendDirectory(new BDirectoryTransfer(), local.resolve("none"), ftpPort, "pass").getFaultCause());
	}

	@Test
	void sftpFileArrivesOrFaultIsSet() throws IOException
	{
		BFileTransfer sent = sendFile(new BSftpFileTransfer(), "user", "pass", sftpPort, "upload");
		assertSent(sent.getFault(), sent.getFaultCause(), sent.getLastSent(), sftpRoot.resolve("upload/report.csv"));

		// Unlike FTP, a wrong password surfaces as a connect failure, because the SSH server
		// refuses the session.
		assertEquals("Failed to connect", sendFile(new BSftpFileTransfer(), "user", "wrong", sftpPort, "upload").getFaultCause());
		assertEquals("Bad destination directory", sendFile(new BSftpFileTransfer(), "user", "pass", sftpPort, "missing").getFaultCause());
	}

	@Test
	void sftpDirectoryTreeArrivesOrFaultIsSet() throws IOException
	{
		BDirectoryTransfer sent = sendDirectory(new BSftpDirectoryTransfer(), tree(), sftpPort, "pass");
		assertSent(sent.getFault(), sent.getFaultCause(), sent.getLastSent(), sftpRoot.resolve("site/a.csv"), sftpRoot.resolve("site/sub/b.csv"));
		assertTrue(Files.isDirectory(sftpRoot.resolve("site/sub/empty")));

		assertEquals("Failed to connect", sendDirectory(new BSftpDirectoryTransfer(), tree(), sftpPort, "wrong").getFaultCause());
	}

	/* Sends a local file as report.csv, as doTransferFile does */
	BFileTransfer sendFile(BFileTransfer transfer, String user, String password, int port, String pathOnServer) throws IOException
	{
		// Files.write returns the path it wrote, so the ord names the real absolute file.
		// formatFilePath then strips "local:|file:" to get the path the client reads, just as the
		// action does.
		transfer.setFileToTransfer(BOrd.make("local:|file:" + Files.write(local.resolve("data.csv"), DATA)));
		String localFilePath = transfer.formatFilePath(transfer.getFileToTransfer().getOrd().toString());
		// The file is always stored on the server as "report.csv" under pathOnServer.
		client(transfer, transfer.getConnectionOptions(), transfer.getUseSftp(), user, password, port)
			.fileTransfer(localFilePath, "report.csv", pathOnServer);
		return transfer;
	}

	/* Sends a local folder to the server's folder site, as doTransferFiles does */
	BDirectoryTransfer sendDirectory(BDirectoryTransfer transfer, Path directory, int port, String password)
	{
		// The remote folder is always "site" and the user always "user"; only the port and the
		// password vary.
		client(transfer, transfer.getConnectionOptions(), transfer.getUseSftp(), "user", password, port)
			.directoryTransfer(directory.toString(), "site");
		return transfer;
	}

	/**
	 * Sets the options and then reads them back through their getters, so the client receives the
	 * values as the component reports them. The SFTP client takes no passive-mode flag.
	 */
	static ProtocolClient client(StatusUpdater transfer, BConnectionOptions connection, boolean sftp, String user, String password, int port)
	{
		connection.setFtpServer("127.0.0.1");
		connection.setPort(port);
		connection.setServerCredentials(new BUsernameAndPassword(user, BPassword.make(password)));
		if (sftp)
			return new OssSftpClient(transfer, connection.getFtpServer(), connection.getUsername(), connection.getPassword(),
				connection.getPort(), connection.getTimeoutDelay());
		return new OssFtpClient(transfer, connection.getFtpServer(), connection.getUsername(), connection.getPassword(),
			connection.getPort(), connection.getTimeoutDelay(), connection.getUsePassiveMode());
	}

	/**
	 * Creating folders and writing files both succeed again when the tree already exists, so a
	 * test may call tree() twice.
	 */
	Path tree() throws IOException
	{
		Path tree = local.resolve("tree");
		Files.createDirectories(tree.resolve("sub/empty"));
		Files.write(tree.resolve("a.csv"), DATA);
		Files.write(tree.resolve("sub/b.csv"), DATA);
		return tree;
	}

	/**
	 * getFault is passed in as ok and must be true after a success. assertNotSame compares
	 * identity, so any lastSent other than the DEFAULT object passes.
	 */
	static void assertSent(boolean ok, String faultCause, BAbsTime lastSent, Path... files) throws IOException
	{
		assertTrue(ok);
		assertEquals("", faultCause);
		assertNotSame(BAbsTime.DEFAULT, lastSent);
		for (Path file : files)
			assertArrayEquals(DATA, Files.readAllBytes(file));
	}

	/**
	 * Without WritePermission the user can log in and list files, but the server refuses uploads.
	 */
	static BaseUser ftpUser(String name, boolean canWrite)
	{
		BaseUser user = new BaseUser();
		user.setName(name);
		user.setPassword("pass");
		user.setHomeDirectory(ftpRoot.toString());
		user.setAuthorities(canWrite ? Collections.<Authority>singletonList(new WritePermission()) : Collections.<Authority>emptyList());
		return user;
	}

	/**
	 * Binds to port 0 to get a port chosen by the system, closes it and returns the number. That
	 * port is free when the method returns.
	 */
	static int freePort() throws IOException
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}
}
