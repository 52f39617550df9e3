package com.melnebex.util.collection;

/**
 * Utility class to provide utility methods for TagStringPairs.
 */
public class TagStringPairsUtility {

  /**
   * Copy a field from a TagStringPairs to another.
   * 
   * @param tag
   *          the tag number to copy
   * @param source
   *          the source to copy from
   * @param target
   *          the target to set if source value is non-null
   */
  public static void copyField(final int tag, final ITagStringPairs source, ITagStringPairs target) {
    // Does nothing when either side is null or the source has no value for tag, so an existing
    // target value is never cleared.
    if (source != null && target != null) {
      String sourceValue = source.getValue(tag);
      if (sourceValue != null) {
        target.setValue(tag, sourceValue);
      }
    }
  }

  /**
   * Copy an array of fields from a TagStringPairs to another.
   * 
   * @param tags
   *          array of tag numbers to copy
   * @param source
   *          the source to copy from
   * @param target
   *          the target to set if source value is non-null
   */
  public static void copyFields(final int[] tags, final ITagStringPairs source, ITagStringPairs target) {
    // A null or empty tags array copies nothing; each tag follows copyField's rules.
    if (tags != null) {
      for (int tag : tags) {
        copyField(tag, source, target);
      }
    }
  }

}
