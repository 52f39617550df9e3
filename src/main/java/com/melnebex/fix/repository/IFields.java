/*
 * Read-only view of a field definition, implemented by Fields.
 */
package com.melnebex.fix.repository;

public interface IFields {
    public String getTag( );

    public String getFieldName( );

    public String getType( );

    public String getDescription( );

    public String getLenRefers( );
}
