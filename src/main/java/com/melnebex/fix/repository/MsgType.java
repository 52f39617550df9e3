/*
 * Holds one message type definition: the message type code, its name, component type, category,
 * message ID and section. All are set once by the constructor and read through IMsgType. toString
 * lists every field in a fixed order and prints any null field as the text null, so a definition
 * can be logged without null checks.
 */
package com.melnebex.fix.repository;

public class MsgType implements IMsgType {
    private String msgType;
    private String messageName;
    private String componentType;
    private String category;
    private String msgID;
    private String section;

    public MsgType( String msgType,
                    String messageName,
                    String componentType,
                    String category,
                    String msgID,
                    String section) {
        this.msgType = msgType;
        this.messageName = messageName;
        this.componentType = componentType;
        this.category = category;
        this.msgID = msgID;
        this.section = section;
    }

    public String getMsgType( ) { return msgType; }

    public String getMessageName( ) { return messageName; }

    public String getComponentType( ) { return componentType; }

    public String getCategory( ) { return category; }

    public String getMsgID( ) { return msgID; }

    public String getSection( ) { return section; }

    public String toString() {
        StringBuffer buff = new StringBuffer("MsgType- ");
        buff.append(new StringBuffer("message type: ").append(msgType).toString());
        buff.append(new StringBuffer(" name: ").append(messageName).toString());
        // The ID is printed before component type and category, which is not the constructor's
        // argument order.
        buff.append(new StringBuffer(" id: ").append(msgID).toString());
        buff.append(new StringBuffer(" component type: ").append(componentType).toString());
        buff.append(new StringBuffer(" category: ").append(category).toString());
        buff.append(new StringBuffer(" section: ").append(section).toString());
        return buff.toString();
    }
}
