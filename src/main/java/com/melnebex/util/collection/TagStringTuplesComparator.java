package com.melnebex.util.collection;

import java.util.Comparator;

/**
 * Implementation of Comparator that compares based on a tag number. The tags
 * are compared as numbers if possible, falling back to string compare.
 */
public class TagStringTuplesComparator implements Comparator {
  /**
   * Value used for null values in numeric compare.
   */
  private static Double doubleZero = new Double(0.0);
  
  /**
   * Field for tag number to check.
   */
  private int tagNum;
  
  /**
   * Field to record whether comparing ascending or descending.
   */
  private boolean ascending;

  /**
   * Construct with specified tag and direction.
   * 
   * @param signedTagNum
   *          tag number to check (negative for descending order)
   */
  public TagStringTuplesComparator(final int signedTagNum) {
    // The sign gives direction: 7 sorts ascending on tag 7, -7 descending. Zero gives tag 0,
    // descending, since 0 > 0 is false.
    this.tagNum = Math.abs(signedTagNum);
    ascending = signedTagNum > 0;
  }

  /**
   * Compare two ITagStringTuples objects based on the tagNum.
   * 
   * @param left
   *          the left side to compare
   * @param right
   *          the right side to compare
   * @see Comparator#compare(Object, Object)
   */
  public int compare(Object left, Object right) {
    if (left==null || !(left instanceof ITagStringTuples)) {
      throw new ClassCastException("Cannot compare objects of type "+(left==null?null:left.getClass()));
    }
    if (right==null || !(right instanceof ITagStringTuples)) {
      throw new ClassCastException("Cannot compare objects of type "+(right==null?null:right.getClass()));
    }
    
    ITagStringTuples lTST = (ITagStringTuples)left;
    ITagStringTuples rTST = (ITagStringTuples)right;
    
    Comparable lVal = null;
    Comparable rVal = null;
    String lStr = lTST.getValueName(tagNum);
    String rStr = rTST.getValueName(tagNum);
    
    // first try numeric compare
    try {
      // getValueName supplies the text compared. A missing value counts as 0.0, so null ties with
      // "0"; "9" sorts before "10" numerically.
      lVal = lStr==null ? doubleZero : Double.valueOf(lStr);
      rVal = rStr==null ? doubleZero : Double.valueOf(rStr);
    }
    catch (NumberFormatException skip) {}
    
    // numeric compare failed, fall back to string compare
    if (lVal==null || rVal==null) {
      // If either side fails to parse, both are reset and compared as strings, nulls included.
      lVal = lStr;
      rVal = rStr;
    }
    
    // Nulls reach here only on the string path; ascending puts them first, descending last.
    // Descending swaps the operands.
    int compare;
    if (this.ascending) {
      if (lVal!=null && rVal!=null) {
        compare = lVal.compareTo(rVal);
      }
      else if (lVal==null && rVal==null) {
        compare = 0;
      }
      else if (lVal==null && rVal!=null) {
        compare = -1;
      }
      else {
        compare = 1;
      }
    }
    else {
      if (lVal!=null && rVal!=null) {
        compare = rVal.compareTo(lVal);
      }
      else if (lVal==null && rVal==null) {
        compare = 0;
      }
      else if (lVal==null && rVal!=null) {
        compare = 1;
      }
      else {
        compare = -1;
      }      
    }
    return compare;
  }

}
