package com.melnebex.util.web;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Iterator;

import org.mortbay.http.HttpServer;

import junit.framework.TestCase;

/**
 * Starts the web server from the shipped web home and fetches its page.
 */
public class WebServerTestCase extends TestCase {

  public void testGet() throws Exception
  {
    ServerSocket socket = new ServerSocket(0);
    int port = socket.getLocalPort();
    socket.close();
    System.setProperty(WebServer.JETTY_HOME_PROP, "web");
    System.setProperty(WebServer.JETTY_PORT_PROP, Integer.toString(port));

    new WebServer().start();
    try
    {
      HttpURLConnection connection = (HttpURLConnection)
        new URL("http://localhost:" + port + "/").openConnection();
      assertEquals(200, connection.getResponseCode());
      InputStream in = connection.getInputStream();
      assertTrue(new String(in.readAllBytes()).indexOf("CameronFIX") != -1);
      in.close();
    }
    finally
    {
      // WebServer keeps its Jetty server to itself; Jetty lists every server it started.
      for (Iterator it = HttpServer.getHttpServerList().iterator(); it.hasNext(); )
      {
        ((HttpServer) it.next()).stop();
      }
    }
  }
}
