/*
 * Pairs a message component with a textual required flag and an optional description.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IMessageComponent;
import com.melnebex.fix.dictionary.IMessageFieldInfo;

public class MessageFieldInfo implements IMessageFieldInfo
{
    /**
     * Callers compare getRequired against this constant with equals, so only the exact text "true"
     * counts as required.
     */
    public static final String REQUIRED_TRUE="true";
    public static final String REQUIRED_FALSE="false";

    private String required;
    private IMessageComponent data;
    private String description;

    public MessageFieldInfo(String required, String description, IMessageComponent data) {
        this.required=required;
        this.description=description;
        this.data=data;
    }

    public IMessageComponent getData() {

       return data;

    }

    public String getRequired() {
      return this.required;
    }

    public String getDescription() {
      return this.description;
    }

    /**
     * Equality depends only on the component, ignoring required and description, and accepts any
     * IMessageFieldInfo implementation.
     */
    public boolean equals(Object obj) {
      if(obj==null) return false;

      if(!(obj instanceof IMessageFieldInfo)) return false;

      return ((IMessageFieldInfo)obj).getData().equals(this.data);
    }

    /**
     * The description is appended only when set, giving for example "data: X required: true".
     */
    public String toString() {
      StringBuffer buffer=new StringBuffer();

      buffer.append("data: "+data);
      buffer.append(" required: "+this.required);
      if(description!=null) buffer.append(" description: "+this.description);

      return buffer.toString();
    }
}
