package com.melnebex.fix;

import com.melnebex.util.dataactive.IHasAttributes;

import java.io.Serializable;
import java.util.Properties;

/**
 * Describes an external company using the FIX protocol.  An IParty consists of
 * a compID, subID, and a locationID.  This is used by Configuration and Message
 */
public interface IParty
    extends IHasAttributes, Serializable {

  String COMP_ID = "compid";
  String SUB_ID = "subid";
  String LOCATION_ID = "locationid";
  String KEY_PASSWORD = "keyPassword";
  String KEY_STORE = "keyStore";
  String KEY_STORE_PASSWORD = "keyStorePassword";
  String NEED_CLIENT_AUTH = "needClientAuth";
  String SIDE = "side";
  /**
   * Value of the SIDE key that marks the buy side.
   */
  String SIDE_VALUE_BUY = "buy";
  String START_TASK_CLASS = "startTask";
  String STOP_TASK_CLASS = "stopTask";
  String TRUST_STORE = "trustStore";
  String TRUST_STORE_PASSWORD = "trustStorePassword";
  /**
   * Returns a java.util.Properties object consisting of key-value pairs.  Can be used
   * to hold parameters specific to this Party object.  For example, a password
   * used to authenticate the Party.  The implementation may also make
   * provisions it self to use attributes set in ths way as long as they don't
   * conflict with get/setAttribute() calls made by external sources, in which
   * case getAttribute()/setAttribute should be prefered.  This method should be
   * used by Party configuration objects.
   */
  public Properties getProperties();

  public Properties getIDProperties();

  public boolean isDescendent(IParty party);
  /**
   * The result is embedded between "~" delimiters in a connection point file string, so it must
   * not contain "~" and must be readable by Party.parseFileString.
   */
  public String toFileString();
}
