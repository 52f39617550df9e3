/*
 * Maps data type names from a dictionary to integer type codes, and getDataType throws
 * UndefinedReferenceException for any name not registered in the constructor.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.UndefinedReferenceException;

import java.util.Hashtable;
import java.util.Map;

public class DataTypeMap {

  /**
   * Keys are matched case-sensitively by String.equals; Hashtable also rejects a null key, so
   * getDataType(null) throws NullPointerException.
   */
  private Map typeNames = new Hashtable();

  public DataTypeMap() {

    typeNames.put("char", new Integer(1));

    typeNames.put("data", new Integer(2));

    typeNames.put("date", new Integer(3));

    typeNames.put("float", new Integer(4));

    typeNames.put("int", new Integer(5));

    typeNames.put("time", new Integer(6));

    typeNames.put("Amt", new Integer(401));

    typeNames.put("Boolean", new Integer(201));

    typeNames.put("Country", new Integer(105));

    typeNames.put("Currency", new Integer(101));

    typeNames.put("day-of-month", new Integer(501));

    typeNames.put("Exchange", new Integer(102));

    typeNames.put("Length", new Integer(502));

    typeNames.put("LocalMktDate", new Integer(301));

    typeNames.put("month-year", new Integer(302));

    typeNames.put("MultipleValueString", new Integer(103));

    typeNames.put("NumInGroup", new Integer(503));

    typeNames.put("Percentage", new Integer(405));

    typeNames.put("Price", new Integer(402));

    typeNames.put("PriceOffset", new Integer(403));

    typeNames.put("Qty", new Integer(404));

    typeNames.put("SeqNum", new Integer(504));

    typeNames.put("String", new Integer(104));


    // UTCDate and UTCDateOnly share code 303, so a code cannot always be mapped back to a single
    // name.
    typeNames.put("UTCDate", new Integer(303));

    typeNames.put("UTCDateOnly", new Integer(303));

    typeNames.put("UTCTimestamp", new Integer(305));

    typeNames.put("UTCTimeOnly", new Integer(304));

  }

  /**
   * Example: "Price" returns 402, while "price" is not a key and throws
   * UndefinedReferenceException carrying the name.
   */
  public int getDataType(String name) throws UndefinedReferenceException {

    Integer value = (Integer) typeNames.get(name);

    if (value == null) {

      throw new UndefinedReferenceException(name, "Unknown data type.");

    }

    return value.intValue();

  }

}
