/*
 * Checks that SocketConnection.getServerSocket builds a listening socket from connection
 * properties: each test fills props, constructs the connection and inspects the returned
 * ServerSocket. The bind-address and buffer tests add properties and then call the plainer tests,
 * so their checks stack. tearDown closes the socket so the fixed port 4567 can be bound again by
 * the next test.
 */
package com.melnebex.fix.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.util.Properties;

import junit.framework.TestCase;

public class SocketConnectionServerSocketTestCase extends TestCase {

  private static final int LISTENPORT = 4567;

  private Properties props;

  private SocketConnection conn;

  private ServerSocket sock;

  /**
   * 128 KiB is 131072, above the 65536 limit, so createServerSocket sets the receive buffer on the
   * unbound socket before binding it.
   */
  private static final int BUFSIZE = 128 * 1024;
  
  private static final String LOOPBACK_ADDR = "127.0.0.1";

  /**
   * Constructor for SocketConnectionServerSocketTestCase.
   */
  public SocketConnectionServerSocketTestCase() {
    super();
    props = new Properties();
  }

  /*
   * @see TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    super.tearDown();
    if (sock != null)
      sock.close();
  }

  public void testPlain() throws IOException {
    props.setProperty(SocketConnection.LISTENPORT_PROPERTY, String
        .valueOf(LISTENPORT));
    conn = new SocketConnection(props);
    sock = conn.getServerSocket();
    assertNotNull(sock);
    assertEquals(LISTENPORT, sock.getLocalPort());
  }

  public void testWithLocalAddress() throws IOException {
    props.setProperty(SocketConnection.BIND_ADDRESS_PROPERTY, LOOPBACK_ADDR);
    testPlain();
    SocketAddress addr = sock.getLocalSocketAddress();
    assertNotNull(addr);
    assertTrue(addr instanceof InetSocketAddress);
    // An InetAddress built from a literal with no host name prints as "/" followed by the address.
    assertEquals("/" + LOOPBACK_ADDR, ((InetSocketAddress) addr).getAddress().toString());
  }

  public void testWithBufferSize() throws IOException {
    testWithBufferSizeInternal(false);
  }

  public void testWithBufferSizeAndLocalAddress() throws IOException {
    testWithBufferSizeInternal(true);
  }

  private void testWithBufferSizeInternal(boolean localAddr) throws IOException {
    props.setProperty(SocketConnection.RECEIVE_BUFFER_PROPERTY, String
        .valueOf(BUFSIZE));
    if (localAddr) {
      testWithLocalAddress();
    } else {
      testPlain();
    }
    int winSize = sock.getReceiveBufferSize();
    // Accept a receive buffer of more than 3/4 of the requested size.
    assertTrue(String.valueOf(winSize), winSize > (BUFSIZE * 3.0 / 4.0));
  }

}
