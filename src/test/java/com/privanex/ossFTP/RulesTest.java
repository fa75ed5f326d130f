/*
 * Pins down helper rules the transfers depend on. These are which file names FtpUtil accepts, the
 * timestamp prefix it adds, how BTransfer.formatFilePath turns file ords into local paths, and
 * which message BConnectionOptions reports first. None of these checks needs a server or a started
 * station.
 */
package com.privanex.ossFTP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.baja.security.BPassword;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.Test;

/*
 * The rules the transfer jobs rest on
 */
class RulesTest
{
	@Test
	void fileNamesFollowWindowsRules()
	{
		// A reserved device name is refused only as the whole base name, so "CONSOLE.txt" must
		// pass. Inner spaces and a leading dot are allowed. Each name is passed as the assertion
		// message so a failure shows which one broke.
		for (String name : new String[] { "report.csv", "CONSOLE.txt", "a b.log", ".hidden" })
			assertTrue(FtpUtil.isValidName(name), name);
		// Rejected names include reserved device names in any case, with or without an extension.
		// Also rejected are names with < : / \ | ? * ", a control character, a trailing dot or
		// space, and the empty name.
		for (String name : new String[] { "CON", "nul.txt", "com1", "LPT9.log", "a<b", "a:b", "a/b", "a\\b", "a|b", "a?", "a*", "a\"b", "tab\tname", "name.", "name ", "" })
			assertFalse(FtpUtil.isValidName(name), name);
	}

	@Test
	void timestampIsPrependedAsDateAndMinute()
	{
		// The expected prefix is a four-digit year, month and day, an underscore, then hour and
		// minute. A further underscore precedes the unchanged name.
		assertTrue(FtpUtil.prependTimestamp("data.csv").matches("\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}_data\\.csv"));
	}

	@Test
	void niagaraFilePathsBecomeLocalPaths()
	{
		BTransfer transfer = new BTransfer();
		// Backslashes become forward slashes, and both the "file:" and the "local:|file:" prefixes
		// are dropped.
		assertEquals("/data/in/a.csv", transfer.formatFilePath("file:/data\\in\\a.csv"));
		assertEquals("/data/a.csv", transfer.formatFilePath("local:|file:/data/a.csv"));
		// "^^" must map to the protected station home, not to the station home followed by "^in".
		// A leading "!" maps to the Niagara home and "~" to the user home.
		assertEquals(Sys.getStationHome() + "/in/a.csv", transfer.formatFilePath("local:|file:^in/a.csv"));
		assertEquals(Sys.getProtectedStationHome() + "/in/a.csv", transfer.formatFilePath("file:^^in\\a.csv"));
		assertEquals(Sys.getNiagaraHome() + "/in", transfer.formatFilePath("file:!in"));
		assertEquals(Sys.getNiagaraUserHome() + "/in", transfer.formatFilePath("file:~in"));
	}

	@Test
	void connectionFaultNamesTheFirstInvalidSetting()
	{
		// Port 0 is set before any server name, so both are wrong at once; the first assertion
		// shows the server check comes before the port check. Each step then repairs only the
		// reported setting, so the next check in order surfaces.
		BConnectionOptions connection = new BConnectionOptions();
		connection.setPort(0);
		assertFault(connection, "Server not specified");
		connection.setFtpServer("ftp.example");
		assertFault(connection, "Invalid port");
		// 65535 is the highest port number and must be accepted.
		connection.setPort(65535);
		connection.setServerCredentials(new BUsernameAndPassword("", BPassword.DEFAULT));
		assertFault(connection, "User not specified");
		connection.setServerCredentials(new BUsernameAndPassword("user", BPassword.DEFAULT));
		assertFault(connection, "Password is blank");
		connection.setServerCredentials(new BUsernameAndPassword("user", BPassword.make("pass")));
		// An empty fault means every setting passed.
		assertFault(connection, "");
	}

	/**
	 * Ties the two views together: isInvalid must be true exactly when the fault text is
	 * non-empty.
	 */
	static void assertFault(BConnectionOptions connection, String fault)
	{
		assertEquals(fault, connection.getFault());
		assertEquals(!fault.isEmpty(), connection.isInvalid());
	}
}
