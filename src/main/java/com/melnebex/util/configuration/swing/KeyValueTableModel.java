/*
 * Shows a configuration's properties as an editable two-column table of key and value rows, and
 * rebuilds the configuration from those rows on request.
 */
package com.melnebex.util.configuration.swing;

import com.melnebex.util.configuration.ConfigurationObject;
import com.melnebex.util.configuration.IConfigurationObject;

import java.util.Iterator;

import javax.swing.table.DefaultTableModel;

public class KeyValueTableModel extends DefaultTableModel {
	private IConfigurationObject conf;

	
	/**
	 * Constructor
	 */
	public KeyValueTableModel(IConfigurationObject conf) {
		super(0, 2);
		this.conf = conf;

		for (Iterator i = conf.getKeys(); i.hasNext(); ) {
			String key = (String)i.next();
			addRow(key, conf.getProperty(key));			
		}
	}
	
	
	public void addRow(String key, Object val) {
		addRow(new Object[] { key, val });
	}
	
	
	public IConfigurationObject getConfiguration() {
		if (conf==null) {
			conf = new ConfigurationObject();
		} else {
			// Clearing first makes rows deleted from the table vanish from the returned
			// configuration.
			conf.clearProperties();
		}
		
		for (int r=0, max=getRowCount(); r<max; r++) {
			String key = (String)getValueAt(r, 0);
			
			// Rows with a null or empty key are skipped, so a blank new row is harmless.
			if ((key!=null) && (key.length()>0)) {
				Object val = getValueAt(r, 1);
				conf.setProperty(key, val);
			}
		}
		return conf;
	}

}
