/*
 * Holds one component record from the repository: its name, type, category and message ID. All
 * four are set once by the constructor and read through IComponents. RepositoryComponentsFactory
 * builds these from configuration nodes and shares one instance per message ID.
 */
package com.melnebex.fix.repository;

public class Components implements IComponents {
    private String name;
    private String type;
    private String category;
    private String messageID;

    public Components( String name,
                       String type,
                       String category,
                       String messageID) {
        this.name = name;
        this.type = type;
        this.category = category;
        this.messageID = messageID;
    }

    public String getName( ) { return name; }

    public String getType( ) { return type; }

    public String getCategory( ) { return category; }

    public String getMessageID( ) { return messageID; }

    /**
     * Every field is printed, and a null field prints as the text null.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer("Component- ");
        buff.append(new StringBuffer().append(name).append(" ID: ").
                append(messageID).append(" type: ").append(type).append(" category: ").append(category).toString());
        return buff.toString();
    }
}
