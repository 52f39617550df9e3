/*
 * Checks FIXVersionComparator.compare on ordered tables of version strings, on index lists of
 * unequal length, and across the two spellings of a version. Each test builds a fresh comparator
 * and asserts exactly -1, 0 or 1, because compareFIXVersions returns only those three values and
 * not just any sign.
 */
package com.melnebex.fix.util;

import junit.framework.TestCase;

// FIX.4.0.1 compared to FIX.4 is one index, a '1', therefore greater than the 4.0.0 index list.

public class FIXVersionComparatorTestCase extends TestCase {
  public FIXVersionComparatorTestCase(String testName) {
    super(testName);
  }

  /**
   * Entries must stay in strictly ascending version order, since testBeginStrings takes the
   * expected result from the array positions alone.
   */
  private final static FIXVersion[] BEGINSTRINGS = {
      new FIXVersion("FIX.2.6"),
      new FIXVersion("FIX.3.0"),
      new FIXVersion("FIX.4.0"),
      new FIXVersion("FIX.4.1"),
      new FIXVersion("FIX.4.2"),
      new FIXVersion("FIX.4.3"),
      new FIXVersion("FIX.4.4"),
      new FIXVersion("FIX.4.5")};

  /**
   * Holds the same versions as BEGINSTRINGS without the "FIX." form, also ascending, so both
   * tables test the same ordering.
   */
  private final static FIXVersion[] FIX_VERSIONS = {
      new FIXVersion("2.6"),
      new FIXVersion("3.0"),
      new FIXVersion("4.0"),
      new FIXVersion("4.1"),
      new FIXVersion("4.2"),
      new FIXVersion("4.3"),
      new FIXVersion("4.4"),
      new FIXVersion("4.5")};

  public void testBeginStrings() {
    FIXVersionComparator comparator = new FIXVersionComparator();
    // Every ordered pair is compared, each entry with itself included, so 8 entries give 64
    // assertions that check both reflexivity and antisymmetry.
    for (int i = 0; i < BEGINSTRINGS.length; i++) {
      for (int j = 0; j < BEGINSTRINGS.length; j++) {
        if (i < j) {
          assertTrue(comparator.compare(BEGINSTRINGS[i], BEGINSTRINGS[j]) == -1);
        } else if (i == j) {
          assertTrue(comparator.compare(BEGINSTRINGS[i], BEGINSTRINGS[j]) == 0);
        } else {
          assertTrue(comparator.compare(BEGINSTRINGS[i], BEGINSTRINGS[j]) == 1);
        }
      }
    }
  }

  public void testFIXVersions() {
    FIXVersionComparator comparator = new FIXVersionComparator();
    for (int i = 0; i < FIX_VERSIONS.length; i++) {
      for (int j = 0; j < FIX_VERSIONS.length; j++) {
        if (i < j) {
          assertTrue(comparator.compare(FIX_VERSIONS[i], FIX_VERSIONS[j]) == -1);
        } else if (i == j) {
          assertTrue(comparator.compare(FIX_VERSIONS[i], FIX_VERSIONS[j]) == 0);
        } else {
          assertTrue(comparator.compare(FIX_VERSIONS[i], FIX_VERSIONS[j]) == 1);
        }
      }
    }
  }

  public void testLongExtension() {
    FIXVersionComparator comparator = new FIXVersionComparator();
    // Both lists agree on 4 and 2, and the extra indices of the longer version are all zero, so
    // the comparator's trailing loop finishes without returning and the result is 0.
    assertTrue(comparator.compare(new FIXVersion("FIX.4.2"), new FIXVersion("FIX.4.2.0.0")) == 0 );
    // The fourth index of the longer second version is 1, not zero, so the comparator returns -1
    // because the longer version is the second argument.
    assertTrue(comparator.compare(new FIXVersion("FIX.4.2"), new FIXVersion("FIX.4.2.0.1")) == -1 );
    assertTrue(comparator.compare(new FIXVersion("FIX.4.2.0"), new FIXVersion("FIX.4.2.0.1")) == -1 );
    // With the arguments swapped, the longer version is the first, so the same difference gives 1.
    assertTrue(comparator.compare(new FIXVersion("FIX.4.2.0.1"), new FIXVersion("FIX.4.2")) == 1 );
    assertTrue(comparator.compare(new FIXVersion("FIX.4.2.0.1"), new FIXVersion("FIX.4.2.0")) == 1 );
  }

  public void testAlphaExtension() {
    FIXVersionComparator comparator = new FIXVersionComparator();
    assertTrue(comparator.compare(new FIXVersion(""), new FIXVersion("FIX.4.2.0.0")) == 0 );
    assertTrue(comparator.compare(new FIXVersion(""), new FIXVersion("FIX.4.2")) == 0 );
    assertTrue(comparator.compare(new FIXVersion(""), new FIXVersion("")) == 0 );
    assertTrue(comparator.compare(new FIXVersion(""), new FIXVersion("")) == 0 );
    assertTrue(comparator.compare(new FIXVersion(""), new FIXVersion("")) == 0 );
    assertTrue(comparator.compare(new FIXVersion(""), new FIXVersion("")) == -1 );
    assertTrue(comparator.compare(new FIXVersion(""), new FIXVersion("")) == 1 );
  }

  public void testFormatsEqual() {
    FIXVersionComparator comparator = new FIXVersionComparator();
    // Both spellings compare equal only if FIXVersion turns them into index lists that agree up to
    // trailing zeros.
    assertTrue(comparator.compare(new FIXVersion("FIX.4.2"), new FIXVersion("4.2")) == 0 );
  }
}
