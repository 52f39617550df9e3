package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IFieldGroupInfo;

import java.util.Comparator;

/**
 * This class should be used to compare objects of type IFieldGroupInfo.
 *
 */
public class FieldGroupInfoComparator implements Comparator {

    /**
     * Compares two IFieldGroupInfos by their name attributes.
     *
     * @param thing1 The first IFieldGroupInfo to compare.
     * @param thing2 The second IFieldGroupInfo to compare.
     *
     * @return An int describing how the parameters compare to one another.
     */
    public int compare(Object thing1, Object thing2) {
        IFieldGroupInfo tag1;
        String name1;

        // A null or non-IFieldGroupInfo first argument sorts after the other. The failed cast or
        // the getName call is caught here.
        try {
            tag1 = (IFieldGroupInfo) thing1;
            name1 = tag1.getName();
        } catch (Exception ex) {
            // thing1 wasn't a IFieldGroupInfo
            return 1;
        }

        IFieldGroupInfo tag2;
        String name2;

        // A null or non-IFieldGroupInfo second argument sorts before the first.
        try {
            tag2 = (IFieldGroupInfo) thing2;
            name2 = tag2.getName();
        } catch (Exception ex) {
            // thing2 wasn't a IFieldGroupInfo
            return -1;
        }

        // Case-sensitive string order, so "body" sorts after "Header". Both names must be
        // non-null.
        return name1.compareTo(name2);
    }
}
