/*
 * Checks that the clear task deletes only files older than its retain time whose names end in the
 * configured suffix, and that it walks into subfolders only once clearSubFolders is set. The test
 * writes files with back-dated modification times into a JUnit temp folder and injects the cutoff
 * by reflection. It then runs processDirectory twice on the same task and compares which files
 * still exist after each pass.
 */
package com.privanex.ossFTP;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/*
 * The file clear job behind the licence check
 */
class FileClearTest
{
	/**
	 * Milliseconds in one day. It is a long, so products such as 10 * DAY cannot overflow int.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	@TempDir Path folder;

	@Test
	void clearDeletesOldFilesWithTheSuffixAndDescendsOnlyWhenAsked() throws Exception
	{
		// The order matters because the assertions below list presence flags in this order.
		// old.log is 10 days old and matches, new.log is too recent, old.txt lacks the suffix, and
		// sub/old.log is reached only when subfolders are enabled.
		List<Path> files = Arrays.asList(file("old.log", 10), file("new.log", 0), file("old.txt", 10), file("sub/old.log", 10));

		BOssFileClear clear = new BOssFileClear();
		// the run stores its counts in long properties
		assertEquals(0L, clear.getDeletedFileCount() + clear.getDeletedFileSize() + clear.getRetainedFileCount() + clear.getRetainedFileSize());
		clear.setFileSuffix(".log");
		// FileClearTask is an inner class, so it reads the settings of this clear instance;
		// setClearSubFolders below changes what the same task does.
		BOssFileClear.FileClearTask task = clear.new FileClearTask();
		// run() sets the retain time after the licence check
		Field retainTime = task.getClass().getDeclaredField("retainTime");
		retainTime.setAccessible(true);
		// A cutoff five days ago puts the 10-day-old files before it and the fresh file after it.
		retainTime.setLong(task, System.currentTimeMillis() - 5 * DAY);

		task.processDirectory(folder.toFile());
		assertEquals(Arrays.asList(false, true, true, true), exist(files));

		clear.setClearSubFolders(true);
		// This second pass runs over the same folder, so old.log is already gone and only
		// sub/old.log can change.
		task.processDirectory(folder.toFile());
		assertEquals(Arrays.asList(false, true, true, false), exist(files));
	}

	/**
	 * Creates parent folders first so that "sub/old.log" works. It writes the name as content and
	 * sets the modification time daysOld days back.
	 */
	Path file(String name, int daysOld) throws IOException
	{
		Path file = folder.resolve(name);
		Files.createDirectories(file.getParent());
		Files.write(file, name.getBytes());
		Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() - daysOld * DAY));
		return file;
	}

	/**
	 * Returns one flag per path, in the same order, so the result compares directly with a list of
	 * expected flags.
	 */
	static List<Boolean> exist(List<Path> files)
	{
		Boolean[] exist = new Boolean[files.size()];
		for (int i = 0; i < exist.length; i++)
			exist[i] = Files.exists(files.get(i));
		return Arrays.asList(exist);
	}
}
