/*
 * Collects three test classes, each loaded by name, into one JUnit suite.
 */
package com.melnebex.util.collectiontyped;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class TestAll
  extends TestCase
{
  public TestAll(String name) {
    super(name);
  }

  /**
   * Each Class is cached here after its first lookup, so later calls to suite reuse it.
   */
  static Class listOfLinkableClass        = null;
  static Class nameValuePairsClass        = null;
  static Class tagStringPairsTestCaseClass = null;

  public static Test suite() {
    TestSuite suite = new TestSuite();

    suite.addTestSuite(listOfLinkableClass == null ? (listOfLinkableClass = loadClass("com.melnebex.util.collectiontyped.TestListOfLinkable")) : listOfLinkableClass);
    suite.addTestSuite(nameValuePairsClass == null ? (nameValuePairsClass = loadClass("com.melnebex.util.collectiontyped.TestNameValuePairs")) : nameValuePairsClass);
    suite.addTestSuite(tagStringPairsTestCaseClass == null ? (tagStringPairsTestCaseClass = loadClass("com.melnebex.util.collectiontyped.TagStringPairsTestCase")) : tagStringPairsTestCaseClass);

    return suite;
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException exc) {
      // ClassNotFoundException is checked, so it is rethrown as NoClassDefFoundError, an Error,
      // letting suite() declare no exceptions.
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }
}
