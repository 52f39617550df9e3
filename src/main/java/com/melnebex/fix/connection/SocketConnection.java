package com.melnebex.fix.connection;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

/**
 * <pre>
 * &lt;p/>
 * SocketConnection
 * &lt;p/>
 * Connection implementation using a socket.
 * &lt;p/>
 * Allowed Properties:
 *             + hostname - if a client, the address of the server listening port
 *             + port - if a client, the port number of the server listening port
 *             + listenport - if a server, the port to listen on
 *             + bindAddress - bind the server socket to this address
 *             + localport - if a client, the port to send data from
 *             + localhost - if a client, the address to send data from
 *             + receiveBufferSize - set the socket receive buffer size
 *             + sendBufferSize - set the socket send buffer size
 *             + incomingConnections - allowed incoming connections
 *             + tcpnodelay - present if TCP no-delay option to be used
 * &lt;p/>
 * Constructor specifying listen port number or server socket indicates server.
 * &lt;p/>
 * Constructor hostname, port or an already opened socket indicates client.
 * &lt;p/>
 * &lt;hr />
 * </pre>
 *
 */
public class SocketConnection extends ConnectionBase {

  private static final long serialVersionUID = -2629092362753146656L;

  // Logger

  private transient ILogger logger = LoggerManager
      .getLogger(SocketConnection.class);

  // Connection socket.
  private transient Socket socket = null;

  // For initial accept socket property or port number.
  private int acceptPort = 0;

  /**
   * Closed by close() only when autoCreatedServerSocket is true, so a server socket handed to the
   * constructor stays open and belongs to the caller.
   */
  private transient ServerSocket acceptSocket;

  // Server socket

  private boolean server;

  /**
   * Set by the constructors that build their own server socket; close() checks it before closing
   * acceptSocket.
   */
  private boolean autoCreatedServerSocket = false;

  // Socket property keys.
  public static final String BIND_ADDRESS_PROPERTY = "bindAddress";

  public static final String PORT_PROPERTY = "port";

  public static final String HOSTNAME_PROPERTY = "hostname";

  public static final String LISTENPORT_PROPERTY = "listenport";

  public static final String LOCALPORT_PROPERTY = "localport";

  public static final String LOCALHOST_PROPERTY = "localhost";

  public static final String RECEIVE_BUFFER_PROPERTY = "receiveBufferSize";

  public static final String SEND_BUFFER_PROPERTY = "sendBufferSize";

  public static final String TCPNODELAY = "tcpnodelay";

  public static final String ALLOWED_INCOMING_CONNECTIONS_PROPERTY = "incomingConnections";

  /**
   * A receive buffer above this size is set on the unbound server socket before bind, so the
   * larger window takes effect when connections are set up. Sizes from 1 up to this value are set
   * on each connected socket in setSocket instead.
   */
  private static final int MAX_UNSCALED_WINDOW = 65536;

  /**
   * <pre>
   * Constructor with Properties
   * </pre>
   *
   * @param properties
   */
  public SocketConnection(Properties properties) {
    super(properties);
    // Server mode depends only on whether a listenport property is present. Its value is parsed
    // later, in start() or getServerSocket().
    server = properties.getProperty(LISTENPORT_PROPERTY) != null;
    if (server)
      autoCreatedServerSocket = true;
  }

  /**
   * <pre>
   * Constructor for accepting socket connections on port, server socket
   * automatically
   * created.
   * </pre>
   */
  public SocketConnection(int port) {
    acceptPort = port;
    server = true;
    // The port is also written to the properties so the configuration reports the listen port.
    properties.setProperty(LISTENPORT_PROPERTY, Integer.toString(port));
    autoCreatedServerSocket = true;
  }

  /**
   * <pre>
   * Constructor for accepting socket connections on an already opened
   * server ServerSocket.
   * </pre>
   *
   * @param s
   */
  public SocketConnection(ServerSocket s) {
    // autoCreatedServerSocket stays false, so close() leaves this caller-owned server socket open.
    acceptSocket = s;
    server = true;
    int port = s.getLocalPort();
    properties.setProperty(LISTENPORT_PROPERTY, Integer.toString(port));
  }

  /**
   * <pre>
   * Constructor for providing an already opened socket.  This is
   * good for using a socket created using the ssl classes.
   * </pre>
   *
   * @param s
   */
  public SocketConnection(Socket s) {
    // This records the peer's address and port as the hostname and port properties.
    setSocket(s);
    // Marked as started so start() neither accepts nor connects for this socket.
    setStarted(true); // Socket is started as it is
    server = false;
  }

  /**
   * <pre>
   * Constructor specifying client socket connection address.
   * </pre>
   *
   * @param hostName
   * @param port
   */
  public SocketConnection(String hostName, int port) {
    properties.setProperty(HOSTNAME_PROPERTY, hostName);
    properties.setProperty(PORT_PROPERTY, Integer.toString(port));
    server = false;
  }

  /**
   * <pre>
   * Constructor specifying client socket connection address.
   * </pre>
   *
   * @param addr
   * @param port
   */
  public SocketConnection(InetAddress addr, int port) {
    properties.setProperty(HOSTNAME_PROPERTY, addr.getHostAddress());
    properties.setProperty(PORT_PROPERTY, Integer.toString(port));
    server = false;
  }

  // ----------------------------------------------------------------------
  // Public methods
  // ----------------------------------------------------------------------

  @Override
  public void close() {

    // Each close swallows its own IOException, so setStarted(false) always runs.
    try {
      if (socket != null)
        socket.close();
    } catch (IOException e) {
      // ignore.
    }
    try {
      if (autoCreatedServerSocket && acceptSocket != null) {
        acceptSocket.close();
        acceptSocket = null; // in case we're re-starting() later
      }
    } catch (IOException e) {
      // ignore
    }
    setStarted(false);
  }

  /**
   * If localHost is null and localPort is 0, no local binding is made. A null localHost with a
   * nonzero localPort binds that port on the wildcard address. A localPort of 0 with a localHost
   * lets the system choose the port.
   */
  protected Socket createSocket(String host, int port, String localHost,
                                int localPort) throws IOException {

    Socket sock;
    if (null == localHost) {
      if (0 == localPort)
        return createSocket(host, port);
      sock = new Socket(host, port, null, localPort);
    } else {
      sock = new Socket(host, port, InetAddress.getByName(localHost), localPort);
    }
    // A timeout of 0 makes reads block with no time limit.
    sock.setSoTimeout(0);
    return sock;
  }

  protected Socket createSocket(String host, int port)
      throws IOException {
    Socket sock = new Socket(host, port);
    sock.setSoTimeout(0);
    return sock;
  }

  /**
   * <pre>
   * createServerSocket
   * &lt;p/>
   * Creates the server socket.
   * If a receiveBufferSize is set, call via reflection.
   * </pre>
   *
   * @param port
   * @return ServerSocket
   * @throws IOException
   */
  protected ServerSocket createServerSocket(int port) throws IOException {
    String bindAddressVal = properties.getProperty(BIND_ADDRESS_PROPERTY);
    InetAddress bindAddress = null;
    if (bindAddressVal != null) {
      bindAddress = InetAddress.getByName(bindAddressVal);
    }
    String bufSizeStr;
    // -1 means unset. Only values over MAX_UNSCALED_WINDOW are applied here; setSocket handles
    // smaller ones.
    int bufSize = -1;
    if ((bufSizeStr = properties.getProperty(RECEIVE_BUFFER_PROPERTY)) != null) {
      try {
        bufSize = Integer.parseInt(bufSizeStr);
      } catch (NumberFormatException ex) {
        throw new IOException("SocketConnection.createServerSocket: Bad " +
                RECEIVE_BUFFER_PROPERTY + " property - " + ex);
      }
    }
    // If InetSocketAddress is present, the server socket can be created unbound, which lets
    // options be set before bind.
    boolean usingJava16 = true;
    Class inetSocketAddrClass = null;
    Class socketAddrClass = null;
    try {
      inetSocketAddrClass = Class.forName("java.net.InetSocketAddress");
      socketAddrClass = Class.forName("java.net.SocketAddress");
    } catch (ClassNotFoundException ex) {
      usingJava16 = false;
    }
    ServerSocket result;
    if (usingJava16) {
      // Left unbound so the large receive buffer is set before the listening socket exists.
      result = new ServerSocket();
      Exception reflectionFailure = null;
      try {
        if (bufSize > MAX_UNSCALED_WINDOW) {
          Method meth
                  = (serverSocketClass == null ? (serverSocketClass = loadClass(
                          "java.net.ServerSocket")) : serverSocketClass)
                  .getMethod("setReceiveBufferSize", new Class[] { int.class });
          meth.invoke(result, new Object[] { new Integer(bufSize) });
          logger.info("createServerSocket: setting receive buffer size: "
                  + bufSize);
        }
        // Bind to an InetSocketAddress built from the bind address and port.
        Constructor inetsocketaddrctor =
                inetSocketAddrClass.getConstructor(new Class[] {
                        inetAddressClass == null ? (inetAddressClass = loadClass("java.net.InetAddress"))
                                : inetAddressClass, Integer.TYPE });
        // A null bindAddress yields the wildcard address, so the socket listens on all interfaces.
        Object sockaddr = inetsocketaddrctor.newInstance(new Object[] {
                bindAddress, new Integer(port) });
        Method bind =
                (serverSocketClass == null ? (serverSocketClass = loadClass("java.net.ServerSocket"))
                        : serverSocketClass).getMethod("bind", new Class[] {
                        socketAddrClass});
        // Binding without a backlog argument uses the default backlog.
        bind.invoke(result, new Object[] { sockaddr });
      } catch (NoSuchMethodException ex) {
        reflectionFailure = ex;
      } catch (IllegalAccessException ex) {
        reflectionFailure = ex;
      } catch (InvocationTargetException ex) {
        reflectionFailure = ex;
      } catch (InstantiationException ex) {
        reflectionFailure = ex;
      } catch (IllegalArgumentException ex) {
        reflectionFailure = ex;
      }
      // Every reflection failure is rethrown as an IOException that names both options.
      if (null != reflectionFailure) {
        try {
          result.close();
        } catch (IOException e) {
          // ignore
        }
        throw new IOException("Unable to create ServerSocket with " +
                RECEIVE_BUFFER_PROPERTY + " or " +
                BIND_ADDRESS_PROPERTY +
                " options set: " +
                reflectionFailure.getMessage());
      }
    } else {
      // A backlog of 0 selects the default, and a null bindAddress accepts on all interfaces.
      result = new ServerSocket(port, 0, bindAddress);
      if (bufSize > MAX_UNSCALED_WINDOW) {
        logger.warn("createServerSocket: unable to set the receive " +
                "buffer size to >65536 bytes on this version of Java.  " +
                "Try a newer version of Java or a smaller buffer size.");
      }
      if (null != bindAddress) {
        logger.warn("createServerSocket: unable to set the bind address " +
                "for the server socket on port " + port +
                " with this version " +
                "of Java.  Try a newer version of Java.");
      }
    }
    // A timeout of 0 means accept() waits indefinitely.
    result.setSoTimeout(0);
    return result;
  }

  // ----------------------------------------------------------------------
  // Public methods
  // ----------------------------------------------------------------------

  public InputStream getInputStream() throws IOException {
    if (socket == null)
      throw new IOException("SocketConnection.getInputStream: No socket connection");
    return socket.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException {
    if (socket == null)
      throw new IOException("SocketConnection.getOutputStream: No socket connection");
    return socket.getOutputStream();
  }

  /**
   * Answer the socket last used for IO
   */
  public Socket getSocket() {
    return socket;
  }

  /**
   * Answer whether this is the server (accepting) or a client (connecting)
   */
  public boolean isServer() {
    return server;
  }

  /**
   * Client sockets pass skipHostProps=true because their properties already hold the target host
   * and port. Accepted sockets overwrite hostname and port with the remote peer's address and
   * port.
   */
  private void setSocket(Socket newSocket, boolean skipHostProps) {
    if (newSocket != null && !skipHostProps) {
      int socketPort;
      InetAddress addr;

      socketPort = newSocket.getPort();
      addr = newSocket.getInetAddress();
      // Update the properties
      properties.setProperty(HOSTNAME_PROPERTY, addr.getHostAddress());
      properties.setProperty(PORT_PROPERTY, Integer.toString(socketPort));
    }
    if (newSocket != null) {
      // This flag is read from the connection properties or the JVM system properties. Any value,
      // even "false", turns no-delay on.
      if (properties.getProperty(TCPNODELAY) != null || System.getProperty(TCPNODELAY) != null) {
        try {
          newSocket.setTcpNoDelay(true);
          logger.info("setSocket: Set TcpNoDelay true");
        } catch (SocketException ex) {
          logger.error("setSocket: Failed setting TcpNoDelay true", ex);
        }
      }
      // Set the socket receive buffer size
      String rcvBuffLen;

      if (null != (rcvBuffLen = properties.getProperty(RECEIVE_BUFFER_PROPERTY))) {
        try {
          int bufSize = Integer.parseInt(rcvBuffLen);

          // Non-positive sizes and sizes over 65536 are skipped here. The larger ones only take
          // effect through createServerSocket.
          if (0 < bufSize && bufSize <= MAX_UNSCALED_WINDOW) {
            newSocket.setReceiveBufferSize(bufSize);
            logger.info("setSocket: setReceiveBufferSize " + bufSize);
          }
        } catch (NumberFormatException ex) {
          logger.error("setSocket: Bad " + RECEIVE_BUFFER_PROPERTY +
                  " property " + rcvBuffLen, ex);
        } catch (SocketException ex) {
          logger.error("setSocket: Failed setting receive buffer size to " +
                  rcvBuffLen, ex);
        }
      }

      // Set the socket send buffer size
      String sendBuffLen;

      if (null != (sendBuffLen = properties.getProperty(SEND_BUFFER_PROPERTY))) {
        try {
          int bufSize = Integer.parseInt(sendBuffLen);

          // No range check is made. Parse and socket errors are only logged, and the connection
          // goes ahead.
          newSocket.setSendBufferSize(bufSize);
          logger.info("setSocket: setSendBufferSize " + bufSize);
        } catch (NumberFormatException ex) {
          logger.error("setSocket: Bad " + SEND_BUFFER_PROPERTY +
                  " property " + sendBuffLen, ex);
        } catch (SocketException ex) {
          logger.error("setSocket: Failed setting send buffer size to " +
                  sendBuffLen, ex);
        }
      }

      // Log buffer sizes
      try {
        logger.info("setSocket: Receive buffer size " +
                newSocket.getReceiveBufferSize() +
                " Send buffer size " + newSocket.getSendBufferSize());
      } catch (SocketException ex) {
        //Ignore
      }
    }
    // The socket is assigned even when null; the option setup above runs only for a non-null
    // socket.
    socket = newSocket;
  }

  private void setSocket(Socket newSocket) {
    setSocket(newSocket, false);
  }

  /**
   * Each call creates a new server socket that is not stored in acceptSocket, so close() never
   * closes it and the caller must. The parsed listen port is kept in acceptPort. With no
   * listenport and acceptPort 0, port 0 lets the system choose a port.
   */
  public ServerSocket getServerSocket() throws IOException {
    String portProps;

    if (0 == acceptPort) {
      if (null != (portProps = properties.getProperty(LISTENPORT_PROPERTY))) {
        try {
          acceptPort = Integer.parseInt(portProps);
        } catch (NumberFormatException ex) {
          throw new IOException("SocketConnection.start: Bad listen port " +
                  "property - " + ex);
        }
      }
    }
    return createServerSocket(acceptPort);
  }

  @Override
  public void start() throws IOException {

    String portProps;
    String hostProps;
    int listenPort;
    int sendPort;

    // Does nothing if already started. Order of precedence: an existing server socket, then
    // acceptPort, then the listenport property, and otherwise a client connection.
    if (!isStarted()) {
      if (acceptSocket != null) {
        // Blocks until one client connects; only one connection is accepted per start.
        setSocket(acceptSocket.accept());
      } else if (acceptPort != 0) {
        acceptSocket = createServerSocket(acceptPort);
        setSocket(acceptSocket.accept());
      } else if (null != (portProps = properties.getProperty(LISTENPORT_PROPERTY))) {
        try {
          listenPort = Integer.parseInt(portProps);
        } catch (NumberFormatException ex) {
          throw new IOException("SocketConnection.start: Bad listen port property - " + ex);
        }
        acceptSocket = createServerSocket(listenPort);
        setSocket(acceptSocket.accept());
      } else {

        if (null == (hostProps = properties.getProperty(HOSTNAME_PROPERTY))
                || null == (portProps = properties.getProperty(PORT_PROPERTY))) {
          throw new IOException("SocketConnection.start: Missing property " +
                  HOSTNAME_PROPERTY + " or " + PORT_PROPERTY);
        }
        try {
          sendPort = Integer.parseInt(portProps);
        } catch (NumberFormatException ex) {
          throw new IOException("SocketConnection.start: Bad port property - " + ex);
        }

        String localPortStr;
        // 0 means no fixed local port.
        int localPort = 0;
        try {
          if (null != (localPortStr = properties.getProperty(LOCALPORT_PROPERTY))) {
            localPort = Integer.parseInt(localPortStr);
          }
        } catch (NumberFormatException ex) {
          throw new IOException("SocketConnection.start: Bad port property - " + ex);
        }
        Socket newSocket = createSocket(hostProps, sendPort,
                properties.getProperty(LOCALHOST_PROPERTY),
                localPort);

        // Host properties are skipped because they already name the target.
        setSocket(newSocket, true);
        logger.info("SocketConnection.start: Created connection to " + newSocket);
      }
      // Reached only once a socket is set. Any IOException above leaves the connection not
      // started.
      super.start();
    }
  }

  // Static methods

  static Class loadClass(String className) {
    // Turns the checked ClassNotFoundException into an Error.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Filled lazily by createServerSocket for its reflective lookups.
   */
  static Class serverSocketClass;

  static Class inetAddressClass;
}
