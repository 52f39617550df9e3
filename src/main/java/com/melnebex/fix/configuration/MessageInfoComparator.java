/*
 * Sorts message entries by msgType length and then alphabetically, so "Z" comes before "AA" and
 * "AB" comes before "AC".
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IMessageInfo;

import java.util.Comparator;

public class MessageInfoComparator implements Comparator {
    /**
     * A left item that is not an IMessageInfo, or whose type cannot be read, sorts after; a
     * failing right item sorts before.
     */
    public int compare(Object left, Object right) {
       String leftType;

       try {
          leftType=((IMessageInfo)left).getMsgType();
       }
       catch(Exception e) {
          return 1;
       }

       String rightType;

       try {
          rightType=((IMessageInfo)right).getMsgType();
       }
       catch(Exception e) {
           return -1;
       }

       if(leftType.length()>rightType.length()) return 1;
       if(leftType.length()<rightType.length()) return -1;

       return leftType.compareTo(rightType);
    }
}
