/*
 * Calls the generator's main with an output directory and the test repository, then checks how
 * many dictionary files appear and that the FIX.4.4 file holds the expected dictionary, field,
 * field group and message markup.
 */
package com.melnebex.fix.configuration;

import java.io.File;
import java.io.FileInputStream;

import junit.framework.TestCase;

/**
 * Runs the <code>DictionaryXMLGenerator</code> on the test repository.
 */
public class DictionaryXMLGeneratorTestCase extends TestCase {
	private static final String REPOSITORY_DIR = "src/test/resources/repository";

	/**
	 * Generates one dictionary file per FIX version directory and checks the FIX.4.4 one.
	 */
	public void testMain() throws Exception {
		// createTempFile reserves a unique name as a file; deleting it and making a directory of
		// that name yields a fresh, empty output directory.
		File outputDir = File.createTempFile("dictionaries", "");
		outputDir.delete();
		outputDir.mkdir();
		DictionaryXMLGenerator.main(new String[] {"-outputDir", outputDir.getPath(), "-repositoryDir", REPOSITORY_DIR});
		File[] files = outputDir.listFiles();
		assertEquals(5, files.length);
		File file = new File(outputDir, "fix.4.4.xml");
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		in.read(bytes);
		in.close();
		String xml = new String(bytes);
		// The output is removed before the assertions run, so a failing check leaves no temporary
		// files behind.
		for (int i = 0; i < files.length; i++)
			files[i].delete();
		outputDir.delete();
		assertTrue(xml.startsWith("  <Dictionary name=\"FIX.4.4\""));
		assertTrue(xml.indexOf("name=\"HeartBtInt\"") != -1);
		assertTrue(xml.indexOf("<FieldGroup name=\"LogonBody\" >") != -1);
		assertTrue(xml.indexOf("<Message name=\"Logon\" type=\"A\" application=\"false\" >") != -1);
	}
}
