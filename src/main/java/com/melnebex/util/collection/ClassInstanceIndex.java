package com.melnebex.util.collection;

/**
 * This class is the object that is actually used
 * to identify class instances. Because the storage map for
 * the registry is keyed on the ClassInstanceIndex the
 * equals method needs to be associated with this class rather
 * than the Class.
 */
class ClassInstanceIndex {
    // the type for the identifier
    private Class type;
    // the identifier for the instance
    private String id;
    
    /**
     * Base constructor
     * @param type the type for the identifier
     * @param id the id of the instance
     */
    public ClassInstanceIndex(Class type, String id) {
        this.type = type;
        this.id = id;
    }
    
    /**
     * Sum of the hash codes of the type and the id
     */
    public int hashCode() {
        // type and id must both be non-null, since hashCode and equals dereference them. Equal
        // pairs have equal parts, so equal keys always share a hash.
        return type.hashCode() + id.hashCode();
    }
    
    /**
     * The two entries are equal iff each of their components
     * are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if ((obj == null) || (!(obj instanceof ClassInstanceIndex))) {
            return false;
        }
        ClassInstanceIndex cii = (ClassInstanceIndex) obj;
        // Class equality is identity, so a subclass and its superclass registered under the same
        // id are different keys.
        return type.equals(cii.type) && id.equals(cii.id);
    }
}
