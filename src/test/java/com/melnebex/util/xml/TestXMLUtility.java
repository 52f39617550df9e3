/*
 * Exercises XMLUtility through JUnit 3 test methods, each parsing a literal XML byte array into a
 * DOM Document and checking what a helper builds from its root element. TestClass is the object
 * built or filled from nested Property entries, and classForName supplies its Class for the type
 * check. Within testExtractProperties the steps must run in order, since the later refid lookups
 * expect the "p1" set defined by the first parse to still be found.
 */
package com.melnebex.util.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Properties;

import junit.framework.TestCase;

import org.w3c.dom.Document;

/**
 * Test XMLUtility utility class
 */

public class TestXMLUtility extends TestCase {

  /**
   * Filled lazily on first use in testCreateObject and then reused.
   */
  static Class testClassType;

  /** Constructs a test case with the given name. */
  public TestXMLUtility( String aName ) {
      super( aName );
  }   

  protected void setUp() throws Exception {
    super.setUp();
  }
  
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * The class attribute names the type to build, and each Property under Properties is expected to
   * reach the new instance through setAttribute.
   */
  public void testCreateObject() throws Exception {
    byte[] test = 
      ( " <TestClass class=\"com.melnebex.util.xml.TestClass\">" +
      "   <Properties id=\"p1\">" +
      "     <Property name=\"pat\" value=\"1\" />" +
      "     <Property name=\"kim\" value=\"2\" />" +
      "     <Property name=\"lee\" value=\"3\" />" +
      "     <Property name=\"sam\" value=\"4\" />" +
      "   </Properties>" +
      " </TestClass>" )
      .getBytes();
    Document document = 
      XMLUtility.parse( new ByteArrayInputStream( test ), false, null );
    Object testClass = XMLUtility.createObject( document.getDocumentElement() );
    // The conditional loads the Class only once and stores it in testClassType as part of the
    // comparison.
    assertEquals( testClassType == null ? testClassType = classForName( "com.melnebex.util.xml.TestClass" ) : testClassType, testClass.getClass() );
    TestClass tc = (TestClass)testClass;
    assertEquals( "1", tc.getAttribute( "pat" ) );
    assertEquals( "2", tc.getAttribute( "kim" ) );
    assertEquals( "3", tc.getAttribute( "lee" ) );
    assertEquals( "4", tc.getAttribute( "sam" ) );
  }

  public void testExtractProperties() throws Exception { 
    byte[] test = 
      ( " <Properties id=\"p1\">" +
      "   <Property name=\"pat\" value=\"1\" />" +
      "   <Property name=\"kim\" value=\"2\" />" +
      "   <Property name=\"lee\" value=\"3\" />" +
      "   <Property name=\"sam\" value=\"4\" />" +
      " </Properties>" )
      .getBytes();
    Document document = 
      XMLUtility.parse( new ByteArrayInputStream( test ), false, null );
    Properties properties = XMLUtility.extractProperties( document.getDocumentElement() );
    assertEquals( "1", properties.getProperty( "pat" ) );
    assertEquals( "2", properties.getProperty( "kim" ) );
    assertEquals( "3", properties.getProperty( "lee" ) );
    assertEquals( "4", properties.getProperty( "sam" ) );

    // A second, separate parse holding only refid expects the same four values, so the id from the
    // first parse must stay known across parses.
    test = 
      " <Properties refid=\"p1\"/>" 
      .getBytes();
    document = 
      XMLUtility.parse( new ByteArrayInputStream( test ), false, null );
    properties = XMLUtility.extractProperties( document.getDocumentElement() );
    assertEquals( "1", properties.getProperty( "pat" ) );
    assertEquals( "2", properties.getProperty( "kim" ) );
    assertEquals( "3", properties.getProperty( "lee" ) );
    assertEquals( "4", properties.getProperty( "sam" ) );

    // The expected map is p1's four values, with lee overridden to 99 by the local entry and jo =
    // 0 added, five keys in all.
    test = 
      ( " <Properties id=\"p2\">" +
      "   <Properties refid=\"p1\"/>" +
      "   <Property name=\"lee\" value=\"99\" />" +
      "   <Property name=\"jo\" value=\"0\" />" +
      " </Properties>" )
      .getBytes();
    document = 
      XMLUtility.parse( new ByteArrayInputStream( test ), false, null );
    properties = XMLUtility.extractProperties( document.getDocumentElement() );
    assertEquals( "1", properties.getProperty( "pat" ) );
    assertEquals( "2", properties.getProperty( "kim" ) );
    assertEquals( "99", properties.getProperty( "lee" ) );
    assertEquals( "4", properties.getProperty( "sam" ) );
    assertEquals( "0", properties.getProperty( "jo" ) );

    // Attributes of an enclosing root element join the result: country becomes "oz". Yet lee stays
    // 99, so the nested Properties value takes precedence over the root's lee="14".
    test = 
      ( " <Family country=\"oz\" lee=\"14\">" +
      "   <Properties id=\"p2\">" +
      "     <Properties refid=\"p1\"/>" +
      "     <Property name=\"lee\" value=\"99\" />" +
      "     <Property name=\"jo\" value=\"0\" />" +
      "   </Properties>" +
      " </Family>" )
      .getBytes();
    document = 
      XMLUtility.parse( new ByteArrayInputStream( test ), false, null );
    properties = XMLUtility.extractProperties( document.getDocumentElement() );
    assertEquals( "1", properties.getProperty( "pat" ) );
    assertEquals( "2", properties.getProperty( "kim" ) );
    assertEquals( "99", properties.getProperty( "lee" ) );
    assertEquals( "4", properties.getProperty( "sam" ) );
    assertEquals( "0", properties.getProperty( "jo" ) );
    assertEquals( "oz", properties.getProperty( "country" ) );


    // When a Property has element text, the text "howdy doody" is expected instead of its value
    // attribute "1".
    test = 
      ( " <Properties id=\"p1\">" +
      "   <Property name=\"pat\" value=\"1\" >howdy doody</Property>" +
      "   <Property name=\"kim\" value=\"2\" />" +
      "   <Property name=\"lee\" value=\"3\" />" +
      "   <Property name=\"sam\" value=\"4\" />" +
      " </Properties>" )
      .getBytes();
    document = 
      XMLUtility.parse( new ByteArrayInputStream( test ), false, null );
    properties = XMLUtility.extractProperties( document.getDocumentElement() );
    assertEquals( "howdy doody", properties.getProperty( "pat" ) );
    assertEquals( "2", properties.getProperty( "kim" ) );
    assertEquals( "3", properties.getProperty( "lee" ) );
    assertEquals( "4", properties.getProperty( "sam" ) );

    // A Property with a name but no value attribute is expected to map to the empty string rather
    // than be absent.
    test = 
      ( " <Properties>" +
      "   <Property name=\"pat\" />" +
      " </Properties>" )
      .getBytes();
    document = 
      XMLUtility.parse( new ByteArrayInputStream( test ), false, null );
    properties = XMLUtility.extractProperties( document.getDocumentElement() );
    assertEquals( "", properties.getProperty( "pat" ) );
  } 

  /**
   * Only the first two output lines are checked: an XML declaration, then the root tag exactly as
   * written, with its attribute and quoting intact.
   */
  public void testSave() throws Exception {
    String s = 
      "<TestClass class=\"com.melnebex.util.xml.TestClass\">";
    String test = 
      s + "\n" +
      "   <!-- Test a multi line comment.\n" +
      "        More stuff\n" +
      "        -->\n" +
      "   <Properties id=\"p1\">\n" +
      "     <Property name=\"pat\" value=\"1\" />\n" +
      "     <Property name=\"kim\" value=\"2\" />\n" +
      "     <Property name=\"lee\" value=\"3\" />\n" +
      "     <Property name=\"sam\" value=\"4\" />\n" +
      "   </Properties>\n" +
      " </TestClass>\n" +
      "";
    Document document = 
      XMLUtility.parse( new ByteArrayInputStream( test.getBytes() ), false, null );
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    XMLUtility.save( document, baos );
    
    String result = baos.toString();
    System.out.println( result );
    LineNumberReader in = new LineNumberReader( new StringReader( baos.toString() ) );
    String line1 = in.readLine();
    assertTrue( line1.startsWith( "<?xml" ) );
    String line2 = in.readLine();
    assertEquals( s, line2 );
  }

  /**
   * Unlike testCreateObject, the instance already exists here, and only its attributes are filled
   * from the nested Properties.
   */
  public void testSetAttributesFromProperties() throws Exception {
    TestClass testClass = new TestClass();
    System.out.println( "Class " + testClass.getClass() );
    byte[] test =
      ( " <TestClass class=\"com.melnebex.util.xml.TestClass\">" +
      "   <Properties id=\"p1\">" +
      "     <Property name=\"pat\" value=\"1\" />" +
      "     <Property name=\"kim\" value=\"2\" />" +
      "     <Property name=\"lee\" value=\"3\" />" +
      "     <Property name=\"sam\" value=\"4\" />" +
      "   </Properties>" +
      " </TestClass>" )
      .getBytes();
    Document document =
      XMLUtility.parse( new ByteArrayInputStream( test ), false, null );
    XMLUtility.setAttributesFromProperties( testClass, document.getDocumentElement() );
    assertEquals( "1", testClass.getAttribute( "pat" ) );
    assertEquals( "2", testClass.getAttribute( "kim" ) );
    assertEquals( "3", testClass.getAttribute( "lee" ) );
    assertEquals( "4", testClass.getAttribute( "sam" ) );
  }

  /**
   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError so the call
   * can sit inside the assertEquals expression without a try block.
   */
  static Class classForName( String className ) {
    try {
      return Class.forName( className );
    }
    catch (ClassNotFoundException cnfx) {
      throw new NoClassDefFoundError( cnfx.getMessage() );
    }
  }
}
