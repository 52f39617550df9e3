/*
 * Writes a fixed set of password lines to a temporary file, opens a store on it, and checks both
 * the per-user entry lists the store parses and the current password it picks. Each test gets a
 * fresh file and store from setUp, and tearDown closes the store. Only the password file is
 * configured, so this store keeps no memory of last successful passwords.
 */
package com.melnebex.util.passwordstore;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Test ClearTextFilePasswordStore.
 */
public class ClearTextFilePasswordStoreTestCase extends TestCase {

	/**
	 * The empty line and the line starting with # are skipped on load, so seven entries for two
	 * users remain. The 3000 dates lie in the future and are never current.
	 */
	private final String[] passwordFileContents = new String[] {
		"",
		"#fred:123456:1999-10-01",
		"fred:123456:1999-04-01",
		"fred:aaaaa1:1999-10-01",
		"fred:sgxfred:2000-04-01",
		"fred:ccccc3:3000-04-01",
		"joe:aaaaa1:1999-10-01",
		"joe:sgxjoe:2000-04-01",
		"joe:ccccc3:3000-04-01",
	};

	private File passwordFile;
	private ClearTextFilePasswordStore passwordStore;
	private DateFormat dateFormat = ClearTextFilePasswordStore.Entry.DATE_FORMAT;

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {

		// Each run writes a new file, so no state is carried from an earlier test.
		passwordFile = File.createTempFile("passwordStore", null);
		passwordFile.deleteOnExit();

		//
		// write the file
		//
		BufferedWriter bwriter = new BufferedWriter(new FileWriter(passwordFile));
		try {
			for(int i = 0; i < passwordFileContents.length; i++) {
				String line = passwordFileContents[i];
				bwriter.write(line);
				bwriter.newLine();
			}

		} finally {
			bwriter.close();
		}

		// Only the password file attribute is set, so on a first open openComponent reads it
		// through refreshComponent and sets no memory file.
		passwordStore = new ClearTextFilePasswordStore();
		passwordStore.setAttribute(ClearTextFilePasswordStore.PASSWORD_FILE_KEY, passwordFile.toString());
		passwordStore.openComponent();
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		passwordStore.closeComponent();
	}

	public void testPasswordEntries() throws Exception {
		Map passwordEntries = this.passwordStore.getPasswordEntries();

		// There are two users, because the commented-out fred line adds nothing.
		assertEquals(2, passwordEntries.size());

		//
		// verify the "fred" entries
		//
		List fredEntries = (List) passwordEntries.get("fred");
		assertNotNull(fredEntries);
		assertEquals(4, fredEntries.size());
		// Index order follows activation date, earliest first. getPassword relies on that order to
		// stop at the first future date.
		ClearTextFilePasswordStore.Entry entry = (ClearTextFilePasswordStore.Entry) fredEntries.get(0);
		assertEquals("fred", entry.username);
		assertEquals("123456", entry.password);
		assertEquals(this.dateFormat.parse("1999-04-01"), entry.activationDate);
		entry = (ClearTextFilePasswordStore.Entry) fredEntries.get(1);
		assertEquals("fred", entry.username);
		assertEquals("aaaaa1", entry.password);
		assertEquals(this.dateFormat.parse("1999-10-01"), entry.activationDate);
		entry = (ClearTextFilePasswordStore.Entry) fredEntries.get(2);
		assertEquals("fred", entry.username);
		assertEquals("sgxfred", entry.password);
		assertEquals(this.dateFormat.parse("2000-04-01"), entry.activationDate);
		// This 3000 entry is after today, so the lookup breaks here and keeps the 2000-04-01
		// entry, which makes "sgxfred" current.
		entry = (ClearTextFilePasswordStore.Entry) fredEntries.get(3);
		assertEquals("fred", entry.username);
		assertEquals("ccccc3", entry.password);
		assertEquals(this.dateFormat.parse("3000-04-01"), entry.activationDate);

		//
		// verify the current password for "fred"
		//
		assertEquals("sgxfred", this.passwordStore.getPassword("fred"));

		//
		// verify the "joe" entries
		//
		List joeEntries = (List) passwordEntries.get("joe");
		assertNotNull(joeEntries);
		assertEquals(3, joeEntries.size());
		// joe's entries are checked out of index order, but index 0 still holds the earliest date,
		// 1999-10-01.
		entry = (ClearTextFilePasswordStore.Entry) joeEntries.get(1);
		assertEquals("joe", entry.username);
		assertEquals("sgxjoe", entry.password);
		assertEquals(this.dateFormat.parse("2000-04-01"), entry.activationDate);
		entry = (ClearTextFilePasswordStore.Entry) joeEntries.get(2);
		assertEquals("joe", entry.username);
		assertEquals("ccccc3", entry.password);
		assertEquals(this.dateFormat.parse("3000-04-01"), entry.activationDate);
		entry = (ClearTextFilePasswordStore.Entry) joeEntries.get(0);
		assertEquals("joe", entry.username);
		assertEquals("aaaaa1", entry.password);
		assertEquals(this.dateFormat.parse("1999-10-01"), entry.activationDate);

		//
		// verify the current password for "joe"
		//
		assertEquals("sgxjoe", this.passwordStore.getPassword("joe"));
	}
}
