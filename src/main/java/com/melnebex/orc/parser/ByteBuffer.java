package com.melnebex.orc.parser;

import com.melnebex.util.data.BytesSegment;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * ByteBuffer
 * <p>
 * ByteBuffer is a wrapper for a byte array that will resize itself when
 * appending bytes or byte arrays.
 * </p>
 */
public class ByteBuffer {
    private byte[] bytes;

    /**
     * len counts the valid bytes and bytes.length is the capacity. len never exceeds the capacity.
     */
    private int len = 0;

    public ByteBuffer(int initialCapacity) {
        bytes = new byte[initialCapacity];
    }

    public int length() {
        return len;
    }

    /**
     * @param len
     *            The len to set.
     */
    public void setLength(int len) {
        // This can only shrink or keep the length; growth happens through append alone. With len
        // 5, setLength(3) works and setLength(6) throws.
        if (0 <= len && len <= this.len) {
            this.len = len;
        } else {
            throw new IllegalArgumentException("Length is out of range");
        }
    }

    public void append(byte c) {
        ensureCapacity(len + 1);
        bytes[len++] = c;
    }

    public void append(byte[] newBytes) {
        ensureCapacity(len + newBytes.length);
        System.arraycopy(newBytes, 0, bytes, len, newBytes.length);
        len += newBytes.length;
    }

    private void ensureCapacity(int minLength) {
        if (minLength > bytes.length) {
            // need a bigger array
            byte[] tmp = new byte[Math.max(bytes.length * 2, minLength)];
            // Only the used prefix is worth copying.
            System.arraycopy(bytes, 0, tmp, 0, len);
            bytes = tmp;
        }
    }

    public byte get(int offset) {
        checkBounds(offset);
        return bytes[offset];
    }

    public void set(int offset, byte b) {
        checkBounds(offset);
        bytes[offset] = b;
    }

    public void clear() {
        // The array is kept, so its capacity is reused by later appends.
        setLength(0);
    }

    /**
     * Return the underlying byte array as a <code>BytesSegment</code>.
     * 
     * @return a segment over the used part of the underlying array
     */
    public BytesSegment toBytesSegment() {
        return new BytesSegment(bytes, 0, length());
    }

    public String toString(String encoding)
            throws UnsupportedEncodingException {
        return new String(bytes, 0, length(), encoding);
    }

    public String toString() {
        try {
            return toString("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // can't get here - US-ASCII is supported by all systems. Keep the
            // compiler quiet.
            return null;
        }
    }

    private void checkBounds(int i) {
        // Bounds are checked against len, not capacity, so bytes past the used length cannot be
        // read or written.
        if (0 <= i && i < len) {
            return;
        }
        throw new IndexOutOfBoundsException(String.valueOf(i));
    }

    /**
     * Get the bytes of this ByteBuffer as bytes
     * 
     * @param copy
     */
    public void getBytes(byte[] copy) {
        // Copies min(length, copy.length) bytes. A shorter target gets a truncated copy, and a
        // longer one keeps its tail untouched.
        System.arraycopy(bytes, 0, copy, 0, Math.min(length(), copy.length));
    }

    public void write(OutputStream os) throws IOException {
        os.write(bytes, 0, length());
    }
}
