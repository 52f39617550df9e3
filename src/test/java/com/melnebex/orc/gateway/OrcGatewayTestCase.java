/*
 * Runs an OrcGateway against an OrcServerStub on its own thread, first writing a three-line
 * instruments file for the server to load. The tests drive the gateway through login, instrument
 * download, logout, reactivation and a refused login. Each test polls the gateway's connection
 * status with pause, which fails once 10 s have passed since a start mark. setUp gives every test
 * a fresh file and port, and tearDown closes the socket so the server's accept loop ends.
 */
package com.melnebex.orc.gateway;

import com.melnebex.orc.message.OrcDictionary;
import com.melnebex.orc.message.OrcMessage;
import com.melnebex.orc.stub.OrcServerStub;
import com.melnebex.util.notification.AttributeChangeAdapter;
import com.melnebex.util.notification.AttributeChangeEvent;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import junit.framework.TestCase;

/**
 * Runs an OrcGateway against the ORC server stand-in (stubs/com/melnebex/orc/stub/OrcServerStub)
 * on a free local port.
 */
public class OrcGatewayTestCase extends TestCase
{
	private ServerSocket serverSocket;
	private File instrumentsFile;

	protected void setUp() throws Exception
	{
		instrumentsFile = File.createTempFile("instruments", ".txt");
		FileWriter writer = new FileWriter(instrumentsFile);
		// Market and feedcode pairs in deliberately unsorted order; testInstrumentDownload relies
		// on this order.
		writer.write("M2 C\nM1 B\nM1 A\n");
		writer.close();
		// Port 0 lets the system pick a free port, which openGateway reads back with getLocalPort.
		serverSocket = new ServerSocket(0);
		// The stub reads the instruments file in its constructor, so the writer must be closed
		// before this line.
		new Thread(new OrcServerStub(serverSocket, "user", "secret", instrumentsFile.getPath())).start();
	}

	protected void tearDown() throws Exception
	{
		// Closing the socket makes the stub's accept throw, which ends its run loop.
		serverSocket.close();
		instrumentsFile.delete();
	}

	private OrcGateway openGateway(String password) throws Exception
	{
		OrcGateway gateway = new OrcGateway();
		Properties props = new Properties();
		props.setProperty(OrcGateway.HOSTNAME_ATTR, "localhost");
		props.setProperty(OrcGateway.PORT_ATTR, String.valueOf(serverSocket.getLocalPort()));
		props.setProperty(OrcGateway.LOGIN_ID_ATTR, "user");
		props.setProperty(OrcGateway.PASSWORD_ATTR, password);
		gateway.setAttributes(props);
		gateway.openComponent();
		return gateway;
	}

	/** Sleeps a little between polls, failing once 10 s have passed since start */
	private static void pause(long start) throws InterruptedException
	{
		// start is fixed for a whole wait, so the 10 s limit covers every poll since start, not
		// each poll alone.
		if(System.currentTimeMillis() - start > 10000L) fail("timed out");
		Thread.sleep(50L);
	}

	public void testInstrumentDownload() throws Exception
	{
		OrcGateway gateway = openGateway("secret");
		gateway.setComponentActive(true);
		long start = System.currentTimeMillis();
		while(gateway.getConnectionStatus() != IOrcGateway.CONN_STATUS_LOGGED_IN) pause(start);

		// Both the handler and the polling loop below take this list's own lock, because they may
		// run on different threads.
		final List replies = new ArrayList();
		gateway.addMessageHandler(new IOrcMessageHandler() {
			public boolean onMessageFromOrc(OrcMessage message)
			{
				synchronized(replies) { replies.add(message); }
				return true;
			} } );
		gateway.sendMessage(new OrcMessage("INSTRUMENT_DOWNLOAD"));
		while(true) {
			synchronized(replies) { if(!replies.isEmpty()) break; }
			pause(start);
		}

		OrcMessage reply = (OrcMessage)replies.get(0);
		assertTrue(reply.isReply());
		assertEquals("INSTRUMENT_DOWNLOAD", reply.getMessageType());
		assertEquals(0, reply.getError());
		// market -> feedcodes, in the order received
		TreeMap market2Sec = new TreeMap();
		OrcDictionary instrumentList = reply.getRequiredDictionary("instrument_list");
		// Numbered dictionaries start at 1, and the loop stops at the first index that returns
		// null.
		for(int i = 1; instrumentList.getDictionary("instrument_id", i) != null; i++) {
			OrcDictionary instrument = instrumentList.getDictionary("instrument_id", i);
			String market = instrument.getRequiredStringValue("market");
			if(!market2Sec.containsKey(market)) market2Sec.put(market, new ArrayList());
			((List)market2Sec.get(market)).add(instrument.getRequiredStringValue("feedcode"));
		}
		// The file order is M2 C, M1 B, M1 A. The TreeMap sorts the markets so M1 comes first,
		// while each list keeps the order received, so M1 holds B before A.
		assertEquals("{M1=[B, A], M2=[C]}", market2Sec.toString());

		gateway.logout();
		while(gateway.getConnectionStatus() != IOrcGateway.CONN_STATUS_LOGGED_OUT) pause(start);
		gateway.setComponentActive(false);
	}

	public void testReconnectAfterLogout() throws Exception
	{
		OrcGateway gateway = openGateway("secret");
		gateway.setComponentActive(true);
		long start = System.currentTimeMillis();
		while(gateway.getConnectionStatus() != IOrcGateway.CONN_STATUS_LOGGED_IN) pause(start);
		gateway.logout();
		while(gateway.getConnectionStatus() != IOrcGateway.CONN_STATUS_LOGGED_OUT) pause(start);
		gateway.setComponentActive(false);
		// a reactivated gateway logs in again
		gateway.setComponentActive(true);
		// Resetting start gives the second login its own 10 s.
		start = System.currentTimeMillis();
		while(gateway.getConnectionStatus() != IOrcGateway.CONN_STATUS_LOGGED_IN) pause(start);
		gateway.setComponentActive(false);
	}

	public void testWrongPassword() throws Exception
	{
		OrcGateway gateway = openGateway("wrong");
		final List statuses = new ArrayList();
		// The listener is added before activation so that no status change is missed.
		gateway.getComponentStatus().addAttributeChangeListener(new AttributeChangeAdapter() {
			public void attributeChanged(AttributeChangeEvent e)
			{
				if(IOrcGateway.CONNECTION_STATUS_ATTR.equals(e.getAttributeName())) {
					synchronized(statuses) { statuses.add(e.getNewValue()); }
				}
			} }, false);
		gateway.setComponentActive(true);

		// the refused login drops the connection: "Login sent" is followed by "Disconnected"
		long start = System.currentTimeMillis();
		while(true) {
			synchronized(statuses) {
				// The search for Disconnected starts at the first Login sent, so a Disconnected
				// reported before the login does not end the loop.
				int loginSent = statuses.indexOf(new Integer(IOrcGateway.CONN_STATUS_LOGIN_SENT));
				if(loginSent >= 0 && statuses.subList(loginSent, statuses.size())
						.contains(new Integer(IOrcGateway.CONN_STATUS_DISCONNECTED))) break;
			}
			pause(start);
		}
		gateway.setComponentActive(false);
		synchronized(statuses) {
			// The refused login must never have passed through Logged in.
			assertFalse(statuses.contains(new Integer(IOrcGateway.CONN_STATUS_LOGGED_IN)));
		}
	}
}
