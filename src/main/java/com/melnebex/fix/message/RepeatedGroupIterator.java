package com.melnebex.fix.message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
    This object iterates over a list of input fields and returns as output lists of the fields
    comprising one repeated group. A group is a run of consecutive fields, each of which is either
    a repeated tag that has not been seen before in the group or a nested group tag.
    The group ends at a repeated tag already seen in it, which starts the next group,
    or at a field that is neither a repeated nor a nested tag.
 */
public class RepeatedGroupIterator
    implements Iterator
 {

 /**
  * These sets are used only for membership tests, so order does not matter.
  */
 private Set repeatedTags;
 private Set nestedTags;
 /**
  * Holds a field already read from fieldIterator but not yet consumed. It carries over between
  * next() calls, which is how the repeated tag that closes one group becomes the first field of
  * the next.
  */
 private Field currentField;
 private Iterator fieldIterator;

 public RepeatedGroupIterator(Iterator iterator, List repeatedTags, List nestedTags)
 {
   // Copies the lists into sets, so later changes to the lists are not seen. The Set constructor
   // keeps the given sets as they are.
   this(iterator, new HashSet(repeatedTags), new HashSet(nestedTags));
 }


 public RepeatedGroupIterator(Iterator iterator, Set repeatedTags, Set nestedTags)
 {
   this.fieldIterator = iterator;
   this.repeatedTags = repeatedTags;
   this.nestedTags = nestedTags;
 }


 public void remove()
 {
   throw new UnsupportedOperationException("remove() is not supported");
 }


 /**
   Return true if tag is either a nested or a repeated tag
  */
  private boolean isPartOfGroup(String tag) {
    boolean repeated = isRepeatedTag(tag);
    boolean nested = isNestedTag(tag);
    return repeated || nested;
  }

  /**
   Return true if tag is a repeating tag
  */
 private boolean isRepeatedTag(String tag)
 {
   return this.repeatedTags.contains(tag);
 }

 /**
   Return true if tag is a nested group tag
 */
 private boolean isNestedTag(String tag)
 {
   return this.nestedTags.contains(tag);
 }

 /**
   Return true if currentField is part of a repeated group tag
  */
  private boolean isCurrentFieldPartOfGroup() {
    return currentField != null && isPartOfGroup(currentField.getTag());
  }

 /**
  If there is no repeated group available, advance the currentField to the next group found
 */
 private void advanceToNextFieldInGroup() {
   // nothing to do if the current field already belongs to a group
   if (isCurrentFieldPartOfGroup())
     return;
   else
   {
       // Fields that belong to no group are skipped here and never returned.
       while ( fieldIterator.hasNext() )
       {
         currentField = (Field)fieldIterator.next();
   
         // return if we have the next group
         if( isPartOfGroup(currentField.getTag()) )
           return;
       }

       // no more fields
       currentField = null;
   }
 }
 
 /**
  A field is processed only if its a part of a group.
  The group finishes when: 1) an already seen repeating tag is seen again (this starts a new group) OR
  2) a field that is not part of a group is seen.
  Return: indicates if we are done processing a group.
 */
 private boolean processField(List seenRepeatedTags, List currentGroupFields) {

   String tag = currentField.getTag();

   boolean isRepeatedTag = isRepeatedTag(tag);
   boolean isNestedTag = isNestedTag(tag);
   boolean inGroup = isRepeatedTag || isNestedTag;

   // we enter this function with a non-null currentField
   boolean allDone = !inGroup || seenRepeatedTags.contains(tag);

   // A repeated tag already seen ends the group without being added, so currentField stays set and
   // opens the next group.
   if (allDone)
     return true;

   // Always true here, because allDone already covers a field outside any group.
   if (inGroup)
     currentGroupFields.add(currentField);

   // not done processing
   if (isRepeatedTag)
     seenRepeatedTags.add(tag);

   return false;
 }

 public boolean hasNext()
 {
   // May advance the source iterator past non-group fields. Repeated calls are harmless, since a
   // current field already in a group returns at once.
   advanceToNextFieldInGroup();
   return this.currentField != null;
 }

 /**
  Return: the list of fields in the next group.
  Throws NoSuchElementException if there are no more groups.
  */
 public Object next()
 {
   ArrayList seenRepeatedTags = new ArrayList();
   ArrayList currentGroupFields = new ArrayList();

   // advance currentField to the first field of the next group
   advanceToNextFieldInGroup();

   if (this.currentField == null)
     throw new NoSuchElementException("There are no more repeated field groups.");

   // process the first field, possibly return it
   if ( processField(seenRepeatedTags, currentGroupFields) )
     return currentGroupFields;

   // Running out of fields also ends the current group.
   while ( this.fieldIterator.hasNext() )
   {
     currentField = (Field)fieldIterator.next();

     // process the rest of the fields in this field group
     if ( processField(seenRepeatedTags, currentGroupFields) )
       return currentGroupFields;
   }

   // this is final group
   currentField = null;
   // Clearing currentField makes the next hasNext() return false.
   return currentGroupFields;
 }
}
