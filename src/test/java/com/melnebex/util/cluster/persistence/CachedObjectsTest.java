package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.node.INode;
import com.melnebex.util.logger.LoggerManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class CachedObjectsTest extends TestCase {
	private CachedArray array_;

	private final static int ARRAY_LENGTH = 1000;

	/**
	 * Removes the old array files and loads a fresh array.
	 */
	protected void setUp() {
		// clear out the old array
		File currentDir = new File(".");
		File arrayFiles[] = currentDir.listFiles(new FilenameFilter() {
			public boolean accept(File file,
			                      String name) {
				return name.matches("^.*\\.(idx|dat|old|new)$");
			}
		});

		for (int i = 0; i < arrayFiles.length; i++) {
			assertTrue(arrayFiles[i].delete());
		}

		array_ = CachedArray.getInstance("CachedArray");
		System.out.println("Size: " + (array_.size() + 1));
	}

	/** clean up after tests */
	protected void tearDown() throws Exception {
		array_.destroy();

	}

	/**
	 * Test all of the methods on the object
	 */
	public void testArrayList() {
		String[] tempString = new String[ARRAY_LENGTH];
		for (int t = 0; t < tempString.length; t++) {
			tempString[t] = "test " + t + " " + System.currentTimeMillis();
		}

		for (int t = 0; t < tempString.length; t++) {
			array_.set(t, tempString[t]);
		}

		for (int t = tempString.length - 1; t >= 0; t--) {
			assertEquals(tempString[t], array_.get(t));
			assertEquals(array_.remove(t), tempString[t]);
		}

		assertEquals(null, array_.get(0));

		for (int t = tempString.length - 1; t >= 0; t--) {
			assertEquals(null, array_.get(t));
			assertEquals(array_.remove(t), null);
		}
	}

	/**
	 * An element that cannot be stored is reported to the caller.
	 */
	public void testSetUnstorableElementFails() {
		try {
			array_.set(0, new Object());
			fail("Expected the failed store to be reported");
		} catch (RuntimeException expected) {
		}
		assertNull(array_.get(0));
	}

	/**
	 * A stub reads an element from the array through the node that holds it.
	 */
	public void testStubGet() {
		array_.set(0, "zero");
		INode node = (INode) Proxy.newProxyInstance(INode.class.getClassLoader(), new Class[] { INode.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
						array_.process(((DistributedTransaction) args[0]).data_);
						return null;
					}
				});
		assertEquals("zero", new CachedArrayStub(node, "CachedArray").get(0));
	}

	/**
	 * Compact the array without a selector
	 *
	 */
	public void testCompact() throws Exception {
		array_.clear();
		assertEquals(-1, array_.size());

		array_.set(0, "Item 0");
		assertEquals(0, array_.size());

		for (int i = 0; i < 10; i++) {
			array_.set(1, "Item 1." + i);
		}

		assertEquals(1, array_.size());

		RandomAccessFile dataFile = array_.getDataFile();
		assertTrue(dataFile != null);
		dataFile.getFD().sync();
		File dataFileName = array_.getDataFileName();
		assertTrue(dataFileName.exists());

		long lengthBefore = dataFileName.length();
		array_.compact(null);

		long lengthAfter = dataFileName.length();
		assertTrue(lengthAfter < lengthBefore);

		// now check to ensure the items are still in the correct positions
		assertEquals("Item 0", array_.get(0));
		assertEquals("Item 1.9", array_.get(1));

		CachedArray oldArray = array_;
		array_.unload();

		array_ = CachedArray.getInstance("CachedArray");
		assertTrue(oldArray != array_);

		assertEquals(1, array_.size());
		assertEquals("Item 0", array_.get(0));
		assertEquals("Item 1.9", array_.get(1));
	}

	/**
	 * A crash after compaction put its files under the current names, but before the .old files
	 * were deleted, is recovered without losing the data.
	 */
	public void testRecoveryAfterSwapKeepsData() throws Exception {
		array_.set(0, "Item 0");
		array_.getDataFile().getFD().sync();
		array_.unload();
		Files.copy(new File("CachedArray.dat").toPath(), new File("CachedArray.dat.old").toPath());
		Files.copy(new File("CachedArray.idx").toPath(), new File("CachedArray.idx.old").toPath());
		array_ = CachedArray.getInstance("CachedArray");
		assertEquals("Item 0", array_.get(0));
	}

	/**
	 * Test the selective compaction.
	 */
	public void testSelectiveCompaction() throws Exception {
		array_.clear();

		String item0 = "Item 0";
		array_.set(0, item0);

		String item1 = "Item 1";
		array_.set(1, item1);

		String item2 = "Item 2";
		array_.set(2, item2);

		assertEquals(2, array_.size());

		RandomAccessFile dataFile = array_.getDataFile();
		assertTrue(dataFile != null);
		dataFile.getFD().sync();
		File dataFileName = array_.getDataFileName();
		assertTrue(dataFileName.exists());

		long lengthBefore = dataFileName.length();
		array_.compact(new ISerializableSelector() {
			public boolean isSelected(Object obj) {
				String item = (String)obj;
				return (item != null && item.equals("Item 0"));
			}
		});

		long lengthAfter = dataFileName.length();
		assertTrue(lengthAfter < lengthBefore);

		// now check to ensure the items are still in the correct positions
		assertEquals(1, array_.size());
		String item = (String)array_.get(0);
		assertNotNull(item);
		assertEquals("Item 1", item);
		item = (String)array_.get(1);
		assertNotNull(item);
		assertEquals("Item 2", item);
		item = (String)array_.get(2);
		assertNull(item);

		dataFile = array_.getDataFile();
		assertTrue(dataFile != null);
		dataFile.getFD().sync();

		lengthBefore = dataFileName.length();
		array_.compact(new ISerializableSelector() {
			public boolean isSelected(Object obj) {
				String item = (String)obj;
				return (item != null && item.equals("Item 1"));
			}
		});

		lengthAfter = dataFileName.length();
		assertTrue(lengthAfter < lengthBefore);

		// now check to ensure the items are still in the correct positions
		assertEquals(0, array_.size());
		item = (String)array_.get(0);
		assertNotNull(item);
		assertEquals("Item 2", item);
		item = (String)array_.get(1);
		assertNull(item);
		item = (String)array_.get(2);
		assertNull(item);

		dataFile = array_.getDataFile();
		assertTrue(dataFile != null);
		dataFile.getFD().sync();

		lengthBefore = dataFileName.length();
		array_.compact(new ISerializableSelector() {
			public boolean isSelected(Object obj) {
				String item = (String)obj;
				return (item != null && item.equals("Item 2"));
			}
		});

		lengthAfter = dataFileName.length();
		assertTrue(lengthAfter < lengthBefore);

		// now check to ensure the items are still in the correct positions
		assertEquals(-1, array_.size());
		item = (String)array_.get(0);
		assertNull(item);
		item = (String)array_.get(1);
		assertNull(item);
		item = (String)array_.get(2);
		assertNull(item);
	}

	/**
	 * Runs the tests with the text runner
	 *
	 * @param argv the Command-line arguments
	 */
	public static void main(String[] argv) {
		LoggerManager.setupBasicConfiguration();
		TestRunner.run(CachedObjectsTest.class);
	}
}
