package com.melnebex.util.io;

import com.melnebex.util.collection.IRandomlyReadable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
*
* TailableFile is a simple class for implementing file tailing as per the Unix definition.
*
* It wraps a RandomAccessFile.
*
*/
public class TailableFile implements IRandomlyReadable
{
  /** the RandomAccessFile accessed by this TailableFile */
  private RandomAccessFile randomAccessFile;

/**
* Constructor builds a read-only TailableFile for the specified file.
*
* @param file - the file to tail
* @throws FileNotFoundException if the file is not found
*/
public TailableFile(File file) throws FileNotFoundException
{
  // Opened read-only. A missing file or a directory fails here with FileNotFoundException.
  this.randomAccessFile = new RandomAccessFile(file, "r");
}

/**
* Constructor wraps an already opened RandomAccessFile.
*
* @param randomAccessFile - the file to tail
*/
public TailableFile(RandomAccessFile randomAccessFile)
{
  // The caller's file is used as is, at its current position. This class never closes it.
  this.randomAccessFile = randomAccessFile;
}

/**
* Constructor builds a TailableFile via the specified filename.
*
* @param filename - the name of the file
* @throws FileNotFoundException if the file is not found
*/
public TailableFile(String filename) throws FileNotFoundException
{
  this.randomAccessFile = new RandomAccessFile(filename, "r");
}

/**
* Implements the IRandomlyReadable.read method.
* Reads up to 80 bytes and stores the byte array in the first element of objects.
*
* @param objects where to store the results
* @return int the number of items fetched; 0 if nothing was read
* @throws IOException if an I/O error occurs
*/
public int read(Object[] objects) throws IOException
{
    int result = 0;         // return value

    // Each call reads at most 80 bytes, so a longer tail needs repeated calls.
    byte[] temp = new byte[80];
    int length = randomAccessFile.read(temp);
    // At end of file read returns -1, so result stays 0 and objects is left unchanged. Polling
    // again later picks up bytes appended since.
    if (length > 0)
        {
        result = 1;
        objects[0] = (length < temp.length) ? Arrays.copyOf(temp, length) : temp;
    }
    return result;
}

/**
* Reposition the TailableFile to the specified position.
*
* @param pos the 0-based byte index (from the top of the file) to set the TailableFile to,
*            or -1 to move to the end of the file
*/
public void setPosition(long pos) throws IOException
{
  // Seeking to the current length makes the next read return only bytes written after this call.
  if (pos == -1)
    this.randomAccessFile.seek(this.randomAccessFile.length());
  else
    this.randomAccessFile.seek(pos);
}

}
