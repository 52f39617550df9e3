package com.melnebex.util.misc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * <P>Description: static helpers to frame ints, strings and serialized
 * objects as bytes. Ints are written big-endian, as DataOutputStream
 * writes them.<BR></P>
 *
 */
public class IOHelper
{

    /**
     * Serialize an object to bytes.
     * @param obj the object, may be null
     * @return the serialized bytes
     */
    public static byte[] writeObject(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Deserialize an object written by writeObject.
     * @param buf the bytes
     * @param offset where the serialized object starts in buf
     * @return the object
     */
    public static Object readObject(byte[] buf, int offset)
        throws IOException,
               ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(
            new ByteArrayInputStream(buf, offset, buf.length - offset));
        try {
            return in.readObject();
        }
        finally {
            in.close();
        }
    }

    /**
     * @param value the int
     * @return the int as 4 bytes, most significant first
     */
    public static byte[] writeInt(int value) {
        byte[] buf = new byte[4];
        buf[0] = (byte)(value >>> 24);
        buf[1] = (byte)(value >>> 16);
        buf[2] = (byte)(value >>> 8);
        buf[3] = (byte)value;
        return buf;
    }

    /**
     * @param buf the bytes
     * @param offset where the 4 bytes written by writeInt start in buf
     * @return the int
     */
    public static int readInt(byte[] buf, int offset) {
        return ((buf[offset] & 0xff) << 24)
            | ((buf[offset + 1] & 0xff) << 16)
            | ((buf[offset + 2] & 0xff) << 8)
            | (buf[offset + 3] & 0xff);
    }

    /**
     * Write an int as 4 bytes to a stream.
     */
    public static void writeInt(int value, OutputStream outStream) throws IOException {
        outStream.write(writeInt(value));
    }

    /**
     * Read an int written by writeInt(int, OutputStream).
     */
    public static int readInt(InputStream inStream) throws IOException {
        return readInt(read(inStream, 4), 0);
    }

    /**
     * Read exactly length bytes from a stream.
     * @throws EOFException if the stream ends first
     */
    public static byte[] read(InputStream inStream, int length) throws IOException {
        byte[] buf = new byte[length];
        new DataInputStream(inStream).readFully(buf);
        return buf;
    }

    /**
     * Write a string so that readString can read it back.
     * @param str the string, not null
     * @param outStream the stream
     * @param flush true to flush the stream after writing
     */
    public static void writeString(String str, DataOutputStream outStream, boolean flush)
        throws IOException {
        outStream.writeUTF(str);
        if (flush) {
            outStream.flush();
        }
    }

    /**
     * Read a string written by writeString.
     */
    public static String readString(DataInputStream inStream) throws IOException {
        return inStream.readUTF();
    }

}
