package com.melnebex.util.text.table;

import java.io.Serializable;

/**
 * This represents one table in a set of tables (see TableSet.java). It consists of a list of rows. The first row
 * represents a header, which gives names to the corresponding columns in the row. The first column might be the
 * id of some resource within a header, while the remaining columns would can give a first name, last name, etc.
 */
public class Table implements Serializable
{
    /** Serial version id */
    private static final long serialVersionUID = 3528442910514428752L;

    /** An empty string constant */
    private static final String EMPTY_STRING = "";

    /** The list of rows */
    private Row rows_[] = new Row[0];

    /** The end of line character */
    public static final String END_OF_LINE = "\n";

    /**
     * Add a row into the table
     *
     * @param row The row to add
     */
    public void add(Row row)
    {
        // A header is accepted only as the very first row. Everything after it must be ACK or
        // NACK.
        if(row.type_ == Row.HEADER && rows_.length > 0)
            throw new RuntimeException("Can only add header as first row of table");

        // The array grows by one on every add, and the old rows are copied into a new array.
        // getRows() callers holding the old array keep that snapshot.
        Row rows[] = new Row[rows_.length + 1];
        System.arraycopy(rows_, 0, rows, 0, rows_.length);
        rows[rows_.length] = row;
        rows_ = rows;
    }

    /**
     * Checks if there are no rows in the table
     *
     * @return True if there are no rows.
     */
    public boolean isEmpty()
    {
        return rows_.length == 0;
    }

    /**
     * Gets the list of rows in the table
     *
     * @return The rows, including the header if there is one
     */
    public Row[] getRows()
    {
        return rows_;
    }

    /**
     * A shortcut for getting the data rows of a table. The header is ignored.
     *
     * @return A rows x columns size 2 dimensional array of strings.
     */
    public String[][] getData()
    {
        // This needs at least one row. A leading header is left out of the result.
        int start = 0;

        if(rows_[0].type_ == Row.HEADER)
            start = 1;

        // The width is the widest row, header included. Every result row gets that many columns.
        int columns = 0;

        for(int i = 0; i < rows_.length; i++)
            if(rows_[i].data.length > columns)
                columns = rows_[i].data.length;

        String data[][] = new String[rows_.length - start][];

        for(int i = start; i < rows_.length; i++)
        {
            data[i - start] = new String[columns];

            for(int j = 0; j < columns; j++)
            {
                // Short rows are padded with empty strings. For example, a 3-field header and a
                // 2-field row give one row of 3 columns, the last one "".
                if(j < rows_[i].data.length)
                    data[i - start][j] = rows_[i].data[j];
                else
                    data[i - start][j] = EMPTY_STRING;
            }
        }

        return data;
    }

    /**
     * Get the value in a specified header and row.
     *
     * @param row    The row number.
     * @param header The header value.
     * @return The value or null if not found
     */
    public String getValue(int row, String header)
    {
        if(rows_[0].type_ != Row.HEADER)
            throw new RuntimeException("Table does not have a header row");

        int column = getHeaderColumn(header);

        if(column == -1)
            throw new RuntimeException("Table does not have column header " + header);

        // Row numbers count the header as row 0, so data rows start at 1. A row outside the table,
        // or too short for the column, gives null.
        if(row < 0 || row >= rows_.length || column >= rows_[row].data.length)
            return null;

        return rows_[row].data[column];
    }

    /**
     * Will get the row containing the first column equal to the identifier name
     *
     * @param identifier The name of the row to find
     * @return The row number that starts a specific name (first column) or -1 if there is no match
     */
    public int getRow(String identifier)
    {
        // The header is searched too. The first row whose first field matches wins.
        for(int i = 0; i < rows_.length; i++)
            if(rows_[i].data != null && rows_[i].data.length > 0)
                if(rows_[i].data[0] != null && rows_[i].data[0].equals(identifier))
                    return i;

        return -1;
    }

    /**
     * Get the column number of a specific header.
     *
     * @param header The header entry to check for.
     * @return The column the header entry starts with or -1 if the header does not exist.
     */
    public int getHeaderColumn(String header)
    {
        if(rows_[0].type_ != Row.HEADER)
            return -1;

        int column = -1;

        // The loop does not stop at a match, so with duplicate header names the last matching
        // column is returned.
        for(int i = 0; i < rows_[0].data.length; i++)
            if(rows_[0].data[i] != null && rows_[0].data[i].equals(header))
                column = i;

        return column;
    }

    /**
     * Gets the header row if it exists
     *
     * @return A row containing the header or null if no header exists
     */
    public Row getHeader()
    {
        if(rows_ == null || rows_.length == 0 || rows_[0].type_ != Row.HEADER)
            return null;

        return rows_[0];
    }

    /**
     * Gets the id of the table. This is the first column of the header.
     *
     * @return The id or an empty string if no id exists (usually no header)
     */
    public String id()
    {
        if(rows_.length > 0 && rows_[0].type_ == Row.HEADER && rows_[0].data.length > 0)
            return rows_[0].data[0];

        return EMPTY_STRING;
    }

    /**
     * Convert the table to a human readable string
     *
     * @return The string formatted table
     */
    public String toString()
    {
        StringBuffer build = new StringBuffer();

        int rows = rows_.length;
        int columns = 0;

        // The column count comes from the widest row, so short rows still line up.
        for(int i = 0; i < rows; i++)
        {
            String rowData[] = rows_[i].data;

            if(rowData != null && rowData.length > columns)
                columns = rowData.length;
        }

        int max_len[] = new int[columns];

        // Each column is as wide as its longest non-null field in any row.
        for(int i = 0; i < rows; i++)
        {
            String rowData[] = rows_[i].data;

            if(rowData != null)
            {
                for(int j = 0; j < rowData.length; j++)
                {
                    String column = rowData[j];

                    if(column != null && max_len[j] < column.length())
                        max_len[j] = column.length();
                }
            }
        }

        for(int i = 0; i < rows; i++)
        {
            Row row = rows_[i];
            byte type_ = row.type_;
            String rowData[] = row.data;

            // A header that is not the first row is set apart by a blank line.
            if(type_ == Row.HEADER && i != 0)
                build.append(END_OF_LINE);

            for(int j = 0; j < rowData.length; j++)
            {
                String column = rowData[j];

                // A null first field prints FAILED, and the padded null follows it.
                if(j == 0 && column == null)
                    build.append("FAILED");

                build.append(pad(column, max_len[j]));
            }

            build.append(END_OF_LINE);

            // Each header line is underlined with a run of dashes per column, the same widths as
            // the text.
            if(type_ == Row.HEADER)
            {
                if(rowData != null)
                {
                    for(int j = 0; j < rowData.length; j++)
                        build.append(pad(null, max_len[j], '-'));
                }

                build.append(END_OF_LINE);
            }
        }

        return build.toString();
    }

    /**
     * Pads a string out to a given size with spaces.
     *
     * @param data Input string or null
     * @param size The size of the resultant string
     * @return The pads string
     */
    private String pad(String data, int size)
    {
        return pad(data, size, ' ');
    }

    /**
     * Pads a string out to a given size with a specified character
     *
     * @param data        Input string or null
     * @param size        The size of the resultant string
     * @param padCharacter The pad character
     * @return The pads string
     */
    private String pad(String data, int size, char padCharacter)
    {
        // The result is size + 1 characters: the data, pad characters up to size, then one
        // separating space. For example, pad("ab", 4) gives "ab" plus three spaces, and pad(null,
        // 3, '-') gives "--- ". size must not be less than the data length.
        char bytes[] = new char[size + 1];
        int start = 0;
        bytes[size] = ' ';

        if(data != null)
        {
            start = data.length();
            System.arraycopy(data.toCharArray(), 0, bytes, 0, start);
        }

        for(int i = start; i < size; i++)
            bytes[i] = padCharacter;

        return new String(bytes);
    }

    /**
     * Comparison operator
     *
     * @param obj Object to compare to
     * @return True if the objects are equal
     */
    public boolean equals(Object obj)
    {
        if(obj != null && obj instanceof Table)
        {
            Table table = (Table) obj;

            if(table.rows_.length != rows_.length)
                return false;

            for(int i = 0; i < rows_.length; i++)
                if(!rows_[i].equals(table.rows_[i]))
                    return false;

            return true;
        }
        else
        {
            return false;
        }
    }
}
