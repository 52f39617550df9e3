/*
 * Holds one field definition: its tag, name and data type, plus an optional description and an
 * optional lenRefers value that toString labels as the length field. The values are fixed at
 * construction and read through IFields, and toString prints the optional parts only when they are
 * non-null.
 */
package com.melnebex.fix.repository;

public class Fields implements IFields {
    private String tag;
    private String fieldName;
    private String type;
    private String description;
    private String lenRefers;

    public Fields( String tag,
                  String fieldName,
                  String type,
                  String description,
                  String lenRefers) {
        this.tag = tag;
        this.fieldName = fieldName;
        this.type = type;
        this.description = description;
        this.lenRefers = lenRefers;
    }

    public String getTag( ) { return tag; }

    public String getFieldName( ) { return fieldName; }

    public String getType( ) { return type; }

    public String getDescription( ) { return description; }

    public String getLenRefers( ) { return lenRefers; }
    
    public String toString() {
        StringBuffer buff = new StringBuffer("Field- ");
        buff.append(new StringBuffer("tag: ").append(tag).toString());
        buff.append(new StringBuffer(" name: ").append(fieldName).toString());
        buff.append(new StringBuffer(" type: ").append(type).toString());
        // Both optional parts are skipped when null, so a field with neither prints as, for
        // example, "Field- tag: 1 name: Account type: String".
        if (description != null) buff.append(new StringBuffer(" description: ").append(description).toString());
        if (lenRefers != null) buff.append(new StringBuffer(" length field: ").append(lenRefers).toString());
        return buff.toString();
    }
}
