/*
 * Common base of field and group definitions, each exposing a reference string.
 */
package com.melnebex.fix.dictionary;

public interface IMessageComponent
{
	public String getReference();
}
