/*
 * Adds a String name alongside each value, addressed by the same int arguments.
 */
package com.melnebex.util.collection;

public interface ITagStringTuples extends ITagStringPairs {

	public String getValueName(int ti);

	public String getValueName(int ti, int vali);

	public void setValueName(int ti, String v);

	public void setValueName(int ti, int vali, String v);

}
