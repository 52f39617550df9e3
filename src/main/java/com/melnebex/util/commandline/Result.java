/*
 * Holds one output row: an optional id, a type code (SUCCESS, FAIL or HEADER) and data cells. The
 * boolean constructors map true to SUCCESS and false to FAIL, and a single string becomes a
 * one-element data array. toString joins these on one line: id "x", false and "y" give "x: Command
 * Failed! y " with a trailing space.
 */
package com.melnebex.util.commandline;

import java.io.Serializable;

public class Result implements Serializable {
   public static int SUCCESS = 1;
   public static int FAIL = 0;
   public static int HEADER = 0xffff;
   
   public String id_;
   public int type_;
   public String[] data;
   
   public Result() {
      // intentionally empty
   }
   
   public Result(String id, boolean type) {
      this.id_ = id;
      this.type_ = type ? SUCCESS : FAIL;
   } // <init>
   
   public Result(String id, boolean type, String[] data) {
      this.id_ = id;
      this.type_ = type ? SUCCESS: FAIL;
      this.data = data;
   } // <init>
   
   public Result(String id, boolean type, String data) {
      this.id_ = id;
      this.type_ = type ? SUCCESS : FAIL;
      this.data = new String[1];
      this.data[0] = data;
   } // <init>
   
   public String toString() {
      StringBuffer ret = new StringBuffer();
      if (id_ != null ) {
         ret.append(id_);
         ret.append(": ");
      }
      
      if (type_ == FAIL) {
         ret.append("Command Failed! ");
      }
      
      if (data != null) {
         for(int i=0; i<data.length; i++) {
            ret.append(data[i]);
            ret.append(" ");
         }
      }
      
      return ret.toString();
   } // toString
} // Result
