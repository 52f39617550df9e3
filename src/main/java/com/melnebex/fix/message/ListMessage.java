package com.melnebex.fix.message;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A message holding a repeating group, one group per element. Every element's fields must start
 * with ClOrdID(11), because positions are found by counting 11 tags.
 */
public abstract class ListMessage extends Message {
	
	protected final List elementList = new LinkedList();

	public ListMessage() {
		super();
	}

	public ListMessage(String type) {
		super(type);
	}

	protected abstract void updateNoElements();
	
	/**
	 * This method should create the fields needed for a new element in the list
	 * at the index specified, NOT including #No... fields.
	 *
	 * @param index The index this element is being added to or removed from
	 * @param element The Message to be added or removed
	 * @param smf The SmartMessageFactory used to create additional fields
	 * @return A Message object with only the group specific fields set
	 */
	 protected abstract Message createElementFieldsForList(int index, Message element, ISmartMessageFactory smf);
	 
	/**
	 * Returns the amount of list elements in this object
	 */
	public int size(){
		return elementList.size();
	}
	
	public Object get(int index){
		return elementList.get(index);
	}
	
	/**
	 * Returns the list of elements
	 */
	public List getAll(){
		// Returns the live list. Changing it directly skips the field updates and the element
		// count.
		return elementList;
	}
	
	
	public boolean addElement(Message element, ISmartMessageFactory smf){
		// The first element fixes the list's routing hint. Later elements may have a null hint or
		// the same hint, and any other hint is refused.
		Object eRoutingHint = element.getRoutingHint();
		
		if(size() == 0){
			setRoutingHint(eRoutingHint);
		} else {
			if(eRoutingHint != null &&
			   !eRoutingHint.equals(getRoutingHint())){
				return false;
			}
		}
		
		// The element is kept only if its fields were created, so the list and the fields stay in
		// step.
		if(addElementFields(element, smf)){
			elementList.add(element);
			updateNoElements();
			return true;
		} else {
			return false;
		}
	}
	
	
	public void clear(){
		/* Remove the element fields from the back while the elements are still counted */
		for(int i = elementList.size() - 1; i >= 0; i--){
			removeElementFields(i);
		}
		
		elementList.clear();
		
		updateNoElements();
	}
	
	public boolean isEmpty(){
		return elementList.isEmpty();
	}
	
	public Object remove(int index){
		// The element list is changed first. This is harmless because the field position comes
		// from counting fields, not list entries.
		Object removed = elementList.remove(index);
		removeElementFields(index);
		
		updateNoElements();
		
		return removed;
	}	
	
	/**
	 * @param smf The Message Factory used to build message fields for the new element
	 */
	public void add(int index, Object o, ISmartMessageFactory smf){
		// If no fields are created the call does nothing and gives no sign of it.
		if(insertElementFields(index, (Message)o, smf)){
			elementList.add(index, o);
			updateNoElements();
		}
	}
	
	public int indexOf(Object o){
		return elementList.indexOf(o);
	}
	
	public int lastIndexOf(Object o){
		return elementList.lastIndexOf(o);
	}
	
	public boolean contains(Object o){
		return elementList.contains(o);
	}
	
	public boolean remove(Object o){
		int i = elementList.indexOf(o);
		
		if(i != -1){
			elementList.remove(o);
			removeElementFields(i);
			updateNoElements();
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * @param collection The collection of Messages to add to this list
	 * @param smf The SmartMessageFactory used to build additional fields
	 */
	public boolean addAll(Collection collection, ISmartMessageFactory smf){
		// The result reports only the list change. An element is kept only if addElementFields
		// created its fields.
		boolean success = false;
		
		Iterator i = collection.iterator();
		Message m;
		
		while(i.hasNext()){
			m = (Message)i.next();
			if(addElementFields(m, smf)){
				elementList.add(m);
				success = true;
			}
		}
		
		if(success){
			updateNoElements();
		}
		
		return success;
	}
	
	/**
	 * @param index The index to insert the Messages into this list
	 * @param collection The collection of Messages to add to this list
	 * @param smf The SmartMessageFactory used to build additional fields
	 */
	public boolean addAll(int index, Collection collection, ISmartMessageFactory smf){
		boolean success = false;
		
		Iterator i = collection.iterator();
		Message m;
		
		int j = index;
		
		while(i.hasNext()){
			m = (Message)i.next();
			if(insertElementFields(j, m, smf)){
				elementList.add(j, m);
				success = true;
				j++;
			}
		}
		
		if(success){
			updateNoElements();
		}
		
		return success;
	}
	
	public boolean containsAll(Collection c){
		return elementList.containsAll(c);
	}
	
	public boolean removeAll(Collection collection){
		boolean success = true;
		Iterator i = collection.iterator();
		
		while(i.hasNext()){
			// Keeps removing after a miss; a single missing element makes the result false.
			boolean rem = remove((Message)i.next());
			
			if(!rem) success = false;
		}
		
		updateNoElements();
		
		return success;
	}
	
	public ListIterator listIterator(){
		return elementList.listIterator();
	}
	
	public ListIterator listIterator(int index){
		return elementList.listIterator(index);
	}
	
	/**
	 * Purely for direct speed purposes, Message will always be type Message.
	 */
	public Message getElementAtIndex(int index){
		return (Message)elementList.get(index);
	}
	
	
	private boolean insertElementFields(int index, Message element, ISmartMessageFactory smf){
		/* Create a message object to add field objects from to this message object */
		Message m = createElementFieldsForList(index, element, smf);
		
		// A null from createElementFieldsForList refuses the element.
		if(m != null){
			/* Find the index of the first field in this message to be added */
			int fi = getFieldIndex(index);
			/* Add all field objects from the new instance to our message object */
			getFieldObjects().addAll(fi, m.getFieldObjects());
			
			return true;
		}
		
		return false;
	}
	
	private boolean addElementFields(Message element, ISmartMessageFactory smf){
		return insertElementFields(elementList.size(), element, smf);
	}
	
	private boolean removeElementFields(int index){
		int i = getFieldIndex(index);
		MessageFields fields = getFieldObjects();
		
		// Refuses a group found at position 0. Otherwise removes the 11 field and everything up to
		// the next 11, so removing the last element clears to the end of the message.
		if(i > 0){
			fields.removeElementAt(i);
			
			while(i < fields.size()){
				Field f = fields.getFieldAtIndex(i);
				if(f.getTag().equals("11")){
					break;
				} else {
					fields.removeElementAt(i);
				}
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	private int getFieldIndex(int index){
		MessageFields fields = getFieldObjects();
		// Starts at -1 so the first ClOrdID(11) counts as element 0. Example: with 11 tags at
		// positions 3 and 7, index 1 returns 7 and index 2 returns size().
		int numEntries = -1;
		
		/* To find the proper index to begin the insert at we count the ClOrdID(11)
		 * fields that start each element.  Once we have counted up to index we
		 * return the position of that group. */
		for(int i = 0; i < fields.size() && numEntries <= index; i++){
			if(fields.getFieldAtIndex(i).getTag().equals("11")){
				numEntries++;
			}
			
			if(numEntries == index){
				return i;
			}
		}
		
		/* If no group starts at index, fields.size() is returned so that
		 * the element goes to the end of the message. */
		return fields.size();
	}
	
}
