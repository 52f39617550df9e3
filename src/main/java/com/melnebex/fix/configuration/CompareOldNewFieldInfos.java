/*
 * Builds two field-definition sets, one from the constructor taking a String (given null) and one
 * from the no-argument constructor, then reports their differences as error log lines. Each entry
 * of the no-argument set is looked up by tag in the other set and compared on name, data type, the
 * encoded, header and standard flags, and encoded length tag. A few name and tag lookups are then
 * logged, and every field name from the no-argument set is resolved by name in the other set. All
 * the work runs inside the constructor, which main simply invokes.
 */
package com.melnebex.fix.configuration;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Utility class that compares the field information loaded by the two FieldInfos
 * constructors and logs every difference it finds.
 */
public class CompareOldNewFieldInfos {

  /** The logger object. */
  private ILogger logger = LoggerManager.getLogger(CompareOldNewFieldInfos.class);
  
  /**
   * Constructor. Runs the comparison.
   */
  public CompareOldNewFieldInfos() throws Exception {

    if (logger.isDebugEnabled()) {
      logger.debug("<init>() called");
    }

    // The cast selects the constructor that takes a String.
    FieldInfos oldFieldInfos = new FieldInfos((String) null);
    FieldInfos newFieldInfos = new FieldInfos();

    // Only tags present in the no-argument set are visited, so tags found only in the other set
    // are never reported.
    Enumeration e = newFieldInfos.elements();
    while (e.hasMoreElements()) {
      FieldInfo fi = (FieldInfo) e.nextElement();
      String tag = fi.getTag();
      FieldInfo oldFieldInfo = oldFieldInfos.getFieldInfo(tag);
      // A missing tag skips the remaining checks, which would otherwise dereference null.
      if (oldFieldInfo == null) {
        logger.error("No new field info for tag " + tag);
        continue;
      }
      if (!fi.getName().equals(oldFieldInfo.getName())) {
        logger.error("Different names for tag " + tag);
        String oldName = fi.getName();
        String newName = oldFieldInfo.getName();
        logger.error(oldName + " new is " + newName);
      }

      if (fi.getDataType() != oldFieldInfo.getDataType()) {
        logger.error("Different data types for tag " + tag);
        logger.error(fi.getDataType() + " new is " + oldFieldInfo.getDataType());
      }

      if (fi.isEncoded() != oldFieldInfo.isEncoded()) {
        logger.error("Different isEncoded for tag " + tag);
      }

      if (fi.isHeader() != oldFieldInfo.isHeader()) {
        logger.error("Different isHeader for tag " + tag);
      }

      if (fi.isStandard() != oldFieldInfo.isStandard()) {
        logger.error("Different isStandard for tag " + tag);
      }

      // Compare encoded length tags.
      String encLen = fi.getEncodedLengthTag();
      String oldEncLen = oldFieldInfo.getEncodedLengthTag();
      // Exactly one side is null; the continue keeps the equals check below from logging the same
      // mismatch twice.
      if ((encLen == null && oldEncLen != null) || 
          (encLen != null && oldEncLen == null)) {
        logger.error("Different encoded length tags for tag " + tag);
        continue;
      }
      // Both sides are non-null here, so the texts are compared.
      if (encLen != null && !encLen.equals(oldEncLen)) {
        logger.error("Different encoded length tags for tag " + tag);
      }
    }

    FieldInfo fi = oldFieldInfos.getFieldInfoByName("IOIShares");
    logger.info("IOIShares alias lookup - " + fi.getName());

    fi = oldFieldInfos.getFieldInfoByName("IOIQty");
    logger.info("IOIQty alias lookup - " + fi.getName());

    fi = oldFieldInfos.getFieldInfo(226);
    logger.info("Repurchase term - " + fi.getDescription());

    // Every name is looked up by name in the String-constructed set, and unmatched names are
    // logged.
    Iterator it = newFieldInfos.getFieldNames();
    while (it.hasNext()) {
      String name = (String) it.next();
      if (oldFieldInfos.getFieldInfoByName(name) == null) {
        logger.error("New field infos has no field for old field name: " + name);
      }
    }
  }

  /**
   * Exceptions from either constructor propagate out of main.
   */
  public static void main(String[] args) throws Exception {

    new CompareOldNewFieldInfos();
  }
}
