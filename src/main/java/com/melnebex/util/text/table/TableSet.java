package com.melnebex.util.text.table;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * This represents a set of tables that can be converted into a string. The following is a skeleton of the structure of
 * a table.
 * <p/>
 * <SOH><HeaderID><ETX><HEADER1><ETX><HEADER2><ETX><HEADER3><ETX>...
 * <ROWIDENTIFIER1><ETX><COLUMN1><ETX><COLUMN2><ETX><COLUMN3><ETX>...
 * <ROWIDENTIFIER2><ETX><COLUMN1><ETX><COLUMN2><ETX>...
 * <SOH><HeaderID><ETX><HEADER1><ETX><HEADER2><ETX>...
 * ...
 * <p/>
 * The special characters are as follows.
 * <p/>
 * <SOH> - Start of Heading (01H) => Special Character used at the beginning of a line. There are 3
 * types of rows (see Row.java for details.
 * <ETX> - End of Text (03H)                        => Used to separate the columns in the row from each other. It is
 * not allowed in the contents of the table.
 */
public class TableSet implements Serializable
{
    /** Serial version id */
    private static final long serialVersionUID = 3528442910514426752L;

    /** The tables */
    Table tables_[];
    /** The current table pointer */
    Table currentTable_ = new Table();

    /** Start of heading */
    public static final char SOH = (char) 0x01;
    /** Acknowledge */
    public static final char ACK = (char) 0x06;
    /** Not acknowledged */
    public static final char NACK = (char) 0x15;
    /** End of text */
    public static final char ETX = (char) 0x03;

    /**
     * Constructor
     */
    public TableSet()
    {
        // A set always starts with one empty table, so size() is never below 1. The first header
        // fills this table instead of adding a new one.
        tables_ = new Table[1];
        tables_[0] = currentTable_;
    }

    /**
     * Number of tables in set
     *
     * @return The size
     */
    public int size()
    {
        return tables_.length;
    }

    /**
     * Get a table from the set
     *
     * @param index The table index to get
     * @return The table
     */
    public Table get(int index)
    {
        return tables_[index];
    }

    /**
     * Get a table from the set
     *
     * @param tableId A table value for looking up from the set
     * @return The table
     */
    public Table getTable(String tableId)
    {
        // Tables are matched on id(), the first header field, and the first match is returned.
        for(int i = 0; i < tables_.length; i++)
            if(tableId.equals(tables_[i].id()))
                return tables_[i];

            return null;
    }

    /**
     * Convert the set into a human readable string
     *
     * @return The readable string
     */
    public String toString()
    {
        StringBuffer build = new StringBuffer();

        for(int i = 0; i < tables_.length; i++)
        {
            build.append(tables_[i].toString());
            build.append(Table.END_OF_LINE);
        }

        return build.toString();
    }

    /**
     * Converts the table structure to a single string that can then be broken up at a different place
     * and merged back into a table set. Format for a single row is as follows (where ID is a one byte
     * identifier for the row for example: SOH, ACK, NAK:
     * <ID><DATA1><ETX><DATA2><ETX>...
     *
     * @return The compact string
     */
    public String encode()
    {
        StringBuffer build = new StringBuffer();

        for(int i = 0; i < tables_.length; i++)
        {
            Row rows[] = tables_[i].getRows();

            for(int j = 0; j < rows.length; j++)
            {
                // Row type bytes double as markers: HEADER is 1 (SOH), ACK is 6 and NACK is 21
                // (0x15). No field may contain these or ETX.
                build.append((char) rows[j].type_);

                for(int k = 0; k < rows[j].data.length; k++)
                {
                    build.append(rows[j].data[k]);
                    // Every field, the last included, ends with ETX. For example, a header
                    // {"id","x"} encodes as SOH id ETX x ETX.
                    build.append(ETX);
                }
            }
        }

        return build.toString();
    }

    /**
     * Decodes a string produced by encode() back into a table set
     *
     * @param buffer The encoded string
     * @return The decoded table set
     */
    public static TableSet decode(String buffer)
    {
        // The outer loop only reacts to marker bytes. decodeRow reads the field bytes, and the
        // loop passes over them here.
        byte bytes[] = buffer.getBytes(Charset.forName("UTF-8"));
        TableSet set = new TableSet();

        for(int i = 0; i < bytes.length; i++)
        {
            switch(bytes[i])
            {
                case TableSet.SOH : ;
                case TableSet.ACK : ;
                case TableSet.NACK :
                    // Going through add(Row) means each decoded header opens a new table, which
                    // rebuilds the table boundaries from encode().
                    set.add(decodeRow(bytes, i));
                    break;
                default : ;
            }
        }

        return set;
    }

    /**
     * Decodes a single table row
     *
     * @param bytes The row in byte form
     * @param index The start location
     * @return The decoded row
     */
    protected static Row decodeRow(byte bytes[], int index)
    {
        ArrayList data = new ArrayList();
        StringBuffer buffer = null;
        byte header = -1;

        for(int i = index; i < bytes.length; i++)
        {
            switch(bytes[i])
            {
                case TableSet.SOH : ;
                case TableSet.ACK : ;
                case TableSet.NACK :
                    // The starting marker is read while no field has been collected. The next
                    // marker after a field ends the row.
                    if(data.size() != 0)
                    {
                        i = bytes.length;
                        break;
                    }

                    header = bytes[i];
                    buffer = new StringBuffer();
                    break;
                case TableSet.ETX :
                    data.add(buffer);
                    buffer = new StringBuffer();
                    break;
                // Each byte becomes one char here, and the field is turned back into text below.
                default : buffer.append((char) (bytes[i] & 0xFF));
            }
        }

        String row[] = new String[data.size()];

        for(int i = 0; i < row.length; i++)
            row[i] = new String(data.get(i).toString().getBytes(Charset.forName("ISO-8859-1")), Charset.forName("UTF-8"));

        // The marker byte becomes the row type, and the byte constructor accepts only HEADER, ACK
        // or NACK.
        return new Row(row, header);
    }

    /**
     * Adds a new row to the table
     *
     * @param id     The id for the row
     * @param ok     True if the ok setting
     * @param column The column
     */
    public void add(String id, boolean ok, String column)
    {
        String data[] = new String[2];
        data[0] = id;
        data[1] = column;

        add(new Row(data, ok));
    }

    /**
     * Adds a new row to the current table
     *
     * @param id                   The id of the row
     * @param ok                   True if the row is OK
     * @param additionalColumnData The additional column data to add
     */
    public void add(String id, boolean ok, String additionalColumnData[])
    {
        String data[] = new String[additionalColumnData.length + 1];

        // The given columns move one place right so the id can sit in column 0.
        System.arraycopy(additionalColumnData, 0, data, 1, additionalColumnData.length);

        data[0] = id;

        add(new Row(data, ok));
    }

    /**
     * Adds a new row to the current table
     *
     * @param id The id for the row
     * @param ok True if the row is OK
     */
    public void add(String id, boolean ok)
    {
        add(new Row(id, ok));
    }

    /**
     * Adds a new row to the table
     *
     * @param row The row to add
     */
    public void add(Row row)
    {
        // A header opens a new table only when the current one already has rows. Any other row
        // joins the current table.
        if(row.type_ == Row.HEADER && !currentTable_.isEmpty())
        {
            currentTable_ = new Table();

            Table tables[] = new Table[tables_.length + 1];

            System.arraycopy(tables_, 0, tables, 0, tables_.length);

            tables[tables_.length] = currentTable_;

            tables_ = tables;
        }

        currentTable_.add(row);
    }

    /**
     * Add table set to table set
     *
     * @param toCopy Set to copy to this table
     */
    public void add(TableSet toCopy)
    {
        if(toCopy == null)
            return;

        // Rows are read from each table's current array before adding. So a set added to itself
        // copies each row once, even though tables_ grows during the loop.
        final int size = toCopy.tables_.length;

        for(int i = 0; i < size; i++)
        {
            Row rows[] = toCopy.tables_[i].getRows();

            for(int j = 0; j < rows.length; j++)
                add(rows[j]);
        }
    }

    /**
     * Adds a new header to the current table
     *
     * @param header The header row data
     */
    public void header(String header[])
    {
        // A null or empty header is ignored, so no new table is started and later rows join the
        // current table.
        if(header == null || header.length == 0)
            return;

        Row row = new Row(header, true);
        // The boolean constructor cannot make a HEADER, so the type is set after construction.
        row.type_ = Row.HEADER;

        add(row);
    }

    /**
     * Check if this set is equal to another
     *
     * @param object The object to compare to
     * @return True if the other object is a TableSet and contains equal tables in the same order
     */
    public boolean equals(Object object)
    {
        if(object != null && object instanceof TableSet)
        {
            TableSet set = (TableSet) object;

            if(set.tables_.length != tables_.length)
                return false;

            for(int i = 0; i < tables_.length; i++)
                if(!tables_[i].equals(set.tables_[i]))
                    return false;

            return true;
        }
        else
        {
            return false;
        }
    }
}
