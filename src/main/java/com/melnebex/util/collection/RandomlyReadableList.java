package com.melnebex.util.collection;

import java.io.IOException;
import java.util.List;

public class RandomlyReadableList implements IRandomlyReadable
{

	private List list;
    private int currentIndex = 0;
    private IHasQuickState hasState = null;
    private Object lastState = null;
    
	public RandomlyReadableList(List list)
	{
		super();
	
		this.list = list;
        
        if (list instanceof IHasQuickState) {
            hasState = (IHasQuickState)list;
        }
	}

	/**
	 * Reads from the current position into the array. When the list exposes a
	 * quick state, nothing is read while that state is unchanged since a read
	 * that reached the end of the list.
	 */
	public int read(Object[] array) throws IOException
	{
        int readCount = 0;
        
        if (array != null) {
            boolean doRead = true;
            
            // If the list's quick state equals the one seen when a read last reached the end,
            // nothing is read and 0 is returned. The first call always reads because lastState
            // starts null. A failure while getting the state also falls through to a read without
            // updating lastState.
            if (hasState != null) {
                try
                {
                    Object quickState = hasState.getQuickState();
                    
                    if (quickState.equals(lastState) == true)
                    {
                        doRead = false;
                    }
                    else {
                        doRead = true;
                        lastState = quickState;
                    }
                }
                catch (Exception e)
                {
                    doRead = true;
                    e.printStackTrace();
                }
            }
            
            if (doRead == true) {
                // Copies at most array.length elements from currentIndex onward; at the end of the
                // list this returns 0.
                for (; currentIndex < list.size() && readCount < array.length; ) {
                    array[readCount] = list.get(currentIndex);
                    ++currentIndex;
                    ++readCount;
                }
                // Elements are left to read, so the next read may not be skipped.
                if (currentIndex < list.size()) {
                    lastState = null;
                }
            }
        }
        
		return readCount;
	}

	/**
	 * Sets the read position; -1 moves to the end of the list.
	 */
	public void setPosition(long position) throws IOException
	{
        lastState = null;
        if (position == -1) {
            currentIndex = list.size();
        }
        else {
            currentIndex = (int)position;
        }
	}

}
