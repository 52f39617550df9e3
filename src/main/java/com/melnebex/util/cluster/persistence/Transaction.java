/*
 * A transaction is a type code plus a payload, and this class defines its byte format and stream
 * framing. toBytes lays out a 4-byte type followed by the serialized data, and fromBytes reverses
 * it. writeObject and readObject add a 4-byte length prefix, so several transactions can follow
 * one another on one stream. typeToString maps the built-in type codes to readable names for
 * toString.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.misc.IOHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Transaction that can be processed by a ITransactionObject instance.
 *
 */
public class Transaction implements Serializable {
    
    /**
     * Transaction type.
     */
    public int    type_;

    /**
     * Transaction data.
     */
    public Object data_;
    
    /**
     * The no-argument form leaves type_ at 0 and data_ null, and fromBytes fills both afterwards.
     */
    public Transaction() {}
    

    public Transaction(int type) {
        this.type_ = type;
    }


    public Transaction(int type, Object data) {
        this.type_ = type;
        this.data_ = data;
    }


    /** 
     * write object to byte array.
     */
    public byte[] toBytes() throws IOException {
        // The payload is serialized first so its length is known before the result array is sized;
        // for example, a 120-byte payload gives a 124-byte array.
        byte[] dataBuf = IOHelper.writeObject(data_);
        byte[] rval    = new byte[dataBuf.length + 4];

        // Bytes 0 to 3 hold the type as produced by IOHelper.writeInt, and the payload starts at
        // offset 4, which fromBytes relies on.
        System.arraycopy(IOHelper.writeInt(type_), 0, rval, 0, 4); 
        System.arraycopy(dataBuf, 0, rval, 4, dataBuf.length);
        
        return rval;
    }

    /**
     * construction from bytes
     */
    public static Transaction fromBytes(byte[] buf) 
        throws IOException, 
        	   ClassNotFoundException {
    	
        Transaction trans = new Transaction();
        // Reads back the layout that toBytes wrote: the type at offset 0 and the payload from
        // offset 4 onward.
        trans.type_ = IOHelper.readInt(buf, 0);
        trans.data_ = IOHelper.readObject(buf, 4);
        return trans;
    }


    /**
     * write object to stream
     */
    public void writeObject(OutputStream outStream) 
        throws IOException {
        
        byte[] buf = toBytes();
        // The length prefix counts only the toBytes buffer, not the prefix itself, so a 124-byte
        // buffer goes out as 4 + 124 bytes.
        IOHelper.writeInt(buf.length, outStream);
        outStream.write(buf);
        // Flushing pushes the whole frame out at once instead of leaving it in a buffered stream.
        outStream.flush();
    }


    /**
     * read object from stream
     */
    public final static Transaction readObject(InputStream inStream) 
        throws IOException, 
        	   ClassNotFoundException {

        // nothing available to read
        if (inStream.available() == 0)
            return null;

        // Read length of transaction first 
        int readLength = IOHelper.readInt(inStream);

        // Reads exactly the prefixed number of bytes and decodes them. Null is returned earlier
        // when available() reports nothing, and callers must treat that as no transaction yet
        // rather than as end of stream.
        return Transaction.fromBytes(IOHelper.read(inStream, readLength));
    }
    

    /**
     * Allow easy conversion of type code from built in Distributed objects.
     */
    public final static String typeToString(int type) {

        // Codes not listed fall through to the default and come back as their decimal digits; for
        // example, 3002 gives "3002".
        switch (type) {
            case 43777 : return "IFIFOQueue.CLEA";
            case 43778 : return "IFIFOQueue.GET";
            case 43779 : return "IFIFOQueue.PUT";
            case 43780 : return "IFIFOQueue.PEEK";
            case 43781 : return "IFIFOQueue.GET_SYNC_DATA";
            case 43782 : return "IFIFOQueue.PUT_SYNC_DATA";

            case 44033 : return "IArray.SET";
            case 44034 : return "IArray.ADD";
            case 44035 : return "IArray.ADD_INDEX";
            case 44036 : return "IArray.REMOVE";
            case 44037 : return "IArray.ADD_ALL";
            case 44038 : return "IArray.ADD_ALL_INDEX";
            case 44039 : return "IArray.CLEAR";
            case 44040 : return "IArray.TRIM_TO_SIZE";
            case 44041 : return "IArray.ENSURE_CAPACITY";
            case 44048 : return "IArray.SIZE";
            case 44049 : return "IArray.IS_EMPTY";
            case 44050 : return "IArray.CONTAINS";
            case 44051 : return "IArray.INDEX_OF";
            case 44052 : return "IArray.LAST_INDEX_OF";
            case 44054 : return "IArray.TO_ARRAY";
            case 44055 : return "IArray.TO_ARRAY_OBJECT";
            case 44056 : return "IArray.GET";

            case 44289 : return "IHashtable.PUT";
            case 44290 : return "IHashtable.REMOVE";
            case 44291 : return "IHashtable.PUT_ALL";
            case 44292 : return "IHashtable.CLEAR";
            case 44293 : return "IHashtable.SIZE";
            case 44294 : return "IHashtable.IS_EMPTY";
            case 44295 : return "IHashtable.KEYS";
            case 44296 : return "IHashtable.ELEMENTS";
            case 44297 : return "IHashtable.CONTAINS";
            case 44304 : return "IHashtable.CONTAINS_VALUE";
            case 44305 : return "IHashtable.CONTAINS_KEY";
            case 44306 : return "IHashtable.GET";
            case 44308 : return "IHashtable.KEY_SET";
            case 44309 : return "IHashtable.ENTRY_SET";
            case 44310 : return "IHashtable.GET_SYNC_DATA";

            case 44545 : return "IArray.SET_OBJECT";
            case 44546 : return "IArray.SET_STRING";
            case 44547 : return "IArray.REMOVE";
            case 44548 : return "IArray.CLEAR";
            case 44549 : return "IArray.GET_INDEX_ENTRIES";
            case 44550 : return "IArray.GET_ITEMS";
            case 44551 : return "IArray.SIZE";
            
            default    : return "" + type;
        }
    }


    public String toString() {
        // The type is shown by name wherever typeToString knows it.
        return "Transaction[type_=" + typeToString(type_) +
                          " data_=" + data_ + "]";
    }

}
