/*
 * Holds one message definition: type, name, required field tags, field groups, description,
 * application flag and aliases. Equality uses the type alone, and the required tags are also
 * available as ints, converted on first request.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IMessageInfo;
import com.melnebex.util.text.number.NumberConversion;

import java.util.List;

public class MessageInfo implements IMessageInfo {
    private String msgName;
    private String msgType;
    private String[] requiredFields;
    /**
     * Cache filled by getRequiredFieldsAsInts; null means not yet converted.
     */
    private int[] requiredFieldsAsInts=null;
    private List fieldGroups;
    private String description;
    private boolean application;
    private List aliases;

    /**
     * Short form for callers that know only the type, name and required tags: field groups,
     * description and aliases are null, and the message counts as an application message.
     */
    public MessageInfo(String msgType, String msgName, String[] requiredFields)
    {
        this(msgType,msgName,requiredFields,null,null,true,null);
    }

    public MessageInfo(String msgType, String msgName, String[] requiredFields,
                       List fieldGroups, String description, boolean application,
                       List aliases) {
        this.msgType=msgType;
        this.msgName=msgName;
        this.requiredFields=requiredFields;
        this.fieldGroups=fieldGroups;
        this.description=description;
        this.application=application;
        this.aliases=aliases;
    }

    public String getMsgName() {
        return msgName;
    }

    public String getMsgType() {
        return msgType;
    }

    public String[] getRequiredFields()
    {
        return requiredFields;
    }

    /**
     * The conversion runs once and is cached, so later changes to the array returned by
     * getRequiredFields are not reflected here.
     */
    public int[] getRequiredFieldsAsInts()
    {
        if(requiredFieldsAsInts==null) {
            requiredFieldsAsInts = new int[requiredFields.length];

            for (int i = 0; i < requiredFields.length; i++) {
                requiredFieldsAsInts[i] = NumberConversion.stringToPositiveInt(requiredFields[i]);
            }
        }

        return requiredFieldsAsInts;
    }


    /**
     * Formats as the type followed by the name in parentheses, for example "D (Order)".
     */
    public String toString() {
       StringBuffer buffer=new StringBuffer(msgType);

       buffer.append(" ("+msgName+")");

       return buffer.toString();
    }

    public List getFieldGroups() {
       return fieldGroups;
    }

    public String getDescription() {
       return description;
    }

    public boolean isApplication() {
       return application;
    }

    public List getAliases() {
       return aliases;
    }

    /**
     * Two entries with the same msgType are equal whatever their names or fields.
     */
    public boolean equals(Object obj) {
       if(obj==null) return false;

       if(!(obj instanceof IMessageInfo)) return false;

       IMessageInfo info = (IMessageInfo) obj;

       return this.msgType.equals(info.getMsgType());
    }
}
