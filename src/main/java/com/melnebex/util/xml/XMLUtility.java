package com.melnebex.util.xml;

import com.melnebex.util.logger.ILogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Static helpers to parse and save DOM documents, and to build objects and
 * Properties from configuration elements. Uses the JDK's own XML parser and
 * transformer.
 */
public class XMLUtility {

  private XMLUtility() {
  }

  /**
   * Parses a stream into a DOM document.
   *
   * @param anInputStream the XML to parse.
   * @param aValidate true to validate against the document's DTD.
   * @param aLogger receives parser warnings and errors; may be null.
   * @return the parsed document.
   */
  public static Document parse( InputStream anInputStream, boolean aValidate, final ILogger aLogger )
    throws Exception {
    return parse( new InputSource( anInputStream ), aValidate, aLogger );
  }

  /**
   * Parses a source into a DOM document; a relative DTD reference resolves
   * against the source's system id.
   */
  private static Document parse( InputSource aSource, boolean aValidate, final ILogger aLogger )
    throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setValidating( aValidate );
    DocumentBuilder builder = factory.newDocumentBuilder();
    // Warnings and errors are logged and parsing goes on; a fatal error ends the parse.
    builder.setErrorHandler( new ErrorHandler() {
      public void warning( SAXParseException ex ) {
        if ( aLogger != null ) {
          aLogger.warn( "XMLUtility.parse: " + ex.getMessage() );
        }
      }
      public void error( SAXParseException ex ) {
        if ( aLogger != null ) {
          aLogger.error( "XMLUtility.parse: " + ex.getMessage() );
        }
      }
      public void fatalError( SAXParseException ex ) throws SAXException {
        throw ex;
      }
    } );
    return builder.parse( aSource );
  }

  /**
   * Parses a file into a DOM document.
   *
   * @param aFile the XML file to parse.
   * @param aValidate true to validate against the document's DTD.
   * @param aLogger receives parser warnings and errors; may be null.
   * @return the parsed document.
   */
  public static Document parse( File aFile, boolean aValidate, ILogger aLogger ) throws Exception {
    InputStream in = new FileInputStream( aFile );
    try {
      InputSource source = new InputSource( in );
      source.setSystemId( aFile.toURI().toString() );
      return parse( source, aValidate, aLogger );
    }
    finally {
      in.close();
    }
  }

  /**
   * Creates an instance of the class named in the element's <code>class</code>
   * attribute. A class with a public <code>(Properties)</code> constructor gets
   * the element's properties there. Otherwise the no-argument constructor is
   * used, <code>setAttributes(Node)</code> is called with the element when the
   * class has it, and then the properties are applied by
   * {@link #setAttributesFromProperties(Object, Element)}.
   * An element without a class attribute yields its extracted Properties.
   *
   * @param anElement the configuration element.
   * @return the new object.
   */
  public static Object createObject( Element anElement ) throws Exception {
    // Extracting first also registers any Properties blocks with an id.
    Properties properties = extractProperties( anElement );
    String className = anElement.getAttribute( "class" );
    if ( className.length() == 0 ) {
      return properties;
    }

    Class c = Class.forName( className );
    Constructor ctor = null;
    try {
      ctor = c.getConstructor( new Class[] { Properties.class } );
    }
    catch (NoSuchMethodException ex) {
      // No Properties constructor; the no-argument one is used below.
    }
    if ( ctor != null ) {
      try {
        return ctor.newInstance( new Object[] { properties } );
      }
      catch (InvocationTargetException ex) {
        throw unwrap( ex );
      }
    }

    Object obj = c.newInstance();
    Method method = findMethod( c, "setAttributes", new Class[] { Node.class } );
    if ( method != null ) {
      invoke( method, obj, new Object[] { anElement } );
    }
    setAttributesFromProperties( obj, anElement );
    return obj;
  }

  /**
   * Sets the element's properties on an existing object. Each property is
   * passed to <code>setAttribute(String, Object)</code>; an object without
   * that method but with <code>setAttributes(Hashtable)</code> gets all
   * properties at once.
   *
   * @param anObject the object to configure.
   * @param anElement the configuration element.
   */
  public static void setAttributesFromProperties( Object anObject, Element anElement ) throws Exception {
    Properties properties = extractProperties( anElement );
    Class c = anObject.getClass();
    Method method = findMethod( c, "setAttribute", new Class[] { String.class, Object.class } );
    if ( method != null ) {
      for ( Iterator it = properties.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry entry = (Map.Entry)it.next();
        invoke( method, anObject, new Object[] { entry.getKey(), entry.getValue() } );
      }
      return;
    }
    method = findMethod( c, "setAttributes", new Class[] { Hashtable.class } );
    if ( method != null ) {
      invoke( method, anObject, new Object[] { properties } );
    }
  }

  /**
   * Builds Properties from an element: its attributes first, then its
   * <code>&lt;Properties&gt;</code> and <code>&lt;Property name=.. value=..&gt;</code>
   * children in document order, so later entries override earlier ones.
   * A Property's text, when present, takes precedence over its value attribute.
   * A Properties element with <code>refid</code> pulls in the block registered
   * earlier under that id; one with <code>id</code> is registered under it.
   * The id and refid of a Properties element are not properties themselves.
   *
   * @param anElement the element to read.
   * @return the extracted properties.
   */
  public static Properties extractProperties( Element anElement ) throws Exception {
    boolean isPropertiesElement = PROPERTIES.equals( anElement.getTagName() );
    Properties properties = attributesToProperties( anElement.getAttributes() );

    if ( isPropertiesElement ) {
      properties.remove( ID );
      properties.remove( REFID );
      String refid = anElement.getAttribute( REFID );
      if ( refid.length() > 0 ) {
        Properties referenced = (Properties)propertiesById_.get( refid );
        if ( referenced == null ) {
          throw new Exception( "XMLUtility.extractProperties: Unknown Properties refid " + refid );
        }
        properties.putAll( referenced );
      }
    }

    NodeList children = anElement.getChildNodes();
    for ( int i = 0, n = children.getLength(); i < n; i++ ) {
      Node node = children.item( i );
      if ( !( node instanceof Element ) ) {
        continue;
      }
      Element child = (Element)node;
      String tag = child.getTagName();
      if ( PROPERTIES.equals( tag ) ) {
        properties.putAll( extractProperties( child ) );
      }
      else if ( PROPERTY.equals( tag ) ) {
        String value = child.getTextContent();
        if ( value.trim().length() == 0 ) {
          value = child.getAttribute( VALUE );
        }
        properties.setProperty( child.getAttribute( NAME ), value );
      }
    }

    if ( isPropertiesElement ) {
      String id = anElement.getAttribute( ID );
      if ( id.length() > 0 ) {
        Properties copy = new Properties();
        copy.putAll( properties );
        propertiesById_.put( id, copy );
      }
    }
    return properties;
  }

  /**
   * Turns attributes into Properties, one entry per attribute.
   *
   * @param anAttributes the attributes, e.g. from Element.getAttributes().
   * @return the attribute names and values.
   */
  public static Properties attributesToProperties( NamedNodeMap anAttributes ) {
    Properties properties = new Properties();
    if ( anAttributes != null ) {
      for ( int i = 0, n = anAttributes.getLength(); i < n; i++ ) {
        Node att = anAttributes.item( i );
        properties.setProperty( att.getNodeName(), att.getNodeValue() );
      }
    }
    return properties;
  }

  /**
   * Writes a node as XML: an <code>&lt;?xml</code> declaration on its own
   * line, then the node unchanged.
   *
   * @param aNode the document or element to write.
   * @param anOutputStream the destination; it is not closed.
   */
  public static void save( Node aNode, OutputStream anOutputStream ) throws Exception {
    // The JDK transformer puts no line break after its own declaration, so it is written here.
    anOutputStream.write( ( "<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>" +
      System.getProperty( "line.separator" ) ).getBytes( ENCODING ) );
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
    transformer.setOutputProperty( OutputKeys.ENCODING, ENCODING );
    // The transformer drops a document's DOCTYPE unless it is named again here.
    if ( aNode instanceof Document && ( (Document)aNode ).getDoctype() != null
      && ( (Document)aNode ).getDoctype().getSystemId() != null ) {
      transformer.setOutputProperty( OutputKeys.DOCTYPE_SYSTEM, ( (Document)aNode ).getDoctype().getSystemId() );
    }
    transformer.transform( new DOMSource( aNode ), new StreamResult( anOutputStream ) );
    anOutputStream.flush();
  }

  /**
   * Writes a node as XML to a file.
   *
   * @param aNode the document or element to write.
   * @param aFile the destination file.
   */
  public static void save( Node aNode, File aFile ) throws Exception {
    OutputStream out = new FileOutputStream( aFile );
    try {
      save( aNode, out );
    }
    finally {
      out.close();
    }
  }

  /**
   * Returns the public method, or null if the class has none.
   */
  private static Method findMethod( Class aClass, String aName, Class[] aParameterTypes ) {
    try {
      return aClass.getMethod( aName, aParameterTypes );
    }
    catch (NoSuchMethodException ex) {
      return null;
    }
  }

  /**
   * Invokes a method, rethrowing what the method itself threw.
   */
  private static Object invoke( Method aMethod, Object anObject, Object[] anArgs ) throws Exception {
    try {
      return aMethod.invoke( anObject, anArgs );
    }
    catch (InvocationTargetException ex) {
      throw unwrap( ex );
    }
  }

  private static Exception unwrap( InvocationTargetException anException ) {
    Throwable cause = anException.getTargetException();
    if ( cause instanceof Error ) {
      throw (Error)cause;
    }
    return (Exception)cause;
  }

  private static final String PROPERTIES = "Properties";
  private static final String PROPERTY = "Property";
  private static final String ID = "id";
  private static final String REFID = "refid";
  private static final String NAME = "name";
  private static final String VALUE = "value";
  private static final String ENCODING = "UTF-8";

  /**
   * Properties blocks by id, for later refid references.
   */
  private static Map propertiesById_ = new Hashtable();
}
