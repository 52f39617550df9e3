/*
 * Reflection target for the tests: setAttribute prints each call and records the name and value in
 * a Hashtable, which getAttribute reads back.
 */
package com.melnebex.util.xml;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * Test class used by test XMLUtility.set/getAttribute
 */
class TestClass {

  public TestClass() {
  }

  public Object getAttribute( String aName ) {
    return atts.get( aName );
  }

  public void setAttributes( Node aNode ) {
    System.out.println("TestClass.setAttributes( Node ) called");
  }
  
  public void setAttribute( String aName, Object aValue ) {
    System.out.println("TestClass.setAttribute( name, value ) called " + aName + " " + aValue );
    atts.put( aName, aValue );
  }

  private Hashtable atts = new Hashtable();
}
