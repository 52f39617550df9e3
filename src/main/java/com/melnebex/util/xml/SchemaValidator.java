package com.melnebex.util.xml;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *  Validates a given message against a given schema.
 */
public class SchemaValidator
{
  /**
   *  Logger.
   */
  private ILogger logger = LoggerManager.getLogger(
    schemaValidatorClass == null ? (schemaValidatorClass = 
    loadClass("com.melnebex.util.xml.SchemaValidator")) :
    schemaValidatorClass);

   /**
   *  XMLReader
   */
  private XMLReader reader;

  /**
   *  Validator
   */
  private Validator validator;

  /**
   *  Exceptions.
   */
  private List<String> exceptions = new ArrayList<String>();

  /**
   * Indicates if undefined attributes should be ignored.
   */
  private boolean ignoreUndefinedAttributes;

   /**
   * Attribute string, undefined attributes ignored;
   */
  public static final String ATTRIBUTE_IGNORE_UNDEFINED_ATTRIBUTES = 
    "ignoreUndefinedAttributes";

  /**
   *  Error message for unknown attributes.
   */
  public static final String ERROR_UNDEFINED_ATTRIBUTE = "cvc-complex-type.3.2.2";

  /**
   * Creates a new object of class <code>SchemaValidator</code>.
   *
   * @param aSource the source of the relevant schema.
   *
   * @param aReaderClassName the name of the class to use as the XMLReader,
   *  e.g. "org.apache.xerces.parsers.SAXParser".
   */
  public SchemaValidator(Source aSource, String aReaderClassName)
    throws SAXException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("<init>(" + aSource + ", " + aReaderClassName + ") called");
    }
    // This one reader is wrapped by every validate call.
    reader = XMLReaderFactory.createXMLReader(aReaderClassName);  
    // Do not resolve external entities in validated messages
    try
    {
      // External entities in validated messages are not resolved. A reader that rejects these
      // features is only logged at debug level, and validation proceeds with its defaults.
      reader.setFeature(
        "http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature(
        "http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (SAXException e)
    {
      logger.debug("XML reader does not support disabling external entities.",
        e);
    }
    // An invalid schema makes the constructor throw SAXException from here.
    createValidator(aSource);
  }

  /**
   * Creates a new, internal <code>Validator</code> based on the supplied
   * schema file.
   *
   * @param aSource the supplied schema.
   */  
  private void createValidator(Source aSource)
    throws SAXException
  {
    SchemaFactory factory = SchemaFactory.newInstance(
      XMLConstants.W3C_XML_SCHEMA_NS_URI);
        
    Schema schema = factory.newSchema(aSource);
    validator = schema.newValidator();
    // Errors go to this handler, which collects messages into the exceptions list instead of
    // throwing. validate reports them afterwards.
    ValidationHandler vh = new ValidationHandler();
    validator.setErrorHandler(vh);
  }

  /**
   * Wrapper method to validate an input source XML document to the previously
   * supplied schema. The schema is supplied to the class in the constructor.
   *
   * @param aInputSource the XML document to validate, as an
   *  <code>InputSource</code>.
   */
  public void validate(InputSource aInputSource)
    throws Exception
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("validate(" + aInputSource + ") called");
    }
    // Each call gets a new source but the same reader. The list and Validator are shared, so calls
    // must not overlap.
    Source source = new SAXSource(reader, aInputSource);

    // Clear any unwanted errors, warnings from last validation request
    exceptions.clear();

    // Execute validation
    validator.validate(source);

    // No exceptions or error messages should be thrown
    if (exceptions.size() != 0)
    {
      // All collected messages are joined into one text. Callers find specific codes by searching
      // it.
      throw new Exception("Error validating message: " + exceptions);
    }
  }

  /**
   *  Sets any desired attributes.
   *  ignoreUndefinedAttributes - uses boolean described by <code>String</code>.
   */
  public void setAttributes(Map attrs)
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("setAttributes(" + attrs + ") called");
    }
    // A null or non-String value fails this test, which leaves the flag unchanged.
    if (attrs.get(ATTRIBUTE_IGNORE_UNDEFINED_ATTRIBUTES) instanceof String)
    {
      String value = (String)
        attrs.get(ATTRIBUTE_IGNORE_UNDEFINED_ATTRIBUTES);
      if (value != null)
      {
        // Boolean.valueOf gives true only for "true" in any case: "TRUE" gives true, "yes" gives
        // false. The flag stays set for all later validate calls.
        ignoreUndefinedAttributes = Boolean.valueOf(value).booleanValue();
      }
    }
  }
  
  /**
   *  Workaround to not having ".class", pre 1.5.
   */
  static Class schemaValidatorClass;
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
 
  /**
   * Inner class to handle validation errors.
   */ 
  private class ValidationHandler extends DefaultHandler
  {
    public void fatalError(SAXParseException e)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Validation error.", e);
      }
      exceptions.add(e.getMessage());
    }
    /**
     * Warnings are only logged and never fail validation.
     */
    public void warning(SAXParseException e)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Validation warning.", e);
      }
    }
    public void error(SAXParseException e)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Validation error.", e);
      }
      // The undefined-attribute error is recognised by its code appearing in the message text.
      boolean undefinedAttribute =
        e.getMessage().indexOf(ERROR_UNDEFINED_ATTRIBUTE) != -1;
      // An error is dropped only when ignoring is on and the error is an undefined attribute. All
      // others are kept.
      if (!ignoreUndefinedAttributes || !undefinedAttribute)
      {
        exceptions.add(e.getMessage());
      }
    }
  }
}
