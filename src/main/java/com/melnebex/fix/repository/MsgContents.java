/*
 * Holds one entry of a message's contents: the tag text it refers to, whether it is required, its
 * position and indent, an optional description and the ID of the message it belongs to. All values
 * are set once by the constructor and read through IMsgContents. toString prints every field and
 * adds the description only when it is non-null.
 */
package com.melnebex.fix.repository;

public class MsgContents implements IMsgContents {
    private int indent;
    private int position;
    private String tagText;
    private boolean required;
    private String description;
    private String msgID;

    public MsgContents( int indent,
                        int position,
                        String tagText,
                        boolean required,
                        String description,
                        String msgID) {
        this.indent = indent;
        this.position = position;
        this.tagText = tagText;
        this.required = required;
        this.description = description;
        this.msgID = msgID;
    }

    public int getIndent( ) { return indent; }

    public int getPosition( ) { return position; }

    public String getTagText( ) { return tagText; }

    public boolean getRequired( ) { return required; }

    public String getDescription( ) { return description; }

    public String getMsgID( ) { return msgID; }

    public String toString() {
        StringBuffer buff = new StringBuffer("MsgContents- ");
        buff.append(new StringBuffer("tag text: ").append(tagText).toString());
        // The primitive required, position and indent values print directly, for example
        // "required: true ... position: 3 indent: 1".
        buff.append(new StringBuffer(" required: ").append(required).toString());
        buff.append(new StringBuffer(" message ID: ").append(msgID).toString());
        buff.append(new StringBuffer(" position: ").append(position).toString());
        buff.append(new StringBuffer(" indent: ").append(indent).toString());
        if (description != null) buff.append(new StringBuffer(" description: ").append(description).toString());
        return buff.toString();
    }
}
