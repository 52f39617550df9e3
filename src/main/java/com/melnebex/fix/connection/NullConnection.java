package com.melnebex.fix.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * <pre>
 * &lt;p/>
 * NullConnection
 * &lt;p/>
 * In-memory connection with no peer, for tests and benchmarks.
 * &lt;p/>
 * Output is dropped, or kept while record(true) is in effect. playback()
 * makes the kept output readable from the input stream. A read waits until
 * there is something to read, and ends the stream once the connection is
 * closed.
 * &lt;p/>
 * &lt;hr />
 * </pre>
 *
 */
public class NullConnection extends ConnectionBase {

  private static final long serialVersionUID = -5862210437164520715L;

  // Whether output is kept.
  private boolean recording = false;

  // Kept output; grows beyond its initial size when needed.
  private ByteArrayOutputStream recordBuffer;

  // Output handed over by playback(), read from playbackPos on.
  private byte[] playbackBuffer = new byte[0];

  private int playbackPos = 0;

  /**
   * <pre>
   * Constructor.
   * </pre>
   *
   * @param recordBufferSize initial size of the buffer that keeps recorded output
   */
  public NullConnection(int recordBufferSize) {
    recordBuffer = new ByteArrayOutputStream(recordBufferSize);
  }

  // ----------------------------------------------------------------------
  // Public methods
  // ----------------------------------------------------------------------

  /**
   * Start or stop keeping the output.
   */
  public synchronized void record(boolean record) {
    recording = record;
  }

  /**
   * Make the output kept so far readable from the input stream, in place of anything not yet
   * read. Recording then starts again from an empty buffer.
   */
  public synchronized void playback() {
    playbackBuffer = recordBuffer.toByteArray();
    playbackPos = 0;
    recordBuffer.reset();
    notifyAll();
  }

  /**
   * Waiting readers see the end of the stream.
   */
  public synchronized void close() {
    super.close();
    notifyAll();
  }

  public InputStream getInputStream() throws IOException {
    return new PlaybackInputStream();
  }

  public OutputStream getOutputStream() throws IOException {
    return new RecordOutputStream();
  }

  // ----------------------------------------------------------------------
  // Private methods
  // ----------------------------------------------------------------------

  private synchronized void write(byte[] b, int off, int len) {
    if (recording) {
      recordBuffer.write(b, off, len);
    }
  }

  /**
   * Waits until there are played back bytes to read or the connection is closed. Answers whether
   * there are bytes to read.
   */
  private synchronized boolean waitForPlayback() throws IOException {
    while (playbackPos >= playbackBuffer.length && isStarted()) {
      try {
        wait();
      } catch (InterruptedException e) {
        throw new InterruptedIOException("NullConnection.read: Interrupted");
      }
    }
    return playbackPos < playbackBuffer.length;
  }

  private synchronized int read() throws IOException {
    if (!waitForPlayback())
      return -1;
    return playbackBuffer[playbackPos++] & 0xff;
  }

  /**
   * Copies up to len played back bytes, waiting for at least one. Returns -1 once the connection
   * is closed and nothing is left to read.
   */
  private synchronized int read(byte[] b, int off, int len) throws IOException {
    if (len == 0)
      return 0;
    if (!waitForPlayback())
      return -1;
    int n = Math.min(len, playbackBuffer.length - playbackPos);
    System.arraycopy(playbackBuffer, playbackPos, b, off, n);
    playbackPos += n;
    return n;
  }

  private synchronized int available() {
    return playbackBuffer.length - playbackPos;
  }

  // ----------------------------------------------------------------------
  // Streams
  // ----------------------------------------------------------------------

  private class PlaybackInputStream extends InputStream {

    public int read() throws IOException {
      return NullConnection.this.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
      return NullConnection.this.read(b, off, len);
    }

    public int available() throws IOException {
      return NullConnection.this.available();
    }
  }

  private class RecordOutputStream extends OutputStream {

    public void write(int b) throws IOException {
      NullConnection.this.write(new byte[] { (byte) b }, 0, 1);
    }

    public void write(byte[] b, int off, int len) throws IOException {
      NullConnection.this.write(b, off, len);
    }
  }
}
