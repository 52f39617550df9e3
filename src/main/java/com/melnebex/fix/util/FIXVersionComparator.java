package com.melnebex.fix.util;

import java.util.Comparator;
import java.util.List;

/**
 * Compare two FIXVersions.
 */
public class FIXVersionComparator implements Comparator {
  public int compare(Object o1, Object o2) {
    return compareFIXVersions((FIXVersion) o1, (FIXVersion) o2);
  }

  /**
   * Perform a comparison between two FIXVersions. If one of the FIXVersions has more indexes, the longer FIXVersion is
   * greater when any of its extra indexes is non-zero, otherwise (by the nature of "zero index extension/appending")
   * the two are "equal" (0).
   */
  static int compareFIXVersions(FIXVersion vi1, FIXVersion vi2) {
    // Determine which index list is shorter.
    List v1List = vi1.getVersionIndices();
    List v2List = vi2.getVersionIndices();
    int v1Size = v1List.size();
    int v2Size = v2List.size();
    int shorterNum;
    int longerNum;
    FIXVersion longerFV;
    if (v1Size < v2Size) {
      shorterNum = v1Size;
      longerNum = v2Size;
      longerFV = vi2;
    } else {
      shorterNum = v2Size;
      longerNum = v1Size;
      longerFV = vi1;
    }

    for (int i = 0; i < shorterNum; i++) {
      int vi1Value = vi1.getVersionIndex(i);
      int vi2Value = vi2.getVersionIndex(i);

      if (vi1Value == vi2Value) {
        continue;
      } else if (vi1Value < vi2Value) {
        return -1;
      } else {
        return 1;
      }
    }
    // Okay, so we made it to the end of the shorter index list. Is the longer index list extended with zeroes?
    for (int i = shorterNum; i < longerNum; i++) {
      if (longerFV.getVersionIndex(i) == 0) {
        continue;
      } else {
        // Done. More indexes to longer FIXVersion, and not "zero indexes" after it.
        return (longerFV == vi1) ? 1 : -1;
      }
    }
    // Equal - extended with zeros. :-)
    return 0;
  }

  public boolean equals(Object other) {
    return super.equals(other);
  }
}
