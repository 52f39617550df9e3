/*
 * Holds a file's length and update time so two snapshots can be compared by value; equals matches
 * only when both fields agree.
 */
package com.melnebex.util.cluster.persistence;

/**
 * A snapshot of the file's size
 */
/* package */ class FileQuickState {//quick state holder for comparison
	private long updateTime;
	private long length;
	public FileQuickState(long length,long updateTime){
		this.length=length;
		this.updateTime=updateTime;
	}
	public boolean equals(Object anObject) {
		if(this==anObject){
			return true;
		}
		if(anObject!=null && anObject instanceof FileQuickState) {
			FileQuickState another=(FileQuickState)anObject;
			return another.length == length && another.updateTime==updateTime;
		}
		return false;
	}
	/**
	 * Sum of both fields cut to an int, so equal snapshots hash alike; for example, length 10 and
	 * time 5 give 15.
	 */
	public int hashCode() {
		return (int)(length+updateTime);
	}
	public String toString(){
		return "FileQuickState len="+length+" updated "+updateTime;
	}
}
