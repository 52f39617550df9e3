package com.melnebex.fix.universalserver;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * Starts UniversalServer with the example configuration in a child JVM from the built classes.
 * Session is not loaded from the maker's signed jar there, so the licence check in Session's
 * static initialiser ends the program with status 1 while the configuration loads. The example
 * names no Logger, so the default logging configuration writes the log to default.log.
 */
public class UniversalServerTestCase extends TestCase {

	public void testStopsAtLicenceCheck() throws Exception {
		File log = File.createTempFile("universalserver", ".log");
		File defaultLog = new File("default.log");
		defaultLog.delete();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Run from the project directory, where etc/ is.
		ProcessBuilder builder = new ProcessBuilder(new String[] { java, "-cp", System.getProperty("java.class.path"),
				UniversalServer.class.getName(), "-xmlconfig", "etc/universalserver.xml" });
		builder.redirectErrorStream(true);
		builder.redirectOutput(log);
		Process process = builder.start();
		// The console reads standard input; closing it ends the console at once.
		process.getOutputStream().close();
		boolean ended = process.waitFor(60, TimeUnit.SECONDS);
		if (!ended) {
			process.destroyForcibly().waitFor();
		}
		String output = new String(Files.readAllBytes(log.toPath())) + new String(Files.readAllBytes(defaultLog.toPath()));
		log.delete();
		assertTrue("still running after 60 s: " + output, ended);
		assertEquals(output, 1, process.exitValue());
		assertTrue(output, output.indexOf("Problem with CameronFIX core distribution") != -1);
		// The example validates against etc/configuration.dtd, so the parser logs no error.
		assertEquals(output, -1, output.indexOf("ERROR"));
	}
}
