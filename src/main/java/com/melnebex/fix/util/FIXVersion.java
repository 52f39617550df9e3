package com.melnebex.fix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Utility class to assist in the processing of version strings.
 * Assumes the delimiter is '.'.
 *
 *
 */

public class FIXVersion implements Comparable {


    // Constants
    public static final String FIX_VERSION_DELIMITER = ".";
    /**
     * Each constant is parsed like any other string, so "FIX.4.2" gives prefix "FIX", indices [4,
     * 2] and no extension.
     */
    public static final FIXVersion FIX_4_0 = new FIXVersion("FIX.4.0");
    public static final FIXVersion FIX_4_1 = new FIXVersion("FIX.4.1");
    public static final FIXVersion FIX_4_2 = new FIXVersion("FIX.4.2");
    public static final FIXVersion FIX_4_3 = new FIXVersion("FIX.4.3");
    public static final FIXVersion FIX_4_4 = new FIXVersion("FIX.4.4");
    

    // Fields
    private List prefixes;
    private List versionIndices = new ArrayList();
    private List extensions = new ArrayList();

    
    // Constructors

    public FIXVersion(String version) {
        prefixes = new ArrayList();
        init(version);
    }
    
    
    // Methods
    
    private boolean isValidIndex(String index) {
        try {
            // Any string Integer.parseInt accepts counts as an index, including "-1"; anything
            // else, such as "FIX" or "SP2", does not.
            Integer.parseInt(index);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
    
    /**
     *
     * Assumes that the given string represents a FIXVersion string of the format <PREFIX(W/DELIMS)>.<INDEX>.<INDEX..> or <INDEX>.<INDEX>..
     * Parses the string accordingly, placing PREFIX and EXTENSION (as defined above) into string objects in two separate list objects, available via getPrefix() and getExtension(), respectively.
     * Parses the <INDEX>.<INDEX>.<INDEX> portion, placing each INDEX from left to right into a Integer object in a list (use getVersionIndex(int index) to retrieve them).
     *
     */
    private void init(String versionString) {
        
        // Empty segments are dropped, so "FIX..4.2" parses the same as "FIX.4.2".
        StringTokenizer st = new StringTokenizer(versionString, FIX_VERSION_DELIMITER);
        String token = null;
        
        // extract the prefix(es)
        while (st.hasMoreTokens()) {
            token = st.nextToken();

            // Every token before the first number is a prefix; with no number at all the whole
            // string is prefix and the version is empty.
            if (isValidIndex(token)) {
                // this token is the first part of the version
                versionIndices.add(new Integer(Integer.parseInt(token)));
                break; // proceed to versions
            }
            else {
                prefixes.add(token);
            }
        }

        // extract the versions
        while (st.hasMoreTokens()) {
            token = st.nextToken();
            
            // After the first non-numeric token everything is extension, numeric or not, so
            // "FIX.4.2.SP.3" gives extensions [SP, 3].
            if (!isValidIndex(token)) {
                // this token is the first extension
                extensions.add(token);
                break; // proceed to extensions
            }
            else {
                versionIndices.add(new Integer(Integer.parseInt(token)));
            }
        }

        // extract the extensions
        while (st.hasMoreTokens()) {
            token = st.nextToken();
            extensions.add(token);
        }
    }

    public String getPrefix() {
        int len = prefixes.size();
        StringBuffer ret = new StringBuffer();
        for (int i = 0;i < len;i++) {
            ret.append(prefixes.get(i));
            if (i < len - 1) {
                ret.append(FIX_VERSION_DELIMITER);
            }
        }
        return ret.toString();
    }

    public String getPrefix(int index) {
        return (String)prefixes.get(index);
    }
    

    /**
     * Returns the internal list, so changes to it change this version.
     */
    public List getPrefixes() {
        return prefixes;
    }

    /**
     * Indices are rebuilt from integers, so "FIX.4.02" reports version "4.2".
     */
    public String getVersion() {
        int len = versionIndices.size();
        StringBuffer ret = new StringBuffer();
        for (int i = 0;i < len;i++) {
            ret.append(versionIndices.get(i));
            if (i < len - 1) {
                ret.append(FIX_VERSION_DELIMITER);
            }
        }
        return ret.toString();
    }

    public int getVersionIndex(int index) {
        return ((Integer)(versionIndices.get(index))).intValue();
    }

    public List getVersionIndices() {
        return versionIndices;
    }
    

    public String getExtension() {
        StringBuffer ret = new StringBuffer();
        int len = extensions.size();
        for (int i = 0;i < len;i++) {
            ret.append(extensions.get(i));
            if (i < len - 1) {
                ret.append(FIX_VERSION_DELIMITER);
            }
        }
        return ret.toString();
    }
    
    public String getExtension(int index) {
        return (String)extensions.get(index);
    }

    public List getExtensions() {
        return extensions;
    }
    

    public String toString() {
        StringBuffer ret = new StringBuffer();
        String prefix = getPrefix();
        // Delimiters are added only around non-empty parts, so a bare "4.2" prints without a
        // leading or trailing ".".
        if (prefix != null && prefix.length() != 0) {
            ret.append(prefix);
            ret.append(FIX_VERSION_DELIMITER);
        }
        ret.append(getVersion());
        String extension = getExtension();
        if (extension != null && extension.length() != 0) {
            ret.append(FIX_VERSION_DELIMITER);
            ret.append(extension);
        }
        return ret.toString();
    }
    
    public int compareTo(Object other) {
        // A non-FIXVersion argument throws ClassCastException from the cast.
        return FIXVersionComparator.compareFIXVersions(this, (FIXVersion)other);
    }
    
    public boolean equals(Object other) {
        if (!(other instanceof FIXVersion)) {
            return false;
        }
        // Equality follows the comparator, so two versions are equal whenever it returns 0.
        return compareTo(other) == 0;
    }

    public int hashCode() {
        // Equality is decided by the comparator, so all versions share one hash code to stay
        // consistent with equals.
        return 0;
    }
}
