/*
 * Extends the base message factory so that every message it creates carries the login route ID in
 * tag 9716. The ID comes either from the constructor argument or from the loginRouteID property.
 * It is read on each createMessage call, so a later setLoginRouteID affects only messages created
 * after it.
 */
package com.melnebex.fix.message;

import java.util.Properties;

/**
 * Creates CME Messages.
 */
public class CmeMessageFactory extends MessageFactory {
    public static final String TAGLoginRouteID = "9716";
    public static final String KEY_LoginRouteID = "loginRouteID";
    
    private String loginRouteID;
    
    /**
     * Constructs a CME Message Factory.
     */
    public CmeMessageFactory(String loginRouteID) {
        setLoginRouteID(loginRouteID);
    }
    
    /**
     * Constructs a CME Message Factory.
     */
    public CmeMessageFactory(Properties properties) throws Exception {
        String loginRouteID;
        
        loginRouteID = properties.getProperty(KEY_LoginRouteID);
        // A missing property makes construction fail instead of leaving the route tag without a
        // value.
        if (loginRouteID==null) {
            throw new Exception("CmeMessageFactory: Missing "+KEY_LoginRouteID);
        }
        setLoginRouteID(loginRouteID);
    }

    /**
     * Overrides the <code>MessageFactory.createMessage()</code> method.
     */
    public Message createMessage(String msgType) {
        Message message;
        
        message = super.createMessage(msgType);
        message.setField(TAGLoginRouteID, loginRouteID);

        return message;
    }
    
    public void setLoginRouteID(String loginRouteID) {
        this.loginRouteID = loginRouteID;
    }
}
