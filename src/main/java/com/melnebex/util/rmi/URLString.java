package com.melnebex.util.rmi;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.registry.Registry;

/**
 * Parses and builds "//host:port/name" strings. The host is resolved to an InetAddress at
 * construction.
 */
public class URLString {

	public static final String HOSTNAME_INDICATOR = "//";
	public static final String HOSTNAME_PORT_SEPARATOR = ":";
	public static final String PORT_NAME_SEPARATOR = "/";

	private String name;
	private int port;
	private InetAddress address;
	
	/**
	 * URL-like String that contains the network location of a Remote Object. It is used to specify the
	 * name of an RMI Object as well as it's location. This class facilitates creation of this
	 * type of URL-like String.
	 * 
	 * <PRE>
	 * General form:
	 * 
	 * <code>//hostname:port/name</code>
	 * 
	 * The following are some examples of names:
	 * 
	 * <code>//myhost:1099/UniqueServerName</code>
	 * <code>//:1099/ImplicitLocalHost</code>
	 * </PRE>
	 */
	public URLString(String urlString) throws MalformedURLException, UnknownHostException {
		// -- start "//"
		int begin = urlString.indexOf(HOSTNAME_INDICATOR);
		// The "//" must be at index 0. A missing prefix gives -1, and a later one gives a positive
		// index.
		if( begin != 0 ) {
			throw new MalformedURLException("Expected " + HOSTNAME_INDICATOR + " e.g. " + HOSTNAME_INDICATOR + "MyMachine:1099/MyName");
		}

		// The first ':' after "//" ends the hostname. For "//myhost:1099/Name" it is at index 8
		// and the next '/' at 13, giving host "myhost", port "1099" and name "Name".
		int end = urlString.indexOf(HOSTNAME_PORT_SEPARATOR, begin + HOSTNAME_INDICATOR.length());
		if( end == -1 ) {
			throw new MalformedURLException("Expected " + HOSTNAME_PORT_SEPARATOR + " e.g. " + HOSTNAME_INDICATOR + "MyMachine:1099/MyName");
		}

		begin = end;
		end = urlString.indexOf(PORT_NAME_SEPARATOR, begin + HOSTNAME_PORT_SEPARATOR.length());
		if( end == -1 ) {
			throw new MalformedURLException("Expected " + PORT_NAME_SEPARATOR + " e.g. " + HOSTNAME_INDICATOR + "MyMachine:1099/MyName");
		}

		// Using the markers already discovered, get the hostname and the port number and
		// the name of the RMI.
		String hostname = urlString.substring(HOSTNAME_INDICATOR.length(), begin);
		this.address = getAddress(hostname);

		String portString = urlString.substring(begin + HOSTNAME_PORT_SEPARATOR.length(), end);
		// Port is optional, defaults to the registry port
		if( portString.length() == 0 ) {
		    this.port = Registry.REGISTRY_PORT;
	    } else {
		    try {
		        // Any non-integer text, such as "12 20", is reported as MalformedURLException.
		        this.port = Integer.parseInt(portString);
		    } catch(Exception e) {
		        throw new MalformedURLException("Expected an integer value for the port number. found: '" + portString + "'");
		    }
		}
	    
	    // The name is everything after that '/', so "//h:1/a/b" yields "a/b".
	    this.name = urlString.substring(end + PORT_NAME_SEPARATOR.length());
	    if(this.name.length() == 0) {
	        throw new MalformedURLException("Expected an RMI name. e.g. " + HOSTNAME_INDICATOR + "MyMachine:1099/MyName.");
	    }
	}

	private InetAddress getAddress(String hostName) throws UnknownHostException {
		// A null or empty host means the local host. Other names need resolution and throw
		// UnknownHostException if it fails.
		return (hostName == null || hostName.length() == 0) ? InetAddress.getLocalHost() : InetAddress.getByName(hostName);
	}

	public URLString( InetAddress address, int registryPort, String name ) throws Exception {
		initialize(address, registryPort, name);
	}

	public URLString( String host, int registryPort, String name ) throws Exception {
		initialize(getAddress(host), registryPort, name);
	}

	private void initialize( InetAddress address, int registryPort, String name ) throws Exception {
		this.address = address;
		
		if( registryPort < 1 ) {
			throw new Exception("Port must be > 0. found: " + registryPort);
		}
		this.port = registryPort;
		
		// Only null is rejected. An empty name passes here, unlike in the string parser.
		if( name == null ) {
			throw new Exception("RMI name must not be null." );
		}
		this.name = name;
	}
	
	public String getURLString() {
		StringBuffer sb = new StringBuffer(HOSTNAME_INDICATOR);
		// getHostName may do a reverse lookup when the address was built without a name.
		sb.append(address.getHostName());
		sb.append(HOSTNAME_PORT_SEPARATOR);
		sb.append(port);
		sb.append(PORT_NAME_SEPARATOR);
		sb.append(name);
		return sb.toString();
	}
	
	public String getHostname() {
		return address.getHostName();
	}
	
	public InetAddress getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}
	
	public String getName() {
		return name;
	}
	
	/* ====== Object OVERRIDES ====== */
	
	public int hashCode() {
	    // The hash is built from the same fields that equals compares.
	    return (address.hashCode() * 31 + port) * 31 + name.hashCode();
	}
	
	public boolean equals( Object toMe ) {
		if( toMe == null ) { return false; }
		if( toMe == this ) { return true; }
		if( !(toMe instanceof URLString) ) { return false; }
		
		URLString url = (URLString) toMe;
		if( ! url.getAddress().equals(this.address) ) {
			return false;
		}
		
		if( ! url.getName().equals(this.name) ) {
			return false;
		}
		
		if( url.getPort() != this.port) { 
			return false;
		}
		
		return true;
	}

	public String toString() {
	    return getURLString();
	}
}
