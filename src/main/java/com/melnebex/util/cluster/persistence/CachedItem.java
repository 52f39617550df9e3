package com.melnebex.util.cluster.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** This class is used inside of each entry in the CachedArray.
 */
public class CachedItem implements Serializable {
    public static final byte UNKNOWN_TYPE = 1;

    public static final byte STRING_TYPE = 2;

    public static final byte BYTE_ARRAY_TYPE = 3;

    protected int index_;

    protected byte type_;

    protected int version_;

    protected Object obj_;

    protected transient CachedItem next_;

    protected transient CachedItem prev_;

    private transient AccessList accessList_;

    /** When the pointers are unknown and this will be sorted in later
     */
    public CachedItem(AccessList accessList) {
        index_ = -1;
        accessList_ = accessList;
    }

    /** Contruct the object and put it into the list, to be sorted out
     */
    public CachedItem(Object obj,int index,AccessList accessList) {
        index_ = index;
        obj_ = obj;
        type_ = UNKNOWN_TYPE;
        accessList_ = accessList;
        accessList_.update(this);
        version_ = 0;
    }

    /** Contruct the object and put it into the list, to be sorted out
     */
    public CachedItem(String obj,int index,AccessList accessList) {
        index_ = index;
        obj_ = obj;
        type_ = STRING_TYPE;
        accessList_ = accessList;
        accessList_.update(this);
        version_ = 0;
    }

    /** Contruct the object and put it into the list, to be sorted out
     */
    public CachedItem(byte[] obj,int index,AccessList accessList) {
        index_ = index;
        obj_ = obj;
        type_ = BYTE_ARRAY_TYPE;
        accessList_ = accessList;
        accessList_.update(this);
        version_ = 0;
    }

    /** Contruct the object from its raw data and put it into the list, to be sorted out
     */
    public CachedItem(byte[] rawData,byte type,int index,int version,AccessList accessList) throws Exception {
        type_ = type;
        index_ = index;
        version_ = version;
        switch (type_) {
            case UNKNOWN_TYPE:
                ObjectInputStream objectStream = new ObjectInputStream(new ByteArrayInputStream(rawData));
                obj_ = objectStream.readObject();
                break;

            case STRING_TYPE:
                obj_ = new String(rawData);
                break;

            case BYTE_ARRAY_TYPE:
                obj_ = rawData;
                break;

            default:
                throw new IOException("Unknown CachedItem type " + type_);
        }
        accessList_ = accessList;
        accessList_.update(this);
    }

    /** Get any live object from the list
     */
    public Object get() {
    	// update the positions on the least resently used list
    	accessList_.update(this);
        return obj_;
    }

    /** Get the object as raw bytes, serialized according to its type
     */
    public byte[] getBytes() throws IOException {
        switch (type_) {
            case UNKNOWN_TYPE:
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(obj_);
                oos.flush();
                return baos.toByteArray();

            case STRING_TYPE:
                return ((String)obj_).getBytes();

            case BYTE_ARRAY_TYPE:
                return (byte[])obj_;

            default:
                throw new IOException("Unknown CachedItem type " + type_);
        }
    }

    /** Print out this entry
     */
    public String toString() {
        String rval = "CachedItem[ index=" + index_ + " prev=";
        if (prev_ != null) {
            rval += prev_.index_;
        }
        else {
            rval += "null";
        }
        rval += " next=";
        if (next_ != null) {
            rval += next_.index_;
        }
        else {
            rval += "null";
        }
        rval += " version=" + version_ + " obj="+obj_+"]";
        return rval;
    }
}
