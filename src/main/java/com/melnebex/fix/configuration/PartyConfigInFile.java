/*
 * Loads party configuration from an XML file. load parses and validates the file, takes the first
 * Parties element and hands it to the inherited XML loader together with a fresh object-element
 * map. Every failure inside load reaches the caller as a RemoteException.
 */
package com.melnebex.fix.configuration;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class PartyConfigInFile extends PartyConfigInXml {

	private File configFile;
	private static ILogger logger = LoggerManager.getLogger(PartyConfigInFile.class);

	public PartyConfigInFile(File configurationFile) {
		this.configFile = configurationFile;
	}

	public PartyConfigInFile(String configurationFile) {
		this(new File(configurationFile));
	}

	public void load() throws RemoteException {
		// This runs before parsing, so whatever it discards is not restored if the load then
		// fails.
		clear();

		try {
			DocumentBuilderFactory dbf =
				DocumentBuilderFactory.newInstance();
			// The document must match its declared grammar. Validation problems are reported
			// through error() below.
			dbf.setValidating(true);
			// do not resolve external general entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);

			DocumentBuilder db = dbf.newDocumentBuilder();
			// fatalError and warning only log. error rethrows, so recoverable errors, validation
			// failures among them, abort the parse.
			db.setErrorHandler(new ErrorHandler() {
				public void fatalError(SAXParseException exception)
					throws SAXException {
					logger.error("** Error, line " + exception.getLineNumber() + ", uri " + exception.getSystemId(), null);
					logger.error("   " + exception.getMessage(), null);
				}
				public void error(SAXParseException exception)
					throws SAXParseException {
					logger.error("** Error, line " + exception.getLineNumber() + ", uri " + exception.getSystemId(), null);
					logger.error("   " + exception.getMessage(), null);
					throw exception;
				}
				public void warning(SAXParseException exception)
					throws SAXParseException {
					logger.error("** Error, line " + exception.getLineNumber() + ", uri " + exception.getSystemId(), null);
					logger.error("   " + exception.getMessage(), null);
				}
			});

			// parse the configuration file
			Document document = db.parse(configFile);

			NodeList list = document.getElementsByTagName("Parties");
			if (list.getLength() == 0)
				throw new RemoteException("Missing element Parties");

			// Only the first Parties element is used. Any later ones are ignored.
			super.setAttributes(list.item(0));
			setObjectElementMap(new Hashtable());
			super.load();

		} catch (SAXException e) {
			// The cause is the exception wrapped inside the SAXException when there is one,
			// otherwise the SAXException itself.
			Exception ex = e.getException();
			throw new RemoteException("Problem parsing configuration file", ex == null ? e : ex);
		} catch (Exception e) {
			// This also catches the missing-Parties RemoteException thrown above, so that case
			// reaches callers wrapped as a configuration error.
			throw new RemoteException("Configuration error", e);
		}
	}

	/**
	 * This method always throws an exception.
	 * Configuration cannot be updated from a program.
	 */
	public void save() throws RemoteException {
		throw new RuntimeException("Configuration cannot be updated from a program");
	}

}
