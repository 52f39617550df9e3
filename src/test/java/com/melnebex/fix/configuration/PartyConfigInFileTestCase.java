package com.melnebex.fix.configuration;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.Party;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.connection.SocketConnection;

import java.io.File;
import java.io.FileWriter;
import java.rmi.RemoteException;

import junit.framework.TestCase;

/**
 * Loads a Parties file on its own, validated against the grammar in etc/configuration.dtd.
 */
public class PartyConfigInFileTestCase extends TestCase {

	public void testLoad() throws Exception {
		new PartyConfigInFile(write("<Party class=\"com.melnebex.fix.Party\" compid=\"Bigbroker\"/>")).load();

		// An attribute that the grammar lacks stops the load while parsing.
		try {
			new PartyConfigInFile(write("<Party class=\"com.melnebex.fix.Party\" bogus=\"1\"/>")).load();
			fail();
		}
		catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Problem parsing configuration file"));
		}
	}

	/**
	 * Removing a party, by setting a null session, forgets which party its connections belong to.
	 */
	public void testRemovedPartyReleasesConnections() throws Exception {
		PartyConfigInMemory config = new PartyConfigInMemory();
		ConnectionPoint party = new ConnectionPoint(new Party("Bigbroker"), new Party("Us"));
		Connection connection = new SocketConnection("localhost", 1);
		config.setConnections(party, new Connection[] { connection });
		assertSame(party, config.getConnectionPoint(connection));

		config.setSession(party, null);
		assertNull(config.getConnectionPoint(connection));
	}

	/**
	 * Writes a Parties file holding the given parties, naming the grammar by its absolute URI.
	 */
	private static File write(String parties) throws Exception {
		File file = File.createTempFile("parties", ".xml");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write("<?xml version=\"1.0\"?>\n<!DOCTYPE Parties SYSTEM \"" + new File("etc/configuration.dtd").toURI()
				+ "\">\n<Parties>" + parties + "</Parties>\n");
		writer.close();
		return file;
	}
}
