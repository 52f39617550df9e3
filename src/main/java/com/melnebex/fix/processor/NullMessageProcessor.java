/*
 * Concrete FIXSourceListenerBase subclass that adds no members; all its behavior is inherited.
 */
package com.melnebex.fix.processor;

public class NullMessageProcessor extends FIXSourceListenerBase
{
}
