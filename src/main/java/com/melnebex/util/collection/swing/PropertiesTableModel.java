package com.melnebex.util.collection.swing;

import java.util.Iterator;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

/**
 * Two-column table model for editing a Properties object, with one row per property: name first,
 * then value.
 */
public class PropertiesTableModel 
extends DefaultTableModel {
    private Properties properties;
    /**
     * Constructs a DefaultTableModel with a default of two columns
     * and zero rows.
     */
    public PropertiesTableModel() {
        // With no properties the table starts empty, and getProperties then creates its own
        // Properties.
        this(null);
    }
    /**
     * Constructs a DefaultTableModel with a default of two columns 
     * populated with the specified properties.
     */
    public PropertiesTableModel(Properties properties) {
        // Column 0 holds names and column 1 holds values; getProperties reads them by those
        // positions.
        super(0, 2);
        setProperties(properties);
    }
    /**
     * Adds a new row to the model.
     * 
     * @param name property name
     * @param value current value of the property 
     */
    public void addRow(String name, Object value) {
        addRow(new Object[] { name, value });
    }
    /**
     * Gets the properties defined by the table model.
     * 
     * @return properties defined by the model
     */
    public Properties getProperties() 
    {
        // The Properties given to setProperties is cleared and refilled here. Its content follows
        // the table, rather than a fresh copy being returned.
        if ( properties == null ) {
            properties = new Properties();
        } else {
            properties.clear();
        }
        int rowCount = getRowCount();
        String name;
        String value;
        for(int i=0; i< rowCount; ++i) {
            name = (String)getValueAt( i, 0 );
            // Rows with a null or empty name are skipped. Cells must hold Strings, or the casts
            // fail.
            if ( name != null && name.length() > 0 ) {
                value = (String)getValueAt( i, 1 );
                properties.setProperty( name, value == null ? "" : value );
            }
        }
        return properties;
    }
    /**
     * Sets the properties to be defined by the table model.
     * 
     * @param properties properties to be defined by the model
     */
    public void setProperties(Properties properties) 
    {
        this.properties = properties;
        if ( properties == null ) {
            return;
        }
        String name;
        // Rows are appended after any rows the table already has, in the key set's iteration
        // order.
        for( Iterator i=properties.keySet().iterator(); i.hasNext(); ) {
            name = (String)i.next();
            addRow( name, properties.getProperty( name ) );
        }
    }
}
