/*
 * Holds one enumerated value for a field tag, pairing the tag with its enum value and an optional
 * description. The values are fixed at construction and read through IEnums, and
 * RepositoryEnumsFactory creates one per configuration node.
 */
package com.melnebex.fix.repository;

public class Enums implements IEnums {
    private String tag;
    private String en;
    private String description;

    public Enums( String tag,
                  String en,
                  String description) {
        this.tag = tag;
        this.en = en;
        this.description = description;
    }

    public String getTag( ) { return tag; }

    public String getEnum( ) { return en; }

    public String getDescription( ) { return description; }
    
    public String toString() {
        StringBuffer buff = new StringBuffer("Enum- ");
        buff.append(new StringBuffer("tag: ").append(tag).toString());
        buff.append(new StringBuffer(" enum: ").append(en).toString());
        // The description is left out entirely when null rather than printed as null.
        if (description != null) buff.append(new StringBuffer(" description: ").append(description).toString());
        return buff.toString();
    }
}
