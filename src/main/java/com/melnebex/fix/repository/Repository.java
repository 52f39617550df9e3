/*
 * Groups a named repository's records into five lists: message types, message contents, enums,
 * fields and components. The constructor keeps the caller's list references as given, and the
 * getters hand back those same references, so a change made through either side shows up in both.
 * toString summarises the repository as one count per list.
 */
package com.melnebex.fix.repository;

import java.util.List;

public class Repository implements IRepository {
    private String name;
    private List msgTypes;
    private List msgContents;
    private List enums;
    private List fields;
    private List components;

    public Repository( String name,
                       List msgTypes,
                       List msgContents,
                       List enums,
                       List fields,
                       List components) {
        this.name = name;
        this.msgTypes = msgTypes;
        this.msgContents = msgContents;
        this.enums = enums;
        this.fields = fields;
        this.components = components;
    }

    public String getName( ) { return name; }

    public List getMsgTypes( ) { return msgTypes; }

    public List getMsgContents( ) { return msgContents; }

    public List getEnums( ) { return enums; }

    public List getFields( ) { return fields; }

    public List getComponents( ) { return components; }

    public String toString() {
        StringBuffer buff = new StringBuffer("Repository- ");
        buff.append(name);
        // Each size() call needs its list to be non-null, so a Repository built with a null list
        // throws a NullPointerException here.
        buff.append(new StringBuffer(" #messages: ").append(msgTypes.size()).toString());
        buff.append(new StringBuffer(" #components: ").append(components.size()).toString());
        buff.append(new StringBuffer(" #fields: ").append(fields.size()).toString());
        buff.append(new StringBuffer(" #message contents: ").append(msgContents.size()).toString());
        buff.append(new StringBuffer(" #enums: ").append(enums.size()).toString());
        return buff.toString();
    }
}
