package com.melnebex.util.text.table;

import java.util.Random;

import junit.framework.TestCase;

public class TableSetUnitTest extends TestCase
{
	/** The random number generator */
    protected Random rand_ = new Random(System.currentTimeMillis());
    /** The maximum size of a random string */
    private static final int STRING_MAX_SIZE = 128;

    /** 
     * Gets a random string of printable characters
     * @param size The exclusive upper bound for the string length
     * @return The random string
     */
    protected String randomString(int size)
    {
    	// The length runs from 0 to size - 1. Characters are printable ASCII from 32 to 125, which
    	// keeps SOH, ACK, NACK and ETX out of the data.
    	int array_size = rand_.nextInt(size);
    	
    	StringBuffer buffer = new StringBuffer();
    	
    	for(int i=0;i<array_size;i++)
    		buffer.append((char) (32+rand_.nextInt(94)));
    	
    	return buffer.toString();
    }

    /** 
     * Tests string that are larger and include various bytes 
     * */
    public void testLargeTables()
	{
    	for(int j=0;j<10;j++)
    	{
    		TableSet tableSet = new TableSet();
    		
    		int numberOfTables = rand_.nextInt(10);
    		for(int i=0;i<numberOfTables;i++)
    		{
    			int numberOfRows = rand_.nextInt(100);
    			for(int k=0;k<numberOfRows;k++)
    			{
    				int arraySize = rand_.nextInt(100);
    				String data[] = new String[arraySize];
    				
    				for(int l=0;l<arraySize;l++)
    					data[l] = randomString(STRING_MAX_SIZE);
    				
    				// The first row of each random table goes through header() so that it starts a
    				// new table. A zero-length header is ignored, and its rows join the previous
    				// table.
    				if(k == 0)
    					tableSet.header(data);
    				else
    					tableSet.add(randomString(STRING_MAX_SIZE),rand_.nextBoolean(),data);
    			}
    		}
    		
    		// The following code is only to test the TableSet.add(TableSet) method
    		TableSet tableSetTmp = new TableSet();
    		tableSetTmp.add(tableSet);
    		
    		assertTrue(tableSetTmp.equals(tableSet));
    		// The encode and decode round trip must rebuild the same tables, rows, types and field
    		// order.
    		assertTrue(TableSet.decode(tableSetTmp.encode()).equals(tableSet));
    	}
	}
    
    /** 
     * Some coverage only test 
     * */
    public void testCoverage()
	{
    	TableSet tableSet = new TableSet();
    	
    	String data[] = new String[2];
    	data[0] = "data";
    	data[1] = "data1";
    	
    	String header[] = new String[2];
    	header[0] = "Header 1";
    	header[1] = "Header 2";
		
		tableSet.header(header);
		
		tableSet.add("id1",false,data[0]);
		
		tableSet.add("id2",true);
		
		tableSet.add("id3",false,data);
		
		assertNull(tableSet.getTable(""));
		
		// test adding a null set
		tableSet.add((TableSet) null);
		// Adding the set to itself copies its header, which opens a second table. currentTable_
		// then holds header, id1, id2 and id3.
		tableSet.add(tableSet);
		
		Table table = tableSet.currentTable_;
		
		// test exception
		Row row = new Row(data,Row.HEADER);
		// This table already has rows, so adding a header must throw.
		try
		{
			table.add(row);
			
			assertTrue("adding header after first row",false);
		}
		catch(Exception e){}
		
		assertEquals(table.getHeaderColumn(header[0]),0);
		assertEquals(table.getHeaderColumn(header[1]),1);
		assertEquals(table.getHeaderColumn("adsf"),-1);
		assertEquals(table.getHeaderColumn(null),-1);
		
		// The header is row 0, so the rows added after it are numbered from 1.
		assertEquals(table.getRow("id1"),1);
		assertEquals(table.getRow("id2"),2);
		assertEquals(table.getRow("id3"),3);
		assertEquals(table.getRow("asdf"),-1);
		assertEquals(table.getRow(null),-1);
		
		// Row 3 is {"id3","data","data1"}, because the id moved the array right by one. The
		// "Header 2" column therefore holds data[0].
		assertEquals(table.getValue(3,header[1]),data[0]);
		
		assertEquals(table.id(),header[0]);
	}

	/** 
	 * Main for running from command line 
	 * @param args Command line arguments (unused)
	 * */
	public static void main(String[] args)
	{
		// This runs without a JUnit runner. A failed assertion throws and stops the remaining
		// tests.
		TableSetUnitTest unitTest = new TableSetUnitTest();

		unitTest.testLargeTables();
		unitTest.testCoverage();
	}

}
