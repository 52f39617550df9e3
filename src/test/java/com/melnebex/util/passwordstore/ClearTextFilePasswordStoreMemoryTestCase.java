package com.melnebex.util.passwordstore;

import junit.framework.TestCase;

/**
 * Test ClearTextFilePasswordStore to ensure memory features work.
 */
public class ClearTextFilePasswordStoreMemoryTestCase extends TestCase {

	private ClearTextFilePasswordStore store;

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();

		this.store = PasswordStoreTestUtils.makePasswordStoreForTesting();
		this.store.openComponent();
		this.store.setComponentActive(true);
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();

		this.store.setComponentActive(false);
		this.store.closeComponent();
	}

	public void testMemory() throws Exception {
		//
		// verify that this returned todays password
		//
		String previousPassword = this.store.getPassword(PasswordStoreTestUtils.USER);
		assertEquals(PasswordStoreTestUtils.TODAYS_PASSWORD, previousPassword);

		String lastPassword = this.store.getLastSuccessfulPassword(PasswordStoreTestUtils.USER);
		// The test utility seeds the memory file with yesterday's password, so at first it differs
		// from the current one.
		assertEquals(PasswordStoreTestUtils.YESTERDAYS_PASSWORD, lastPassword);
		assertTrue(!lastPassword.equals(previousPassword));

		//
		// change the last successful to the current password and verify
		//
		this.store.setLastSuccessfulPassword(PasswordStoreTestUtils.USER, previousPassword);
		assertEquals(previousPassword, this.store.getLastSuccessfulPassword(PasswordStoreTestUtils.USER));

		//
		// "reboot" the PasswordStore by refreshing
		//
		this.store.refreshComponent();
		assertEquals(previousPassword, this.store.getLastSuccessfulPassword(PasswordStoreTestUtils.USER));
	}

	/**
	 * A remembered password that contains the separator is read back whole after a refresh.
	 */
	public void testMemoryPasswordWithColon() throws Exception {
		this.store.setLastSuccessfulPassword(PasswordStoreTestUtils.USER, "pa:ss");
		this.store.refreshComponent();
		assertEquals("pa:ss", this.store.getLastSuccessfulPassword(PasswordStoreTestUtils.USER));
	}
}
