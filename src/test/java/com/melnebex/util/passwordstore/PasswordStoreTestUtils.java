/*
 * Builds a store for the memory tests from two temporary files. The password file gives USER one
 * password dated a day back and one dated today, and the memory file names the older one as last
 * successful. The store is configured but not opened, so the caller's openComponent loads both
 * files.
 */
package com.melnebex.util.passwordstore;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Utilities for testing.
 */
public class PasswordStoreTestUtils {

	public static final String USER = "joe";
	public static final String YESTERDAYS_PASSWORD = "yesterdaysPassword";
	public static final String TODAYS_PASSWORD = "todaysPassword";

	public static ClearTextFilePasswordStore makePasswordStoreForTesting() throws IOException {

		File tmpFile = File.createTempFile("passwordStore", null);
		tmpFile.deleteOnExit();
		File tmpFileMemory = File.createTempFile("passwordStoreMemory", null);
		tmpFileMemory.deleteOnExit();

		//
		// write the password file
		//
		long now = System.currentTimeMillis();
		// Going back 26 hours, more than a day, always gives an earlier calendar date than now's.
		// At 00:30 it lands at 22:30 two days back, which still sorts before today.
		long yesterday = now - 26L * 60L * 60L * 1000L;
		BufferedWriter bwriter = new BufferedWriter(new FileWriter(tmpFile));
		bwriter.write(USER + ClearTextFilePasswordStore.DELIMITER + YESTERDAYS_PASSWORD +
					  ClearTextFilePasswordStore.DELIMITER +
					  ClearTextFilePasswordStore.Entry.DATE_FORMAT.format(new Date(yesterday)));
		bwriter.newLine();
		bwriter.write(USER + ClearTextFilePasswordStore.DELIMITER + TODAYS_PASSWORD +
					  ClearTextFilePasswordStore.DELIMITER +
					  ClearTextFilePasswordStore.Entry.DATE_FORMAT.format(new Date(now)));
		bwriter.newLine();
		bwriter.close();

		ClearTextFilePasswordStore store = new ClearTextFilePasswordStore();
		store.setAttribute(ClearTextFilePasswordStore.PASSWORD_FILE_KEY, tmpFile.toString());
		store.setAttribute(ClearTextFilePasswordStore.LAST_SUCCESSFUL_PASSWORD_FILE_KEY, tmpFileMemory.toString());

		//
		// write the memory file
		//
		bwriter = new BufferedWriter(new FileWriter(tmpFileMemory));
		// A memory line holds only a username and a password, split at the first colon, with no
		// date.
		bwriter.write(USER + ClearTextFilePasswordStore.DELIMITER + YESTERDAYS_PASSWORD);
		bwriter.newLine();
		bwriter.close();

		return store;
	}
}
