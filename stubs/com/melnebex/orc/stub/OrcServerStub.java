/*
 * Stand-in for an ORC trading server, so that OrcGateway and OrcGatewayTester can be run where no
 * ORC server can be had. It is not the ORC server and knows only LOGIN, PING, LOGOUT and
 * INSTRUMENT_DOWNLOAD; any other request is printed and left unanswered. It never pings by itself.
 * Messages are read and written with the project's own orc/parser and orc/builder classes.
 *
 * usage: OrcServerStub port loginId password instrumentsFile
 *
 * The instruments file holds one instrument a line: its market and its feedcode, separated by
 * blanks. Blank lines and lines starting with '#' are skipped. Neither may hold '|', '{' or '}'.
 */
package com.melnebex.orc.stub;

import com.melnebex.orc.builder.OrcMessageWriter;
import com.melnebex.orc.constants.OrcConstants;
import com.melnebex.orc.message.OrcDictionary;
import com.melnebex.orc.message.OrcMessage;
import com.melnebex.orc.parser.OrcProtocolPullParser;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class OrcServerStub implements Runnable
{
	private ServerSocket serverSocket_;
	private String loginId_;
	private String password_;
	/** Pairs of market and feedcode, in file order */
	private List instruments_ = new ArrayList();

	public static void main(String[] args) throws Exception
	{
		OrcServerStub stub = new OrcServerStub(new ServerSocket(Integer.parseInt(args[0])),
				args[1], args[2], args[3]);
		System.out.println("ORC stand-in listening on port " + args[0] + " with "
				+ stub.instruments_.size() + " instruments from " + args[3]);
		stub.run();
	}

	/**
	 * @param serverSocket the socket to accept connections on; closing it stops run()
	 * @param loginId the only login id accepted
	 * @param password the only password accepted
	 * @param instrumentsFile the instruments file
	 * @throws IOException if the instruments file cannot be read
	 */
	public OrcServerStub(ServerSocket serverSocket, String loginId, String password,
			String instrumentsFile) throws IOException
	{
		serverSocket_ = serverSocket;
		loginId_ = loginId;
		password_ = password;
		BufferedReader reader = new BufferedReader(new FileReader(instrumentsFile));
		try {
			for(String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] fields = line.trim().split("\\s+");
				if(fields[0].length() == 0 || fields[0].startsWith("#")) continue;
				instruments_.add(fields);
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Accepts connections until the server socket is closed, serving each on its own thread.
	 */
	public void run()
	{
		try {
			while(true) {
				final Socket socket = serverSocket_.accept();
				new Thread(new Runnable() { public void run()
					{ serve(socket); } } ).start();
			}
		} catch(IOException xx) {
			// the server socket was closed
		}
	}

	/**
	 * Answers the requests of one client until it disconnects or logs out.
	 */
	private void serve(Socket socket)
	{
		try {
			OrcProtocolPullParser parser = new OrcProtocolPullParser();
			parser.setInput(socket.getInputStream());
			boolean open = true;
			while(open) {
				parser.reset();
				OrcMessage request = new OrcMessage();
				request.build(parser);
				String type = request.getMessageType();

				OrcMessage reply = new OrcMessage();
				reply.set("reply_to", request.getRequiredDictionary("message_info"));
				if("LOGIN".equals(type)) {
					// the gateway writes an empty password as ""
					String password = request.getStringValue("password", "");
					if("\"\"".equals(password)) password = "";
					if(loginId_.equals(request.getStringValue("login_id", null))
							&& password_.equals(password)) {
						reply.set("error", OrcConstants.Errors.ERR_NONE);
						reply.set("utc_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
					} else {
						reply.set("error", OrcConstants.Errors.ERR_LOGIN);
						reply.set("error_description", "wrong login_id or password");
					}
				} else if("PING".equals(type)) {
					reply.set("error", OrcConstants.Errors.ERR_NONE);
				} else if("LOGOUT".equals(type)) {
					reply.set("error", OrcConstants.Errors.ERR_NONE);
					open = false;
				} else if("INSTRUMENT_DOWNLOAD".equals(type)) {
					reply.set("error", OrcConstants.Errors.ERR_NONE);
					OrcDictionary instrumentList = reply.newDict("instrument_list");
					for(int i = 0; i < instruments_.size(); i++) {
						String[] instrument = (String[])instruments_.get(i);
						instrumentList.newNumberedDict("instrument_id")
								.set("market", instrument[0])
								.set("feedcode", instrument[1]);
					}
				} else {
					System.out.println("ORC stand-in: not answered: " + request);
					continue;
				}

				OrcMessageWriter writer = new OrcMessageWriter();
				reply.flatten(writer);
				writer.write(socket.getOutputStream());
				System.out.println("ORC stand-in: " + type + " answered: " + writer);
			}
		} catch(EOFException xx) {
			// the client disconnected
		} catch(Exception xx) {
			System.out.println("ORC stand-in: " + xx);
		} finally {
			try { socket.close(); } catch(IOException xx) { }
		}
	}
}
