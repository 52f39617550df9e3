package com.melnebex.util.collectiontyped;

import java.lang.reflect.Array;
import java.util.AbstractSequentialList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * List implementation for <LinkableBase>.
 * 
 * This implementation has some important extensions 
 * in effort to minimize Object creation and time spent performing expensive
 * operations implied by the List interface.
 *
 * An important added requirement is that entities placed in the ListOfLinkable 
 * must extend <LinkableBase>.
 *  
 * This implementation:
 * <ul>
 * <li>provides a quick test for a Linkable being an element of this or another list.
 *   This avoids having to iterate over the entire list checking for equality.
 * <li>avoid wrapping the linkable with a list entry. This avoids the creation of
 *   an extra entity.
 *  </ul>
 *  
 *  Beware that <LinkableBase>s can only be an element of a single <ListOfLinkable>
 *  at any given time.
 */
public class ListOfLinkable 
extends AbstractSequentialList
implements List {
    /**
     * Dummy list element. Header.next is beginning of list.  header.previous
     * is the end of the list.
     */
    private transient LinkableBase header;
    private transient int size;
    /**
     * Constructs an empty list.
     */
    public ListOfLinkable() {
        // The header is a sentinel and never an element. An empty list is the header linked to
        // itself, so inserts and removals need no null checks at either end.
        header = new LinkableBase();
        size = 0;
        header.next = header.previous = header;
    }
    /**
     * Constructs a list containing the elements of the specified
     * collection, in the order they are returned by the collection's
     * iterator. 
     *
     * @param c the collection whose elements are to be placed into this list.
     * @throws NullPointerException if the specified collection is null.
     */
    public ListOfLinkable(Collection c) {
        this();
        addAll(c);
    }
    /**
     * Appends the specified element to the end of this list.
     *
     * This method is equivalent to {@link #addLast}.
     *
     * @param o element to be appended to this list.
     * @return <tt>true</tt> (as per the general contract of
     * <tt>Collection.add</tt>).
     */
    public boolean add(Object o) {
        addBefore(o, header);
        return true;
    }
    /**
     * Inserts the specified element at the specified position in this
     * list. Shifts the element currently at that position (if any) and
     * any subsequent elements to the right (adds one to their indices).
     *
     * @param index index at which the specified element is to be inserted.
     * @param element element to be inserted.
     */
    public void add(int index, Object element) {
        // An index equal to size means append. entry() would reject that index because it only
        // accepts existing positions.
        addBefore(element, (index==size ? header : entry(index)));
    }
    /**
     * Appends all of the elements in the specified collection to the end of
     * this list, in the order that they are returned by the specified
     * collection's Iterator.  The behavior of this operation is undefined if
     * the specified Collection is modified while the operation is in
     * progress.  (Note that this will occur if the specified Collection is
     * this list, and it's nonempty.)
     *
     * @param c the elements to be inserted into this list.
     * @return <tt>true</tt> if this list changed as a result of the call.
     * @throws NullPointerException if the specified collection is null.
     */
    public boolean addAll(Collection c) {
        return addAll(size, c);
    }
    /**
     * Inserts all of the elements in the specified collection into this
     * list, starting at the specified position.  Shifts the element
     * currently at that position (if any) and any subsequent elements to
     * the right (increases their indices).  The new elements will appear
     * in the list in the order that they are returned by the
     * specified collection's iterator.
     *
     * @param index index at which to insert first element
     *              from the specified collection.
     * @param c elements to be inserted into this list.
     * @return <tt>true</tt> if this list changed as a result of the call.
     * @throws IndexOutOfBoundsException if the specified index is out of
     *            range (<tt>index &lt; 0 || index &gt; size()</tt>).
     * @throws NullPointerException if the specified collection is null.
     */
    synchronized public boolean addAll(int index, Collection c) {
        // Snapshots the collection first, so its elements can be counted and linked in one pass.
        Object[] array = c.toArray();
        int numNew = array.length;

        // An empty collection changes nothing and leaves modCount untouched, so open iterators
        // stay valid.
        if (numNew == 0) {
            return false;
        }
        
        modCount++;

        // New elements go between predecessor and successor. Each is chained after the one before
        // it, and successor.previous is fixed once after the loop.
        LinkableBase successor = (index==size ? header : entry(index));
        LinkableBase predecessor = successor.previous;
        LinkableBase current;
       for (int i=0; i<numNew; i++) {
           // Every element must be a LinkableBase, or the cast fails.
           current = (LinkableBase)array[i];
           if (current.container != null) {
                // Keeps the elements linked so far consistent with size and successor.
                successor.previous = predecessor;
                size += i;
           }

           // An entity may belong to one list only, this one included, so adding it twice is
           // rejected.
           if (current.container != null) {
                throw new IllegalArgumentException("Element is already element of another list: "+
                    current+" belongs to "+current.container ); 
           }
           current.next = successor;
           current.previous = predecessor;
           predecessor.next = current;
           predecessor = current;
           current.container = this;
        }
        successor.previous = predecessor;
        size += numNew;
        if ( debug ) {
            selfCheck();
        }
        return true;
    }
    /**
     * Links o in front of successor and returns it. Passing the header appends; passing
     * header.next prepends.
     */
    synchronized private LinkableBase addBefore( Object o, LinkableBase successor) {
        if (o == null) {
            throw new NullPointerException( "Null elements not supported" );
        }
       LinkableBase current = (LinkableBase) o;
        if (current.container != null) {
             throw new IllegalArgumentException("Element is already element of another list: "+
                 current+" belongs to "+current.container ); 
        }

        current.next = successor;
        // successor.previous must be read here, before the next two lines overwrite it.
        current.previous = successor.previous;
        current.previous.next = current;
        current.next.previous = current;
        size++;
        modCount++;
        // Recording membership lets contains() and the duplicate check run in constant time.
        current.container =this;
        if ( debug ) {
            selfCheck();
        }
        return current;
    }

    /**
     * Inserts the specified element at the beginning of this list.
     *
     * @param o the element to be inserted at the beginning of this list.
     */
    public void addFirst(Object o) {
        addBefore( o, header.next);
    }
    /**
     * Appends the specified element to the end of this list.
     *
     * <p>This method is equivalent to {@link #add}.
     *
     * @param o the element to be inserted at the end of this list.
     */
    public void addLast(Object o) {
        addBefore( o, header);
    }
    /**
     * Removes all of the elements from this list.
     */
    synchronized public void clear() {
        // Unlinks every element and clears its container, so each can join another list
        // afterwards.
        LinkableBase current = header.next;
        LinkableBase nextLinkable = null;
        while( current != header ) {
            current.container = null;
            current.previous = null;
            // Saves the successor before next is nulled; otherwise the walk would lose its place.
            nextLinkable = current.next;
            current.next = null;
            current = nextLinkable;
        }
        modCount++;
        header.next = header.previous = header;
        size = 0;
        if ( debug ) {
            selfCheck();
        }
    }
    /**
     * Returns <tt>true</tt> if this list contains the specified element.
     * More formally, returns <tt>true</tt> if and only if this list contains
     * at least one Linkable <tt>e</tt> such that <tt>elem.container == this</tt>.
     *
     * @param elem element whose presence in this List is to be tested.
     * @return <tt>true</tt> if this list contains the specified element.
     */
    public boolean contains(Object elem) {
        // Membership is decided by the container reference alone, with no equals() call and no
        // scan. Anything that is not a LinkableBase, null included, is never contained.
        boolean result = false;
        if ( elem instanceof LinkableBase ) {
            result =  ((LinkableBase)elem).container == this;
        }
        return result;
    }
    /**
     * Returns the Linkable at the specified position in this list.
     *
     * @param index index of element to return.
     * @return the element at the specified position in this list.
     * @throws    IndexOutOfBoundsException if the specified index is is
     *		  out of range (<tt>index &lt; 0 || index &gt;= size()</tt>).
     */
    synchronized private LinkableBase entry(int index)
    {
        if (index < 0 || index >= size) {
	    throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
        }
        LinkableBase e = header;
        // Walks from the nearer end. With size 10 and index 7 it steps back three times from the
        // header instead of forward eight times.
        if (index < (size >> 1)) {
            for (int i = 0; i <= index; i++) {
                e = e.next;
            }
        } else {
            for (int i = size; i > index; i--) {
                e = e.previous;
            }
        }
        return e;
    }
    /**
     * Returns the element at the specified position in this list.
     *
     * @param index index of element to return.
     * @return the element at the specified position in this list.
     * @throws IndexOutOfBoundsException if the specified index is is
     *         out of range (<tt>index &lt; 0 || index &gt;= size()</tt>).
     */
    public Object get(int index) {
        return entry(index);
    }
    /**
     * Returns the first element in this list.
     *
     * @return the first element in this list.
     * @throws    NoSuchElementException if this list is empty.
     */
    public Object getFirst() {
        if (size==0) {
            throw new NoSuchElementException();
        }
        return (Object)header.next;
    }
    /**
     * Returns the last element in this list.
     *
     * @return the last element in this list.
     * @throws    NoSuchElementException if this list is empty.
     */
    public Object getLast() {
        if (size==0) {
            throw new NoSuchElementException();
        }
        return ((Object)header.previous );
    }
    /**
     * Searches for the specified object and returns the index of the first 
     * occurrence.
     *
     * @param elem element to search for.
     * @return the index in this list of the first occurrence of the specified
     * element, or -1 if the list does not contain this element. More 
     * formally, returns the lowest index i such that (o==null ? get(i)==null 
     * : o.equals(get(i))), or -1 if there is no such index.
     */
    synchronized public int indexOf(Object elem) {
        // contains() rejects null and non-members up front, so the scan only runs when elem is
        // known to be in this list.
        if ( !contains( elem ) ) return -1;
        int index = 0;                        
        if (elem != null) {
            LinkableBase e = header.next;
            while ( e != header) {
            if  ( elem.equals(e) ) {
                return index;
            }
          index++;
          e = e.next;
            }
        }
        return -1;
    }
    /**
     * When true, every change runs selfCheck(), which walks the whole list in both directions.
     * Each mutation then costs time proportional to size.
     */
    private boolean debug;

    public boolean isDebug() {
        return debug;
    }
    /**
     * Searches for the specified object and returns the index of the last 
     * occurrence.
     *
     * @param elem element to search for.
     * @return the index in this list of the last occurrence of the specified
     * element, or -1 if the list does not contain this element. More 
     * formally, returns the highest index i such that (o==null ? get(i)==null
     * : o.equals(get(i))), or -1 if there is no such index.
     */
    synchronized public int lastIndexOf( Object elem) {
        if ( !contains( elem ) ) return -1;
        // Starts one past the end. The decrement before each compare makes the last element's
        // index size-1.
        int index = size;
        if (elem != null) {
            LinkableBase e = header.previous;
            while (e != header) {
                index--;
                if  ( elem.equals(e) ) {
                    return index;
                }        
                e  = e.previous;
            }
        }
        return -1;
    }
    /**
     * Returns a list-iterator of the elements in this list (in proper 
     * sequence), starting at the specified position in the list.  Obeys the 
     * general contract of <tt>List.listIterator(int)</tt>
     *
     * The list-iterator is <i>fail-fast</i>: if the list is structurally 
     * modified at any time after the Iterator is created, in any way except 
     * through the list-iterator's own <tt>remove</tt> or <tt>add</tt> methods,
     *  the list-iterator will throw a <tt>ConcurrentModificationException</tt>.
     * Thus, in the face of concurrent modification, the iterator fails quickly 
     * and cleanly, rather than risking arbitrary, non-deterministic behavior at
     * an undetermined time in the future.
     *
     * @param index index of the first element to be returned from the 
     *        list-iterator (by a call to <tt>next</tt>).
     * @return a ListIterator of the elements in this list (in proper sequence), 
     *		starting at the specified position in the list.
     * @throws    IndexOutOfBoundsException if the specified index is is 
     *                out of range (<tt>index &lt; 0 || index &gt; size()</tt>).
     * @see List#listIterator(int)
     */
    public ListIterator listIterator(int index) {
        return new ListItr(index);
    }
    /**
     * Removes the element at the specified position from this list.
     * Shifts any subsequent elements to the left (subtracts one from their
     * indices).  Returns the element that was removed from the list.
     *
     * @param index the index of the element to removed.
     * @return the element previously at the specified position.
     * @throws IndexOutOfBoundsException if the specified index is out of 
     *		range (<tt>index &lt; 0 || index &gt;= size()</tt>).
     */
    public Object remove(int index) {
        LinkableBase result = entry(index);
        remove( result );
        return result;
    }

    /**
     * Only the header is rejected here; callers must make sure element belongs to this list. This
     * check is what makes removeFirst() and removeLast() throw NoSuchElementException on an empty
     * list, where both ends are the header itself.
     */
    synchronized private void remove( LinkableBase element ) {
        if (element==header) {
            throw new NoSuchElementException();
        }
        // Clearing the container and both links lets the element be added to any list again.
        element.container = null;
        element.previous.next = element.next;
        element.next.previous = element.previous;
        element.next = element.previous = null;
        size--;
        modCount++;
        if ( debug ) {
            selfCheck();
        }
    }
    /**
     * Removes the specified element from this list, if it is present.
     * If this list does not contain the element, it is unchanged.
     * 
     * Returns <tt>true </tt>if this list contained the specified element (or 
     * equivalently, if this list changed as a result of the call).
     *
     * @param o element to be removed from this list, if present.
     * @return <tt>true</tt> if the specified element was present in this list.
     */
    public boolean remove(Object o) {
        // Only elements whose container is this list are unlinked; for anything else the list is
        // unchanged.
        if ( contains( o ) ) {
            remove( (LinkableBase)o );
            return true;
         }
         return false;
    }
    /**
     * Removes and returns the first element from this list.
     *
     * @return the first element from this list.
     * @throws    NoSuchElementException if this list is empty.
     */
    public Object removeFirst() {
        // On an empty list this is the header, which remove() rejects.
        LinkableBase first = header.next; 
        remove( first ); 
        return first;
    }
    /**
     * Removes and returns the last element from this list.
     *
     * @return the last element from this list.
     * @throws    NoSuchElementException if this list is empty.
     */
    public Object removeLast() {
        LinkableBase last = header.previous; 
        remove( last ); 
        return last;
    }
    /**
     * Verifies that exactly size steps in each direction lead back to the header. A mismatch means
     * the links and size disagree.
     */
    private void selfCheck() {
        LinkableBase current = header.next;
        for( int i=0; i<size; ++i) {
            if ( current == header ) {
                throw new RuntimeException("selfCheck: List too short iterating next");
            }
            current = current.next;
        }
        if ( current != header ) {
            throw new RuntimeException("selfCheck: List too long iterating next");
        }
        current = header.previous;
        for( int i=0; i<size; ++i) {
            if ( current == header ) {
                throw new RuntimeException("selfCheck: List too short iterating previous");
            }
            current = current.previous;
        }
        if ( current != header ) {
            throw new RuntimeException("selfCheck: List too long iterating previous");
        }
    }
    /**
     * Replaces the element at the specified position in this list with the
     * specified element.
     *
     * @param index index of element to replace.
     * @param element element to be stored at the specified position.
     * @return the element previously at the specified position.
     * @throws IndexOutOfBoundsException if the specified index is out of 
     *            range (<tt>index &lt; 0 || index &gt;= size()</tt>).
     */
    synchronized public Object set(int index, Object element) {
        if (element == null) {
            throw new NullPointerException( "Null elements not supported" );
        }
       LinkableBase replace = (LinkableBase) element;
        // The replacement must not be in any list, this one included.
        if (replace.container != null) {
             throw new IllegalArgumentException("Element is already element of another list: "+
                 replace+" belongs to "+replace.container ); 
        }

        // Swaps the new element into the old one's links. Size and modCount stay the same because
        // the structure does not change, so open iterators keep working.
        LinkableBase e = entry(index);
        LinkableBase result = e;
        e.previous.next = replace; 
        e.next.previous = replace;
        replace.next = e.next;
        replace.previous = e.previous;
        replace.container = this;
        // detach the replaced element so it no longer counts as a member
        e.container = null;
        e.next = e.previous = null;
        if ( debug ) {
            selfCheck();
        }
        return result;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
    /**
     * Returns the number of elements in this list.
     *
     * @return the number of elements in this list.
     */
    public int size() {
        return size;
    }
    /**
     * Returns an array containing all of the elements in this list 
     * in the correct order.
     *
     * @return an array containing all of the elements in this list 
     *         in the correct order.
     */
    synchronized public Object[] toArray(){
        Object[] result = new Object[size];
        int i = 0;
        LinkableBase e = header.next;
        while (e != header) {
            result[i++] = e;
            e = e.next;
        }
        return result;
    }
    /**
     * Returns an array containing all of the elements in this list in 
     * the correct order; the runtime type of the returned 
     * array is that of the specified array.  If the list fits in the 
     * specified array, it is returned therein.  Otherwise, a new array is 
     * allocated with the runtime type of the specified array and the size of 
     * this list.
     * 
     * If the list fits in the specified array with room to spare (i.e., the 
     * array has more elements than the list), the element in the array 
     * immediately following the end of the collection 
     * is set to null.  (This is useful in determining the length of the list 
     * <i>only</i> if the caller knows that the list does not contain any 
     * null elements).
     * 
     * @param a the array into which the elements of this list are to
     *	       be stored, if it is big enough; otherwise, a new 
     *	       array of the same runtime type is allocated for this purpose.
     * @return an array containing the elements of this list 
     * @throws ArrayStoreException the runtime type of a is not a supertype 
     *	of the runtime type of every element in this list. 
     */
    synchronized public Object[] toArray(Object[] a) {
        // Only a too-small array is replaced, by a new one with the same component type.
        if (a.length < size) {
            a = (Object[])Array.newInstance(
                                a.getClass().getComponentType(), size);
        }
        int i = 0;
        Object[] result = a;
        LinkableBase e = header.next;
        while (e != header) {
            result[i++] = e;
            e = e.next;
        }

        // When there is spare room, the slot after the last element is set to null to mark the
        // end.
        if (a.length > size) {
            a[size] = null;
        }
        return result;
    }
    /**
     * The cursor sits between nextIndex-1 and nextIndex, and next is the element at nextIndex, or
     * the header at the end. lastReturned equal to the header means there is nothing to remove.
     */
    private class ListItr implements ListIterator {
        private LinkableBase lastReturned = header;
        private LinkableBase next;
        private int nextIndex;
        /**
         * Records modCount at creation. Any structural change not made through this iterator makes
         * the next check throw.
         */
        private int expectedModCount = modCount;
        ListItr(int index) {
            if (index < 0 || index > size) {
                throw new IndexOutOfBoundsException("Index: "+index+
                                                    ", Size: "+size);
            }
            // Positions the cursor by walking from the nearer end, as entry() does. An index equal
            // to size leaves next on the header.
            if (index < (size >> 1)) {
                next = header.next;
                for (nextIndex=0; nextIndex<index; nextIndex++) {
                    next = next.next;
                }
            } else {
            next = header;
            for (nextIndex=size; nextIndex>index; nextIndex--) {
                next = next.previous;
            }
	    }
        }
        public boolean hasNext() {
            return nextIndex != size;
        }
        public Object next() {
            checkForComodification();
            if (nextIndex == size) {
                throw new NoSuchElementException();
            }
            lastReturned = next;
            next = next.next;
            nextIndex++;
            return (Object)lastReturned;
        }
        public boolean hasPrevious() {
            return nextIndex != 0;
        }
        public Object previous() {
            if (nextIndex == 0) {
                throw new NoSuchElementException();
            }
            lastReturned = next = next.previous;
            nextIndex--;
            checkForComodification();
            return (Object) lastReturned;
        }
        public int nextIndex() {
            return nextIndex;
        }
        public int previousIndex() {
            return nextIndex-1;
        }
        public void remove() {
            checkForComodification();
            LinkableBase lastNext = lastReturned.next;
            try {
                ListOfLinkable.this.remove(lastReturned);
            } catch (NoSuchElementException e) {
                // remove() signals the header with NoSuchElementException. The iterator contract
                // reports that as IllegalStateException, for example when remove is called twice
                // without next().
                throw new IllegalStateException();
            }
            if (next==lastReturned) {
                next = lastNext;
            } else {
                // After next(), the removed element was before the cursor, so the index of every
                // later element drops by one.
                nextIndex--;
            }
            // Resetting to the header blocks a second remove until next() or previous() is called
            // again.
            lastReturned = header;
            // The list's remove bumped modCount once; matching it keeps this iterator valid.
            expectedModCount++;
        }
        public void set(Object o) {
            if (lastReturned == header) {
                throw new IllegalStateException();
            }
            checkForComodification(); 
            lastReturned = (LinkableBase)o;
        }

        public void add(Object o) {
            checkForComodification();
            // As the ListIterator contract requires, a remove right after add is refused until the
            // cursor moves again.
            lastReturned = header;
            // Inserts before the cursor, so the following next() is unaffected and nextIndex moves
            // past the new element.
            addBefore(o, next);
            nextIndex++;
            // addBefore bumped modCount once.
            expectedModCount++;
        }

        final void checkForComodification() {
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
        }
    }    
}
