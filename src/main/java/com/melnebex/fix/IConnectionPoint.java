package com.melnebex.fix;

import java.io.Serializable;

/**
 * This class represents a unique connection in the network.
 */
public interface IConnectionPoint
    extends Serializable {

  public final static String ATTRIBUTE_KEY = "ConnectionPoint";
  /**
   * Id we want the other end to use for us
   */
  public final static String OUR_COMP_ID = "ourcompid";
  /**
   * Read with OUR_COMP_ID by ConnectionPoint(Properties) to build our own party.
   */
  public final static String OUR_SUB_ID = "oursubid";
  public final static String OUR_LOCATION_ID = "ourlocationid";

  /**
   * Returns the IParty object representing the external party (non-us) of the connection
   * point.
   *
   * @return the IParty object representing the external party (non-us) of the connection
   * point.
   */
  public IParty getExternalParty();

  /**
   * Returns the IParty object representing our party (us) of the connection
   * point.
   *
   * @return the IParty object representing our party (us) of the connection
   * point.
   */
  public IParty getOurParty();

  public String getApplicationID();

  /**
   * Format is "appID~externalParty~ourParty", as parsed by ConnectionPoint.parseFileString.
   */
  public String toFileString();
}
