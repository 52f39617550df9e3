/*
 * Read-only view of a named repository and its five untyped lists of records.
 */
package com.melnebex.fix.repository;

import java.util.List;

public interface IRepository {
    public String getName( );

    public List getMsgTypes( );

    public List getMsgContents( );

    public List getEnums( );

    public List getFields( );

    public List getComponents( );
}
