package com.melnebex.util.configuration;

import com.melnebex.util.xml.XMLUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.commons.configuration.XMLConfiguration;
import org.w3c.dom.Node;

/**
 * This class provides a collection of utility methods to convert configuration
 * types
 */
public class ConfigUtility {

	/**
	 * This method converts the document object given into an instance of 
	 * IConfigurationObject
	 * @param node the XML node to convert
	 * @return the configuration object
	 * @throws Exception if the node cannot be saved or loaded
	 */
	public static IConfigurationObject xmlNodeToConfiguration(Node node)
		throws Exception {
		// The DOM node is written out as bytes and parsed again, because XMLConfiguration loads
		// from a stream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XMLUtility.save(node, baos);
		ByteArrayInputStream bais = 
			new ByteArrayInputStream(baos.toByteArray());
		XMLConfiguration xc = new XMLConfiguration();
		xc.load(bais);
		ConfigurationObject cfg = new ConfigurationObject();
		// addConfiguration copies the loaded tree's top-level children, so keys are relative to
		// the node's root element.
		cfg.addConfiguration(xc);
		return cfg;
	}
}
