/*
 * Read-only view of one tag, enum and description entry, implemented by Enums.
 */
package com.melnebex.fix.repository;

public interface IEnums {
    public String getTag( );

    public String getEnum( );

    public String getDescription( );
}
