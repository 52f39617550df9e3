package com.melnebex.util.text.table;

import java.io.Serializable;

/**
 * This is a single row in a table (see Table.java). Each row consist of a type and a list of data.
 * <p/>
 * The type identifies some attribute of the row that relates to the entire data set. For example the identifier
 * might be an ACK on the row indicating success or failure or else a special label might be used to identify the
 * row as the data id or header of the table.
 * <p/>
 * Its the data list that will contain the actual information for of a row.
 */
public class Row implements Serializable
{
    /** Serial version id */
    private static final long serialVersionUID = 3529942910514426752L;

    /** The acknowledge row type */
    public static final byte ACK = 6;
    /** The not-acknowledged row type */
    public static final byte NACK = 21;
    /** The header row type */
    public static final byte HEADER = 1;

    /** The data in the row */
    public String data[] = new String[0];
    /** The type of row */
    public byte type_;

    /**
     * Empty constructor
     */
    public Row() {}

    /**
     * Constructor
     *
     * @param data The data for the row
     * @param ack  Toggles if this row has an ACK or NAK type
     */
    public Row(String data[], boolean ack)
    {
        // A boolean can only give ACK or NACK. HEADER rows come from the byte constructor or from
        // setting the type afterwards.
        this.type_ = ack ? ACK : NACK;

        // A null array becomes an empty one, so other code can read data.length without a null
        // check. A non-null array is kept as given, not copied.
        if(data == null)
            this.data = new String[0];
        else
            this.data = data;
    }

    /**
     * Constructor
     *
     * @param data  The data for the row
     * @param type_ The row type (ACK, NACK or HEADER)
     */
    public Row(String data[], byte type_)
    {
        // ACK and NACK fall through to the HEADER branch and are stored the same way. Any other
        // byte throws, so a row never holds an unknown type.
        switch(type_)
        {
            case ACK : ;
            case NACK : ;
            case HEADER :
                this.type_ = type_;
                break;
            default : throw new RuntimeException("Invalid row type " + type_);
        }

        if(data == null)
            this.data = new String[0];
        else
            this.data = data;
    }

    /**
     * Constructor (puts data into a single field)
     *
     * @param data The data for the row
     * @param ack  Toggles if this row has an ACK or NAK type
     */
    public Row(String data, boolean ack)
    {
        // Always exactly one field, even when the string is null.
        this.type_ = ack ? ACK : NACK;
        this.data = new String[1];
        this.data[0] = data;
    }

    /**
     * Convert the row into a string
     *
     * @return The text representation of the row
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        // Each field is followed by one space, and NACK rows end with FAILED. For example,
        // {"a","b"} with NACK gives "a b FAILED".
        for(int i = 0; i < data.length; i++)
        {
            buffer.append(data[i]);
            buffer.append(" ");
        }

        if(type_ == NACK)
            buffer.append("FAILED");

        return buffer.toString();
    }

    /**
     * Check for equality
     *
     * @param obj The object to compare to
     * @return true if the objects are equal
     */
    public boolean equals(Object obj)
    {
        if(obj != null && obj instanceof Row)
        {
            Row row = (Row) obj;

            // Type is compared first, then field count, then each field in order, so field order
            // matters.
            if(type_ != row.type_)
                return false;

            if(data.length != row.data.length)
                return false;

            for(int i = 0; i < data.length; i++)
            {
                if(data[i] == null ? row.data[i] != null : !data[i].equals(row.data[i]))
                    return false;
            }

            return true;
        }
        else
        {
            return false;
        }
    }
}
