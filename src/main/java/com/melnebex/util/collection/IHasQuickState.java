/*
 * Exposes an Object through one getter that may throw any Exception.
 */
package com.melnebex.util.collection;

public interface IHasQuickState {

	Object getQuickState() throws Exception;

}
