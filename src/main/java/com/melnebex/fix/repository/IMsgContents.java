/*
 * Read-only view of one message-content entry, implemented by MsgContents.
 */
package com.melnebex.fix.repository;

public interface IMsgContents {
    public int getIndent( );

    public int getPosition( );

    public String getTagText( );

    public boolean getRequired( );

    public String getDescription( );

    public String getMsgID( );
}
