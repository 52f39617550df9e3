package com.melnebex.fix.message;

import java.util.Properties;

/**
 * Creates CME iLink 2 Messages.
 */
public class CMEiLink2MessageFactory extends MessageFactory {
    public static final String ATTRIBUTE_RAWDATA = "rawdata";    
    private String rawdata;
    
    /**
     * Constructs a CME iLink 2 Message Factory. The first argument is not used.
     */
    public CMEiLink2MessageFactory(String name, String rawdata) {
        // rawdata may be null here, but then creating a Logon fails when its length is read.
        setRawData(rawdata);
    }
    
    /**
     * Constructs a CME iLink 2 Message Factory.
     */
    public CMEiLink2MessageFactory(Properties properties) throws Exception {
        String rawdata;
        
        rawdata = properties.getProperty(ATTRIBUTE_RAWDATA);
        if (rawdata==null) {
            // Fails construction rather than letting a Logon be built without raw data.
            throw new Exception("Missing attribute: "+ATTRIBUTE_RAWDATA);
        }
        setRawData(rawdata);
    }

    /**
     * Overrides the <code>MessageFactory.createMessage()</code> method.
     * Logon messages get the raw data and an EncryptMethod of "0".
     */
    public Message createMessage(String msgType) {
        Message message;
        
        // Only Logon ("A") messages are changed; every other type comes back exactly as the base
        // factory built it.
        message = super.createMessage(msgType);
        if ("A".equals(msgType)) {
            // RawDataLength (95) is the string's char count, e.g. "abc" gives 3, and it must
            // precede RawData (96).
            message.setField("95",rawdata.length());
            message.setField("96",rawdata);
            message.setField("98","0");
        }
        
        return message;
    }
    
    public void setRawData(String rawdata) {
        this.rawdata = rawdata;
    }
}
