package com.melnebex.fix;

import com.melnebex.fix.configuration.ConfigurationFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.ParseException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Provides a representation of a unique connection point to another party in
 * the FIX network.
 */
public class ConnectionPoint
    implements IConnectionPoint, Externalizable {

  private String applicationID;
  /**
   * Separates application ID, external party and our party in the file string. StringTokenizer
   * merges runs of "~", so no field may contain "~" or be empty without changing the token count.
   */
  private static final String FILE_STRING_DELIMITER = "~";

  private IParty externalParty;
  private IParty ourParty;
  private static ILogger logger;

  /**
   * Serial version ID
   */
  private final static long serialVersionUID = -6139576279115931808L;
  static Class connectionPointClass;

  static {
    // The logger must exist before any constructor runs, because initialize logs when a party is
    // null.
    LoggerManager.getInstance();
    logger = LoggerManager.getLogger(connectionPointClass == null
                                     ? (connectionPointClass = loadClass("com.melnebex.fix.ConnectionPoint"))
                                     : connectionPointClass);
  }

  /**
   * Default constructor.
   * Necessary in order to support deserialization since Externalizable is used.
   */
  public ConnectionPoint() {}

  /**
   * Constructor.
   *
   * @param externalParty Identifies the external party end of the connection
   *   point, an empty party is used if null.
   * @param ourParty Represents our party, an empty party is used if null.
   * @param applicationID identifies the local application for this connection point,
   *   our application ID is used if null.
   */
  public ConnectionPoint(IParty externalParty, IParty ourParty, String applicationID) {
    initialize(externalParty, ourParty, applicationID);
  }
  /**
   * Constructor, assumes that the connection point is one of our FIX
   * applications.
   *
   * @param externalParty Identifies the external party end of the connection
   *   point, an empty party is used if null.
   * @param ourParty Represents our party, an empty party is used if null.
   */
  public ConnectionPoint(IParty externalParty, IParty ourParty) {
    this(externalParty, ourParty, null);
  }

  /**
   * External party comes from "compid", "subid" and "locationid", and our party from the "our..."
   * keys. A missing "id" falls back to our own application ID.
   */
  public ConnectionPoint(Properties props) {
    this(new Party(props.getProperty(Party.COMP_ID),
                   props.getProperty(Party.SUB_ID),
                   props.getProperty(Party.LOCATION_ID)),
         new Party(props.getProperty(IConnectionPoint.OUR_COMP_ID),
                   props.getProperty(IConnectionPoint.OUR_SUB_ID),
                   props.getProperty(IConnectionPoint.OUR_LOCATION_ID)),
         props.getProperty("id"));
  }

  /**
   * After this, neither party is null: a null party is replaced by an empty Party and a warning is
   * logged.
   */
  private void initialize(IParty externalParty, IParty ourParty, String applicationID) {
    this.externalParty = externalParty;
    this.ourParty = ourParty;

    if (externalParty == null) {
      logger.warn("initialize: External party is null");
      this.externalParty = new Party(null, null, null);
    }
    if (ourParty == null) {
      logger.warn("initialize: Our party is null");
      this.ourParty = new Party(null, null, null);
    }
    if (applicationID != null) {
      this.applicationID = applicationID;
    }
    else {
      this.applicationID = ConfigurationFactory.getInstance().getAppID();
    }
  }
  /**
   * Returns the IParty object representing the external party (non-us) of the connection
   * point.
   *
   * @return the IParty object representing the external party (non-us) of the connection
   * point.
   */
  public IParty getExternalParty() {
    return externalParty;
  }


  /**
   * Returns the IParty object representing our party (us) of the connection
   * point.
   *
   * @return the IParty object representing our party (us) of the connection
   * point.
   */
  public IParty getOurParty() {
    return ourParty;
  }

  public String getApplicationID() {
    return applicationID;
  }

  /**
   * Two points are equal only if application ID and both parties all match. A point with any null
   * field equals only itself.
   */
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    else if (object == null || !(object instanceof ConnectionPoint)) {
      return false;
    }

    ConnectionPoint other = (ConnectionPoint)object;
    if (this.externalParty == null ||
        this.ourParty == null ||
        applicationID == null) {
      return false;
    }

    return this.externalParty.equals(other.externalParty) &&
        this.ourParty.equals(other.ourParty) &&
        applicationID.equals(other.applicationID);
  }

  /**
   * Stays consistent with equals by hashing the same three fields. For example, hashes 1, 2 and 3
   * give 1 + 31*2 + 17*3 = 114. The int sum may wrap on overflow.
   */
  public int hashCode() {
    return (externalParty == null ? 0 : externalParty.hashCode()) +
           31 * (ourParty == null ? 0 : ourParty.hashCode()) +
           17 * (applicationID == null ? 0 : applicationID.hashCode());
  }

  /**
   * Expects "appID~externalParty~ourParty", for example "APP~ext~our". Null or empty input returns
   * null. Any other token count throws ParseException with offset 0.
   */
  public static IConnectionPoint parseFileString(String connectionPointString)
      throws ParseException {
    ConnectionPoint retVal = null;
    if (connectionPointString != null && connectionPointString.length() > 0) {
      StringTokenizer tok = new StringTokenizer(connectionPointString,
                                                FILE_STRING_DELIMITER);
      int count = tok.countTokens();
      if (count == 3) {
        String applicationID = tok.nextToken();
        String externalParty = tok.nextToken();
        String ourParty = tok.nextToken();

        IParty extParty = Party.parseFileString(externalParty);
        IParty ourPrty = Party.parseFileString(ourParty);
        retVal = new ConnectionPoint(extParty, ourPrty, applicationID);
      }
      else {
        throw new ParseException("ConnectionPoint.parseFileString: Invalid connection point string "
                                 + connectionPointString, 0);
      }
    }
    return retVal;
  }

  /**
   * Reverse of parseFileString. The application ID must come first so the string parses back to an
   * equal point.
   */
  public String toFileString() {
    return applicationID + FILE_STRING_DELIMITER
        + externalParty.toFileString()
        + FILE_STRING_DELIMITER + ourParty.toFileString();
  }

  public String toString() {
    return applicationID+ ": " + externalParty + " " + ourParty;
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    // A null application ID is written as "", so it reads back as "" rather than null. The write
    // order must match readExternal.
    out.writeUTF(applicationID == null ? "" : applicationID);
    out.writeObject(externalParty);
    out.writeObject(ourParty);
  }

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    // Reads fields in the same order writeExternal writes them.
    applicationID = in.readUTF();
    externalParty = (IParty)in.readObject();
    ourParty = (IParty)in.readObject();
  }
  /**
   * Static helper method used to load a class by name.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
