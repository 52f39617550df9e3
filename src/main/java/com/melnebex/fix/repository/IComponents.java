/*
 * Read-only view of a component record, implemented by Components and produced by
 * RepositoryComponentsFactory.
 */
package com.melnebex.fix.repository;

public interface IComponents {
    public String getName( );

    public String getType( );

    public String getCategory( );

    public String getMessageID( );
}
