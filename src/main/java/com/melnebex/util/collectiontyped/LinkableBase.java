package com.melnebex.util.collectiontyped;

/**
 * Base class for linkable entities.  
 * 
 * Entities can be placed in a ListOfLinkable.
 */
public class LinkableBase  {
    /**
     * Pointer to next entity in list.
     */
    LinkableBase next;
    /**
     * Pointer to previous entity in list
     */
    LinkableBase previous;

    /**
     * The list currently holding this entity, or null when it is in none.
     */
    Object container;

}
