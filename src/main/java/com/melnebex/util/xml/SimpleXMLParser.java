/*
 * Walks a byte array of tags and text from left to right. It keeps every open tag on a stack and
 * reports each element start, each text run and each element end to the subclass's three abstract
 * callbacks. A subclass builds its output in those callbacks and stores it with setParseResult,
 * which parse then returns. parse must run first, because it calls init, and getNextTag and
 * getNextValue both read and advance the shared offset_.
 */
package com.melnebex.util.xml;

import java.util.Stack;

import org.xml.sax.SAXException;

/**
 * Simple pattern based parser. <b>Very</b> primitive, not intended for general use,
 * and intentionally finicky to help ensure that it is only used in very constrained
 * cases. Doesn't understand namespaces, xlinks, nothing!
 */
public abstract class SimpleXMLParser {

  /**
   * Resets all cursor state so one instance can parse several messages in turn.
   */
  protected void init() {
    stack_ = new Stack();
    offset_ = 0;
    isFirstTag_ = true;
    parseResult_ = null;
    message_ = null;
  }

  protected void setParseResult( Object aParseResult ) {
    parseResult_ = aParseResult;
  }

  protected byte[] getMessage() {
    return message_;
  }

  /**
   * Tags and values alternate: after each opening tag a value is read up to the next '<'. So an
   * opening tag with no later '<' fails, and nothing after the last closing tag is read as text.
   */
  public Object parse( byte[] aMessage ) throws SAXException {
    init();
    message_ = aMessage;
    while ( offset_ < message_.length ) { 
      String tag = null;
      try {
        getNextTag();
        tag = new String( message_, tagOffset_, tagLength_ );
        // The root tag must begin at byte 0, so a message with leading whitespace is rejected.
        if ( isFirstTag_ && tagOffset_ != 0 ) {
          throw new SAXException( "Root element not found where expected" );
        }
      }
      catch (Exception ex) {
        throw new SAXException( "Tag expected" );
      }
      
      if (!isOpeningTag( tag ) ) {
        if ( stack_.isEmpty() ) {
          throw new SAXException( "Unmatched closing tag: " + tag );
        }
        String openingTag = (String)stack_.pop();
        String closingTag = stripClosingTag( tag );

        // Names compare on the whole text between the brackets; for "<Item>" and "</Item>" both
        // sides strip to "Item".
        if ( !stripOpeningTag( openingTag ).equals( closingTag ) ) {
          throw new SAXException( "Unmatched tags. opening: " + openingTag + " closing: " + tag );
        }

        endElement( closingTag );
        continue;
      }

      // The root gets a null parent; every later start passes the enclosing element's name, taken
      // from the stack top.
      if ( isFirstTag_ ) {
        Object atts = null;
        isFirstTag_ = false;
        startElement( stripOpeningTag( tag ), null );
      }
      else {
        String parentTag = (String)stack_.peek();
        startElement( stripOpeningTag( tag ), stripOpeningTag( parentTag ) );
      }
      stack_.push( tag );

      try {
        getNextValue();
        if ( valueLength_ != 0 ) characters( message_, valueOffset_, valueLength_ );
      }
      catch (SAXException sx) {
        throw sx;
      }
      catch (Exception ex) {
        throw new SAXException( "Value expected" );
      }
    }

    if ( !stack_.isEmpty() ) {
      throw new SAXException( "Unclosed tag: " + stack_.peek() );
    }

    return parseResult_; 
  }

  protected abstract void startElement( String aClassName, String aParentClassName ) throws SAXException; 

  protected abstract void characters( byte[] aMessage, int anOffset, int aLength ) throws SAXException;

  protected abstract void endElement( String aName ) throws SAXException;

  /**
   * Any tag without "</" counts as opening, including a form such as "<a/>".
   */
  protected static boolean isOpeningTag( String aTag ) {
    return aTag.indexOf("</") == -1;
  }

  protected static String stripOpeningTag( String aTag ) {
    return aTag.substring(1, aTag.length()-1);
  }

  protected static String stripClosingTag( String aTag ) {
    return aTag.substring(2, aTag.length()-1);
  }

  /**
   * Finds the first '<' at or after offset_ and the first '>' after it. For "<a>" at byte 0 this
   * gives tagOffset_ 0 and tagLength_ 3, and moves offset_ to 3.
   */
  protected void getNextTag() throws Exception {
    byte[] message = message_;
    int length = message.length;
    int openingOffset = -1;
    int closingOffset = -1;

    for ( int i = offset_; i < length; i++ ) {
      byte b = message[i];
      if (openingOffset == -1) {
        if (b == '<') {
          openingOffset = i;
        }
      }
    }

    if (openingOffset == -1) throw new Exception( "Start of tag not found" );

    for ( int i = openingOffset + 1; i < length; i++ ) {
      byte b = message[i];
      if (closingOffset == -1) {
        if (b == '>') {
          closingOffset = i;
          break;
        }
      }
    }

    if (closingOffset == -1) throw new Exception( "End of tag not found" );

    tagOffset_ = openingOffset;
    tagLength_ = closingOffset - openingOffset + 1;
    offset_ = closingOffset + 1;
  }

  protected void getNextValue() throws Exception {
    byte[] message = message_;
    int length = message.length;
    int openingOffset = -1;

    for ( int i = offset_; i < length; i++ ) {
      byte b = message[i];
      if (openingOffset == -1) {
        if (b == '<') {
          openingOffset = i;
        }
      }
    }

    if (openingOffset == -1) throw new Exception( "Value not found" );

    valueOffset_ = offset_;
    valueLength_ = openingOffset - offset_;
    // Backs up one byte before '<' so the next getNextTag scan still lands on it; with an empty
    // value that byte is the '>' just read.
    offset_ = openingOffset - 1;
  }

  protected Stack stack_;
  protected int offset_;
  protected boolean isFirstTag_;
  protected int tagOffset_;
  protected int tagLength_;
  protected int valueOffset_;
  protected int valueLength_;
  protected byte[] message_;
  protected Object parseResult_;
}
