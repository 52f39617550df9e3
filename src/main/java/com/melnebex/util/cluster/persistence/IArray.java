package com.melnebex.util.cluster.persistence;

/**
 * Provide a way for the IIndex to interrogate an IArray
 */
public interface IArray {
	/***************************************************************************
	 * DistributedArray 
	 **************************************************************************/
	/**
	 * @param index 
	 * @param item 
	 */
      void set(int index,Object item); 
	/**
	 * @param index 
	 * @param item 
	 */
      void set(int index,String item);
      /**
       * @param index 
       */
     Object remove(int index); 
      /**
      * clears the collection 
      */
    void clear();
   
      
    
	/**
	 * @param index
	 * @return the item from the cache, null if not found
	 */
	 Object get(int index);
	
	/**
     * @return the number of items  
     */
    	int size(); 

	/***************************************************************************
	 * IArray 
	 **************************************************************************/
	public static final int SET_OBJECT = 0xae01;
    /**
     * Each of these operation codes must stay unique, because one value stands for exactly one
     * operation.
     */
    public static final int SET_STRING = 0xae02;
    public static final int REMOVE = 0xae03;
    public static final int CLEAR = 0xae04;
    public static final int GET_INDEX_ENTRIES=0xae05; //sneaks access to the array when an index is indexing the array
    public static final int GET_ITEMS=0xae06;
    public static final int SIZE=0xae07;
    public static final int VERSION=0xae08;    
    /**
     * 0xae09 is skipped and COMPACT follows VERSION; the codes only need to be distinct, not
     * consecutive.
     */
    public static final int COMPACT=0xae10;
    public static final int SYNC = 0xae11;
}
