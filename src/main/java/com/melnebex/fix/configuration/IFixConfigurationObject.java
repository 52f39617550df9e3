/*
 * Marker type that adds Serializable to IConfigurationObject and declares nothing else.
 */
package com.melnebex.fix.configuration;

import com.melnebex.util.configuration.IConfigurationObject;

import java.io.Serializable;

public interface IFixConfigurationObject extends IConfigurationObject,Serializable
{
}
