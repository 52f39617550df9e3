/*
 * Exercises SchemaValidator against a small inline schema by feeding it FIXML-style messages as
 * byte streams and checking how each one is accepted or rejected. A fresh validator is built in
 * setUp before every test, so the ignore flag switched on in one test never carries into another.
 * Negative tests pass only when validate throws an Exception whose message contains a given schema
 * error code; SchemaValidator produces that message by joining the parser's error texts. Garbled
 * and null input are expected to surface as SAXParseException and NullPointerException instead.
 */
package com.melnebex.util.xml;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import junit.framework.TestCase;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 *  Verifies functionality of SchemaValidator.
 */
public class SchemaValidatorTestCase extends TestCase
{
  /**
   * Passed to XMLReaderFactory.createXMLReader by the validator's constructor, so this parser
   * class must be on the test classpath or setUp fails with a SAXException.
   */
  private static final String XML_READER_CLASS_NAME =
    "org.apache.xerces.parsers.SAXParser";

  /**
   * Same text as SchemaValidator.ERROR_UNDEFINED_ATTRIBUTE, which error() looks for when deciding
   * whether to drop an error; the schema error codes here are searched for as substrings of the
   * parser's messages.
   */
  private static final String ERROR_UNDEFINED_ATTRIBUTE = "cvc-complex-type.3.2.2";
  /**
   * Reported when a required attribute is absent, as Side is in testMissingAttribute.
   */
  private static final String ERROR_MISSING_ATTRIBUTE = "cvc-complex-type.4";
  /**
   * Reported when a different element arrives where the sequence expects another;
   * testMissingElement leaves out Instrmt, so OrdQty shows up where Instrmt belongs.
   */
  private static final String ERROR_INVALID_CONTENT_WRONG_ELEMENT =
    "cvc-complex-type.2.4.a";
  /**
   * Reported when content follows a complete sequence; testExtraElement adds ExtraElt after
   * OrdQty.
   */
  private static final String ERROR_INVALID_CONTENT_NO_ELEMENT_EXPECTED =
    "cvc-complex-type.2.4.d";

  /**
   *  Logger.
   */
  private ILogger logger = LoggerManager.getLogger(
    schemaValidatorTestCaseClass == null ? (schemaValidatorTestCaseClass = 
    loadClass("com.melnebex.util.xml.SchemaValidatorTestCase")) :
    schemaValidatorTestCaseClass);

  /**
   *  SchemaValidator.
   */
  private SchemaValidator validator;


  /**
   * The target namespace matches the messages' default namespace, and elementFormDefault is
   * qualified, so their unprefixed elements are matched; with unqualified attributes, names like
   * ID carry no namespace. FIXML holds one Order, whose children must be Hdr, Instrmt and OrdQty
   * in that order.
   */
  private final String schema = "<?xml version='1.0' encoding='us-ascii'?>"
    + "<xs:schema targetNamespace='http://www.fixprotocol.org/FIXML-4-4' "
    + "xmlns:xs='http://www.w3.org/2001/XMLSchema' "
    + "xmlns='http://www.fixprotocol.org/FIXML-4-4' "
    + "elementFormDefault='qualified' attributeFormDefault='unqualified'>"
    + "  <xs:element name='Hdr'>"
    + "    <xs:complexType>"
    + "      <xs:attribute name='SID' type='xs:string' use='required'/>"
    + "      <xs:attribute name='TID' type='xs:string' use='required'/>"
    + "      <xs:attribute name='SSub' type='xs:string' use='optional'/>"
    + "      <xs:attribute name='TSub' type='xs:string' use='optional'/>"
    + "      <xs:attribute name='Snt' type='xs:string' use='optional'/>"
    + "    </xs:complexType>"
    + "  </xs:element>"
    + "  <xs:element name='OrdQty'>"
    + "    <xs:complexType>"
    + "      <xs:attribute name='Qty' type='xs:string' use='required'/>"
    + "    </xs:complexType>"
    + "  </xs:element>"
    + "  <xs:element name='Instrmt'>"
    + "    <xs:complexType>"
    + "      <xs:attribute name='Sym' type='xs:string' use='required'/>"
    + "    </xs:complexType>"
    + "  </xs:element>"
    + "  <xs:element name='Order'>"
    + "    <xs:complexType>"
    + "      <xs:sequence>"
    + "        <xs:element ref='Hdr'/>"
    + "        <xs:element ref='Instrmt'/>"
    + "        <xs:element ref='OrdQty'/>"
    + "      </xs:sequence>"
    + "      <xs:attribute name='ID' type='xs:string' use='required'/>"
    + "      <xs:attribute name='Side' type='xs:string' use='required'/>"
    + "      <xs:attribute name='TxnTm' type='xs:string' use='required'/>"
    + "      <xs:attribute name='Typ' type='xs:string' use='required'/>"
    + "      <xs:attribute name='Px' type='xs:string' use='optional'/>"
    + "    </xs:complexType>"
    + "  </xs:element>"
    + "  <xs:element name='FIXML'>"
    + "    <xs:complexType>"
    + "      <xs:sequence>"
    + "        <xs:element ref='Order'/>"
    + "      </xs:sequence>"
    + "    </xs:complexType>"
    + "  </xs:element>"
    + "</xs:schema>";

  /** Tests whether a valid message is validated as such. */
  private String testOK = 
    "<?xml version=\"1.0\" encoding=\"us-ascii\"?><FIXML "
    + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
    + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
    + "xmlns=\"http://www.fixprotocol.org/FIXML-4-4\">"
    + "<Order ID=\"1\" Side=\"1\" TxnTm=\"0001-01-01T00:00:00.0000000-05:00\" "
    + "Typ=\"2\" Px=\"2.65\"><Hdr SID=\"A\" TID=\"B\"/><Instrmt Sym=\"IBM\"/>"
    + "<OrdQty Qty=\"20\"/></Order></FIXML>"; 

  /** Tests whether a message with a missing attribute is invalidated. */
  private String testMissingAttribute =
    "<?xml version=\"1.0\" encoding=\"us-ascii\"?><FIXML "
    + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
    + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
    + "xmlns=\"http://www.fixprotocol.org/FIXML-4-4\">"
    + "<Order ID=\"1\" TxnTm=\"0001-01-01T00:00:00.0000000-05:00\" "
    + "Typ=\"2\" Px=\"2.65\"><Hdr SID=\"A\" TID=\"B\"/><Instrmt Sym=\"IBM\"/>"
    + "<OrdQty Qty=\"20\"/></Order></FIXML>"; 

  /** Tests whether a message with an extra attribute is invalidated. */
  private String testExtraAttribute =
    "<?xml version=\"1.0\" encoding=\"us-ascii\"?><FIXML "
    + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
    + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
    + "xmlns=\"http://www.fixprotocol.org/FIXML-4-4\">"
    + "<Order ID=\"1\" ExtraField=\"test\" Side=\"1\" "
    + "TxnTm=\"0001-01-01T00:00:00.0000000-05:00\" "
    + "Typ=\"2\" Px=\"2.65\"><Hdr SID=\"A\" TID=\"B\"/><Instrmt Sym=\"IBM\"/>"
    + "<OrdQty Qty=\"20\"/></Order></FIXML>"; 

  
  /** Tests whether a message with a missing element is invalidated. */
  private String testMissingElement = 
    "<?xml version=\"1.0\" encoding=\"us-ascii\"?><FIXML "
    + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
    + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
    + "xmlns=\"http://www.fixprotocol.org/FIXML-4-4\">"
    + "<Order ID=\"1\" Side=\"1\" TxnTm=\"0001-01-01T00:00:00.0000000-05:00\" "
    + "Typ=\"2\" Px=\"2.65\"><Hdr SID=\"A\" TID=\"B\"/>"
    + "<OrdQty Qty=\"20\"/></Order></FIXML>"; 

  /** Tests whether a message with an extra element is invalidated. */
  private String testExtraElement =     
    "<?xml version=\"1.0\" encoding=\"us-ascii\"?><FIXML "
    + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
    + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
    + "xmlns=\"http://www.fixprotocol.org/FIXML-4-4\">"
    + "<Order ID=\"1\" Side=\"1\" TxnTm=\"0001-01-01T00:00:00.0000000-05:00\" "
    + "Typ=\"2\" Px=\"2.65\"><Hdr SID=\"A\" TID=\"B\"/><Instrmt Sym=\"IBM\"/>"
    + "<OrdQty Qty=\"20\"/><ExtraElt Qty=\"20\"/></Order></FIXML>"; 

  /** Tests whether a garbled message throws an exception. */
  private String testGarbled =  
    "<?xml version=\"1.0\" encoding=\"us-ascii\"?><Order "
    + "ID=\"1\" Side=\"1\" TxnTm=\"0001-01-01T00:00:00.0000000-05:00\" "
    + "Typ=\"2\" Px=\"2.65\"><FIXML xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
    + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
    + "xmlns=\"http://www.fixprotocol.org/FIXML-4-4\">"
    + "<Hdr SID=\"A\" TID=\"B\"/><Instrmt Sym=\"IBM\"/>"
    + "<OrdQty Qty=\"20\"/></Order></FIXML>"; 

  /**
   * Constructor.
   *
   * @param aName the name of the test case.
   */
  public SchemaValidatorTestCase(String aName)
  {
    // Make the framework do its job.
    super(aName);
  }

  /**
   * Set up routine exercised before each test is run.  Values used in the
   * test are instantiated or read.
   *
   * @throws Exception any exception thrown bubbles up to the framework.
   */
  public void setUp()
    throws Exception
  {
    // Create a stream for the input XML schema.
    byte[] ba = schema.getBytes("US-ASCII");
    // The stream is consumed once, when the constructor compiles the schema; the validator keeps
    // the compiled schema and does not reread it.
    ByteArrayInputStream bais = new ByteArrayInputStream(ba);

    // The ctor fails if the schema is invalid.
    validator = new SchemaValidator(new StreamSource(bais), 
      XML_READER_CLASS_NAME);
  }

  /** Tests whether a valid message is validated as such. */
  public void testOK() throws Exception
  {
    try
    {
      // getBytes uses the platform default charset; every message is plain ASCII, so any
      // ASCII-compatible default gives the bytes the declaration promises.
      ByteArrayInputStream bais = new ByteArrayInputStream(testOK.getBytes());
      validator.validate(new InputSource(bais));
    }
    catch (Exception e)
    {
      logger.error("Error in testOk.", e);
      // Any exception from a message that should be valid fails the test.
      assertTrue(false);
    }
  }
  
  /** Tests whether a message with a missing attribute is invalidated. */
  public void testMissingAttribute() throws Exception
  {
    try
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(
        testMissingAttribute.getBytes());
      validator.validate(new InputSource(bais));
      // Reached only if validate did not throw; the assertion failure is an Error, not an
      // Exception, so the catch below does not swallow it.
      assertTrue(false);
    }
    catch (Exception e)
    {
      logger.debug("Error in testMissingAttribute.", e);
      // The message omits the required Side attribute of Order, so the collected error text must
      // carry the missing-attribute code.
      assertTrue(e.getMessage().indexOf(ERROR_MISSING_ATTRIBUTE) != -1);
    }
  }

  /** Tests whether a message with an extra attribute is invalidated. */
  public void testExtraAttribute() throws Exception
  {
    try
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(
        testExtraAttribute.getBytes());
      validator.validate(new InputSource(bais));
      assertTrue(false);
    }
    catch (Exception e)
    {
      logger.debug("Error in testExtraAttribute.", e);
      // ExtraField is not declared on Order, and the ignore flag is false by default, so error()
      // keeps this error and validate throws.
      assertTrue(e.getMessage().indexOf(ERROR_UNDEFINED_ATTRIBUTE) != -1);
    }
  }

  /** Tests whether a message with an extra attribute is ignored. */
  public void testIgnoreUndefinedAttribute() throws Exception
  {
    // The value must be a String, since setAttributes ignores any other type; Boolean.valueOf
    // turns "true" (any case) into true and every other string into false.
    Map attrs = new HashMap();
    attrs.put(SchemaValidator.ATTRIBUTE_IGNORE_UNDEFINED_ATTRIBUTES, "true");
    validator.setAttributes(attrs);

    try
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(
        testExtraAttribute.getBytes());
      // Same message as testExtraAttribute, but with the flag set error() drops the
      // undefined-attribute error, no other error remains, and validate returns normally.
      validator.validate(new InputSource(bais));
    }
    catch (Exception e)
    {
      logger.error("Error in testIgnoreUndefinedAttribute.", e);
      assertTrue(false);
    }
  }

  /** Tests whether a message with a missing element is invalidated. */
  public void testMissingElement()
  {
    try
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(
        testMissingElement.getBytes());
      validator.validate(new InputSource(bais));
      // Fails the test if validation passed; as an Error it is not caught below.
      assertTrue(false);
    }
    catch (Exception e)
    {
      logger.debug("Error in testMissingElement.", e);
      // The sequence check fails at OrdQty, the first element out of place.
      assertTrue(e.getMessage().indexOf(
        ERROR_INVALID_CONTENT_WRONG_ELEMENT) != -1);
    }
  }

  /** Tests whether a message with an extra element is invalidated. */
  public void testExtraElement()
  {
    try
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(
        testExtraElement.getBytes());
      validator.validate(new InputSource(bais));
      assertTrue(false);
    }
    catch (Exception e)
    {
      logger.debug("Error in testExtraElement.", e);
      // The sequence is already complete when ExtraElt arrives, giving the no-element-expected
      // code instead of the wrong-element one.
      assertTrue(e.getMessage().indexOf(
        ERROR_INVALID_CONTENT_NO_ELEMENT_EXPECTED) != -1);
    }
  }

  /** Tests whether a garbled message throws an exception. */
  public void testGarbled()
  {
    try
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(
        testGarbled.getBytes());
      // Order opens before FIXML but closes first, so the document is not well-formed and the
      // parser stops with a SAXParseException, which this test expects to come out of validate as
      // is.
      validator.validate(new InputSource(bais));
      assertTrue(false);
    }
    catch (SAXParseException spe)
    {
      logger.debug("Error in testGarbled.", spe);
    }
    catch (Exception e)
    {
      logger.debug("Error in testGarbled.", e);
      // Any other Exception, including the wrapped "Error validating message" one, means the
      // garbled input was not reported as a parse failure.
      assertTrue(false);
    }
  }

  /** Tests whether a null message throws an exception. */
  public void testNull()
  {
    try
    {
      // A null InputSource is wrapped in a SAXSource as is; the test expects a
      // NullPointerException and treats any other Exception as a failure.
      validator.validate(null);
      assertTrue(false);
    }
    catch (NullPointerException npe)
    {
      logger.debug("Error in testNull.", npe);
    }
    catch (Exception e)
    {
      logger.debug("Error in testNull.", e);
      assertTrue(false);
    }
  }

  /**
   *  Workaround to not having ".class", pre 1.5.
   */
  static Class schemaValidatorTestCaseClass;
  /**
   * Resolves a class by name and turns ClassNotFoundException into the unchecked
   * NoClassDefFoundError, so the logger field initializer can call it without a throws clause.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
