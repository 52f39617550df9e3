/*
 * Read-only view of one message type definition, implemented by MsgType.
 */
package com.melnebex.fix.repository;

public interface IMsgType {
    public String getMsgType( );

    public String getMessageName( );

    public String getComponentType( );

    public String getCategory( );

    public String getMsgID( );

    public String getSection( );
}
