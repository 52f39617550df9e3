/*
 * Runs an interactive console client that sends hand-built FIX test messages over a socket. The
 * constructor does all the work in a fixed order: connect, configure optional encryption, build
 * the session with createSession, set version and CompIDs, call startSession, log on and wait for
 * the reply, start the receiver thread with processIncomingMessages, then loop reading menu codes.
 * Each code builds one message that is sent on the constructor's thread, while the receiver thread
 * reads and processes incoming messages on the same shared sess. showMenu lists message types from
 * the dictionary, but the codes the loop accepts are fixed in the constructor; the process ends
 * through System.exit in shutDown.
 */
package com.melnebex.fix.test;

import com.melnebex.fix.Session;
import com.melnebex.fix.configuration.DictionaryFactory;
import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.crypto.Crypto;
import com.melnebex.fix.dictionary.IMessageInfo;
import com.melnebex.fix.dictionary.IMessageInfos;
import com.melnebex.fix.message.AdvertisementMessage;
import com.melnebex.fix.message.AllocationACKMessage;
import com.melnebex.fix.message.AllocationMessage;
import com.melnebex.fix.message.BidRequestMessage;
import com.melnebex.fix.message.BidResponseMessage;
import com.melnebex.fix.message.BusinessMessageRejectMessage;
import com.melnebex.fix.message.CrossOrderCancelReplaceRequestMessage;
import com.melnebex.fix.message.CrossOrderCancelRequestMessage;
import com.melnebex.fix.message.DKMessage;
import com.melnebex.fix.message.DerivativeSecurityListMessage;
import com.melnebex.fix.message.DerivativeSecurityListRequestMessage;
import com.melnebex.fix.message.EmailMessage;
import com.melnebex.fix.message.ExecutionMessage;
import com.melnebex.fix.message.Field;
import com.melnebex.fix.message.HeartbeatMessage;
import com.melnebex.fix.message.IOIMessage;
import com.melnebex.fix.message.ListCancelRequestMessage;
import com.melnebex.fix.message.ListExecuteMessage;
import com.melnebex.fix.message.ListStatusMessage;
import com.melnebex.fix.message.ListStatusRequestMessage;
import com.melnebex.fix.message.ListStrikePriceMessage;
import com.melnebex.fix.message.LogonMessage;
import com.melnebex.fix.message.LogoutMessage;
import com.melnebex.fix.message.MarketDataIncrementalRefreshMessage;
import com.melnebex.fix.message.MarketDataRequestMessage;
import com.melnebex.fix.message.MarketDataRequestRejectMessage;
import com.melnebex.fix.message.MarketDataSnapshotMessage;
import com.melnebex.fix.message.MassQuoteMessage;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.MessageFields;
import com.melnebex.fix.message.MultilegOrderCancelReplaceRequestMessage;
import com.melnebex.fix.message.NewOrderCrossMessage;
import com.melnebex.fix.message.NewOrderMultilegMessage;
import com.melnebex.fix.message.NewsMessage;
import com.melnebex.fix.message.OrderCancelRejectMessage;
import com.melnebex.fix.message.OrderCancelReplaceMessage;
import com.melnebex.fix.message.OrderCancelRequestMessage;
import com.melnebex.fix.message.OrderListMessage;
import com.melnebex.fix.message.OrderMassCancelReportMessage;
import com.melnebex.fix.message.OrderMassCancelRequestMessage;
import com.melnebex.fix.message.OrderMassStatusRequestMessage;
import com.melnebex.fix.message.OrderStatusRequestMessage;
import com.melnebex.fix.message.QuoteAcknowledgementMessage;
import com.melnebex.fix.message.QuoteCancelMessage;
import com.melnebex.fix.message.QuoteMessage;
import com.melnebex.fix.message.QuoteRequestMessage;
import com.melnebex.fix.message.QuoteRequestRejectMessage;
import com.melnebex.fix.message.QuoteStatusReportMessage;
import com.melnebex.fix.message.QuoteStatusRequestMessage;
import com.melnebex.fix.message.RFQRequestMessage;
import com.melnebex.fix.message.RegistrationInstructionsMessage;
import com.melnebex.fix.message.RegistrationInstructionsResponseMessage;
import com.melnebex.fix.message.RejectMessage;
import com.melnebex.fix.message.ResendMessage;
import com.melnebex.fix.message.SecurityDefinitionMessage;
import com.melnebex.fix.message.SecurityDefinitionRequestMessage;
import com.melnebex.fix.message.SecurityListMessage;
import com.melnebex.fix.message.SecurityListRequestMessage;
import com.melnebex.fix.message.SecurityStatusMessage;
import com.melnebex.fix.message.SecurityStatusRequestMessage;
import com.melnebex.fix.message.SecurityTypeRequestMessage;
import com.melnebex.fix.message.SecurityTypesMessage;
import com.melnebex.fix.message.SequenceResetMessage;
import com.melnebex.fix.message.SettlementMessage;
import com.melnebex.fix.message.SingleOrderMessage;
import com.melnebex.fix.message.TestRequestMessage;
import com.melnebex.fix.message.TradeCaptureReportMessage;
import com.melnebex.fix.message.TradeCaptureReportRequestMessage;
import com.melnebex.fix.message.TradingSessionStatusMessage;
import com.melnebex.fix.message.TradingSessionStatusRequestMessage;
import com.melnebex.fix.message.XMLMessageMessage;
import com.melnebex.util.logger.Level;
import com.melnebex.util.logger.LoggerManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * The constructor never returns normally: control leaves it only through System.exit, in shutDown
 * or in its own outer catch.
 */
public class ClientMenu
{
	/**
	 * Socket to the server. It is created and started in the constructor, handed to the Session by
	 * createSession, and closed in shutDown.
	 */
	protected SocketConnection conn;
	/**
	 * Shared by two threads: the menu loop calls send on it, and the thread from
	 * processIncomingMessages calls getMessage and processedMessage on it.
	 */
	protected Session sess;
	/**
	 * Reads menu selections from standard input one line at a time.
	 */
	private BufferedReader dis = new BufferedReader(new InputStreamReader(System.in));
	/**
	 * Kept after construction; the constructor only reads args[0], as the host.
	 */
	protected String[] args;
	/**
	 * Must be fully configured before createSession, which passes it to the Session.
	 */
	protected Crypto crypto;
	
	public ClientMenu(String[] args)
	{
		this.args = args;
		try
		{ 
			InetAddress host;
			// With no arguments the client connects to localhost; otherwise args[0] is resolved as
			// a host name or address. The port is always 2000.
			if (args.length == 0)
			{
				host = InetAddress.getByName("localhost");
			}
			else {
				host = InetAddress.getByName(args[0]);
			}
			conn = new SocketConnection(host, 2000);
			// The connection is started before the session is built on top of it.
			conn.start();
			System.out.println("Connected to port 2000 of " + host);
			LoggerManager.setLevel(Level.INFO); // log at INFO level
			
			// Set up encryption
			crypto = new Crypto();
			// Encryption is set up only when the package is installed and the system property
			// encrypt is given. If the property is absent, crypto is left with none of these
			// settings.
			if (crypto.isEncryptionInstalled()) 
			{
				// pgp when requested, otherwise the other encryption method
				String encrypt = System.getProperty("encrypt");		
				if (encrypt != null)
				{
					// With encrypt set to pgp, method 5 is chosen with a named private key for
					// this side and a named public key for the server. The keyring files are
					// relative paths, so they resolve against the working directory.
					if (encrypt.equals("pgp"))
					{
						crypto.setEncryptMethod(5);
						crypto.setMyPrivateKey("ClientKey", "Client passphrase");
						crypto.setOthersPublicKey("ServerKey");
						crypto.setPublicKeyRing("pubring.pgp");
						crypto.setSecretKeyRing("secring.pgp");						
					}
					else 
					{
						// Any value other than pgp selects method 2 and sets no keys.
						crypto.setEncryptMethod(2);
					}
				}
			}
			else 
			{
				System.out.println("Encryption package is not installed");				
			}

			// Create the FIX session
			sess = createSession();
			System.out.println("Fix session established");
			// The FIX version and both CompIDs are set before startSession runs.
			sess.setFixVersion("4.3");
			sess.setSenderCompID("Bigbroker");
			sess.setTargetCompID("Fats Fast Market");
			startSession();

			// Send a logon and wait for the logon response
			Message msg = new LogonMessage();
			msg.setField("108", 60); // force a heartbeat of 60 seconds
			sess.send(msg);
			// Reads messages until one has tag 35 (MsgType) equal to A, the Logon reply. Every
			// earlier message is still passed to processedMessage. If a read throws, type keeps
			// its last value and the loop reads again.
			String type = null;
			do
			{
				try
				{
					msg = sess.getMessage();
					sess.processedMessage(msg);
					type = msg.getField("35").getStringFieldValue();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			while (type == null || !type.equals("A"));
			// The receiver thread starts only after the Logon reply, so until this point the
			// constructor is the only caller of getMessage. From here on, incoming messages are
			// handled by that thread and this thread only sends.
			processIncomingMessages();
			
			// Run the client menu
			String line = null;
			Message message;
			do
			{
				showMenu();
				line = ""; 
				try
				{
					// Blank lines prompt again without reprinting the menu.
					do
					{
						System.out.print("\nSelect: ");
						line = dis.readLine();
					} while (line.equals(""));
					// quit matches in any letter case. shutDown ends the JVM, so the continue
					// after it is not reached.
					if (line.equalsIgnoreCase("quit"))
					{
						shutDown();
						continue;
					}
					else if (line.equals("0"))
					{
						// Codes are compared case-sensitively with equals, so a and A build
						// different messages. Two-letter codes such as AA must be typed in full.
						message = new HeartbeatMessage("Client");	
					}
					else if (line.equals("1"))
					{
						message = new TestRequestMessage();
					}
					else if (line.equals("2"))
					{
						message = new ResendMessage(1);
					}
					else if (line.equals("3"))
					{
						message = new RejectMessage(1);
					}
					else if (line.equals("4"))
					{
						message = new SequenceResetMessage(1);
					}
					else if (line.equals("5"))
					{
						message = new LogoutMessage("BYE BYE");
					}
					else if (line.equals("6"))
					{
						message = new IOIMessage("123", "N", 
							"1", "1000");
						// Besides the IOI fields, custom tag 999 is set to the current time in the
						// JVM's default time zone.
						Date d = new Date();
						message.setDateField("999", d, false, TimeZone.getDefault());
					}
					else if (line.equals("7"))
					{
						message = new AdvertisementMessage("123", 
							"N", "CREATIVE", 
							"B", 1000);
					}
					else if (line.equals("8"))
					{
						message = new ExecutionMessage("OrderID", "123", 
							"0", "1", 
							"0", "CREATIVE", "1", 
							1000, 500, (float)12.0, 500, 500);
					}		
					else if (line.equals("9"))
					{
						message = new OrderCancelRejectMessage("Order ID", "New ClOrdID", 
							"Previous ClOrdID", "0");
					}		
					else if (line.equals("A"))
					{
						// Sends another Logon on the session that is already logged on, with the
						// same 60-second heartbeat as the first.
						message = new LogonMessage();
						message.setField("108", 60); // force a heartbeat of 60 seconds
					}		
					else if (line.equals("B"))
					{
						message = new NewsMessage("Bull Run", "Lasting 1 mth");
					}		
					else if (line.equals("C"))
					{
						message = new EmailMessage("EmailID", "0", "Bull Run", "Lasting 1 mth");
						// The UTF-8 encoding is set on the message before encoded field 357 is
						// added with the text.
						message.setMessageEncoding("UTF-8");
						message.addEncodedField("357", "Any Unicode characters");
					}
					else if (line.equals("D"))
					{
						message = new SingleOrderMessage("1", "1", "CREATIVE", "1234", "1");
						// Adds tags 22, 48, 38, 115 and 59 on top of what the constructor sets;
						// tag 38 is given as a number.
						message.setField("22", "8");
						message.setField("48", "LN659880");
						message.setField("38", 100);
						message.setField("115", "Jim Inc.");
						message.setField("59", "4");
					}
					else if (line.equals("E"))
					{
						// countParties and countLegs go to the list constructor, and the loop runs
						// countLegs times, so the two stay in step. Each pass appends ten fields
						// for one order: with 10 passes that is 100 fields, where tag 67 runs from
						// 0 to 9 and every other value repeats.
						int countParties = 10;
						int countLegs = 10;
						OrderListMessage m = new OrderListMessage("ListID", 1, countParties, countLegs);
						MessageFields fields = m.getFieldObjects();
						Field f;
						for (int ii = 0; ii < countLegs; ii++)
						{
							f = new Field("11", "17015/2003-04-01-05:06:31");
							fields.addElement(f);		
							f = new Field("67", ii);
							fields.addElement(f);		
							f = new Field("21", "3");
							fields.addElement(f);		
							f = new Field("55", "IBM");
							fields.addElement(f);		
							f = new Field("54", "1");
							fields.addElement(f);		
							f = new Field("60", "20030401-22:06:31");
							fields.addElement(f);		
							f = new Field("38", "100");
							fields.addElement(f);		
							f = new Field("40", "2");
							fields.addElement(f);		
							f = new Field("44", "100");
							fields.addElement(f);		
							f = new Field("59", "0");
							fields.addElement(f);		
						}
						message = m;
					}
					else if (line.equals("F"))
					{
						message = new OrderCancelRequestMessage("1234", "1235", "CREATIVE");
					}
					else if (line.equals("G"))
					{
						message = new OrderCancelReplaceMessage("1234", "1235", 
							"1", "CREATIVE", "1", "6");
						message.setField("38", 130);
					}
					else if (line.equals("H"))
					{
						message = new OrderStatusRequestMessage("1234", "CREATIVE", "1");
					}
					else if (line.equals("J"))
					{
						// GregorianCalendar months are zero-based, so the month argument 9 here, 3
						// in P and 11 in T refer to the tenth, fourth and twelfth months.
						message = new AllocationMessage("123", "AllocTransType", 100, 
							"New ClOrdID", "1", 1000, (new GregorianCalendar(1999, 9, 28).getTime()),
							2, "AllocAccount", 500); 
					}
					else if (line.equals("K"))
					{
						message = new ListCancelRequestMessage("ListID");
					}	
					else if (line.equals("L"))
					{
						message = new ListExecuteMessage("ListID");
					}	
					else if (line.equals("M"))
					{
						message = new ListStatusRequestMessage("ListID");
					}	
					else if (line.equals("N"))
					{
						message = new ListStatusMessage("ListID", 2, 3, 4, "ClOrdID",
							500, 500, 0, (float)12.0);
					}	
					else if (line.equals("P"))
					{
						message = new AllocationACKMessage("AllocID", 
							(new GregorianCalendar(1999, 3, 12).getTime()), 0);
					}	
					else if (line.equals("Q"))
					{
						message = new DKMessage("DK Reasons", "CREATIVE", "2");
					}	
					else if (line.equals("R"))
					{
						// After the constructor, five extra tags are set: 115, 116, 58, 22 and 48.
						message = new QuoteRequestMessage("QuoteRequestID","CREATIVE");
						message.setField("115", "Fred Pty Ltd.");
						message.setField("116", "Terry Trader");
						message.setField("58", "PENDING GOOD");
						message.setField("22","108");
						message.setField("48","LN12345");
					}	
					else if (line.equals("S"))
					{
						message = new QuoteMessage("QuoteID","CREATIVE");
					}	
					else if (line.equals("T"))
					{
						message = new SettlementMessage("SettlInstID", "SettlInstTransType",
							"SettlInstMode", "SettlInstSource", "AllocAccount",
							(new GregorianCalendar(1999, 11, 30, 14, 56, 58).getTime()));
					}	
					else if (line.equals("V"))
					{
						message = new MarketDataRequestMessage("R0001", "1", 0);
					}	
					else if (line.equals("W"))
					{
						message = new MarketDataSnapshotMessage("IBM");
					}	
					else if (line.equals("X"))
					{
						message = new MarketDataIncrementalRefreshMessage();
					}	
					else if (line.equals("Y"))
					{
						message = new MarketDataRequestRejectMessage("R0001");
					}	
					else if (line.equals("Z"))
					{
						message = new QuoteCancelMessage("Q0001", 4);
					}	
					else if (line.equals("a"))
					{
						message = new QuoteStatusRequestMessage("IBM", "1");
					}	
					else if (line.equals("b"))
					{
						message = new QuoteAcknowledgementMessage(0);
					}	
					else if (line.equals("c"))
					{
						message = new SecurityDefinitionRequestMessage("S0001", 0);
					}	
					else if (line.equals("d"))
					{
						message = new SecurityDefinitionMessage("S0001", "SR001");
					}	
					else if (line.equals("e"))
					{
						message = new SecurityStatusRequestMessage("SS001", "IBM", "0");
					}	
					else if (line.equals("f"))
					{
						message = new SecurityStatusMessage("IBM");
					}	
					else if (line.equals("g"))
					{
						message = new TradingSessionStatusRequestMessage("TSR0001", "1");
					}	
					else if (line.equals("h"))
					{
						message = new TradingSessionStatusMessage("TS001", 2);
					}	
					else if (line.equals("i"))
					{
						// Tag 296 announces two quote sets, and the appends below must match it.
						// Each set has four header fields, including its own 295 count of 2,
						// followed by two entries of eight fields each: 2 × (4 + 2 × 8) = 40
						// appended fields.
						message = new MassQuoteMessage("123");	
						message.setField("296", 2);
						MessageFields fields = message.getFieldObjects();
						Field f;
						f = new Field("302", 1); // QuoteSetId
						fields.addElement(f);
						f = new Field("311", "JC"); // UnderlyingSymbol
						fields.addElement(f);
						f = new Field("304", 2); // TotQuoteEntries
						fields.addElement(f);
						f = new Field("295", 2); // NoQuoteEntries
						fields.addElement(f);
						// A Group (One Entry)
						f = new Field("299", 1); // QuoteEntryID
						fields.addElement(f);
						f = new Field("200", "200101"); // MaturityMonthYear
						fields.addElement(f);
						f = new Field("202", "25.00"); // StrikePrice
						fields.addElement(f);
						f = new Field("201", 1); // PutOrCall
						fields.addElement(f);
						f = new Field("132", "5.00"); // BidPx
						fields.addElement(f);
						f = new Field("133", "5.25"); // OfferPx
						fields.addElement(f);
						f = new Field("134", 10); // BidSize
						fields.addElement(f);
						f = new Field("135", 10); // OfferSize
						fields.addElement(f);
						// A Group (Two Entries)
						f = new Field("299", 2); // QuoteEntryID
						fields.addElement(f);
						f = new Field("200", "200101"); // MaturityMonthYear
						fields.addElement(f);
						f = new Field("202", "30.00"); // StrikePrice
						fields.addElement(f);
						f = new Field("201", 1); // PutOrCall
						fields.addElement(f);
						f = new Field("132", "3.00"); // BidPx
						fields.addElement(f);
						f = new Field("133", "3.25"); // OfferPx
						fields.addElement(f);
						f = new Field("134", 10); // BidSize
						fields.addElement(f);
						f = new Field("135", 10); // OfferSize
						fields.addElement(f);
						// B Group
						f = new Field("302", 2); // QuoteSetId
						fields.addElement(f);
						f = new Field("311", "DC"); // UnderlyingSymbol
						fields.addElement(f);
						f = new Field("304", 2); // TotQuoteEntries
						fields.addElement(f);
						f = new Field("295", 2); // NoQuoteEntries
						fields.addElement(f);
						// B Group (One Entry)
						f = new Field("299", 1); // QuoteEntryID
						fields.addElement(f);
						f = new Field("200", "200101"); // MaturityMonthYear
						fields.addElement(f);
						f = new Field("202", "45.00"); // StrikePrice
						fields.addElement(f);
						f = new Field("201", 1); // PutOrCall
						fields.addElement(f);
						f = new Field("132", "7.00"); // BidPx
						fields.addElement(f);
						f = new Field("133", "7.25"); // OfferPx
						fields.addElement(f);
						f = new Field("134", 10); // BidSize
						fields.addElement(f);
						f = new Field("135", 10); // OfferSize
						fields.addElement(f);
						// B Group (Two Entries)
						f = new Field("299", 2); // QuoteEntryID
						fields.addElement(f);
						f = new Field("200", "200101"); // MaturityMonthYear
						fields.addElement(f);
						f = new Field("202", "50.00"); // StrikePrice
						fields.addElement(f);
						f = new Field("201", 1); // PutOrCall
						fields.addElement(f);
						f = new Field("132", "6.00"); // BidPx
						fields.addElement(f);
						f = new Field("133", "6.25"); // OfferPx
						fields.addElement(f);
						f = new Field("134", 10); // BidSize
						fields.addElement(f);
						f = new Field("135", 10); // OfferSize
						fields.addElement(f);
					
					}	
					else if (line.equals("j"))
					{
						message = new BusinessMessageRejectMessage("6",2);
					}	
					else if (line.equals("k"))
					{
						message = new BidRequestMessage("CB001", "N", 0, 1, 
							"R", "4");
					}	
					else if (line.equals("l"))
					{
						message = new BidResponseMessage();
					}	
					else if (line.equals("m"))
					{
						message = new ListStrikePriceMessage("L001", 0);
					}	
					else if (line.equals("n"))
					{
						// The XML body is a literal with embedded newlines, passed whole to the
						// message constructor.
						String XML = 
							"<?xml version='1.0'?>\n" +
							"<Simple>\n" +
							"  It doesn't get simpler than this.\n" +
							"</Simple>\n";
						message = new XMLMessageMessage(XML);
					}
					else if (line.equals("o"))
					{
						// The third constructor argument is null; group count 473 and tag 509 are
						// then set separately.
						message = new RegistrationInstructionsMessage("id", 
							"0", null);
						message.setField("473", 
							1);
						message.setField("509", "Rego details");
					}
					else if (line.equals("p"))
					{
						message = new RegistrationInstructionsResponseMessage("id", 
							"0", null, "A");
					}
					else if (line.equals("q"))
					{
						message = new OrderMassCancelRequestMessage("id", "7");
					}
					else if (line.equals("r"))
					{
						message = new OrderMassCancelReportMessage("OrderID", "7", "7");
					}
					else if (line.equals("s"))
					{
						// Count 552 is 2 and six addField calls follow, three tags per side.
						// Changing the count without changing the appended sides would leave them
						// out of step.
						message = new NewOrderCrossMessage("CrossID", 1, 
							0, "IBM", "1", "1");
						message.setField("552", 2); // 2 entries in the repeating group 
						
						message.addField(new Field("54", "1")); // repeating group entry 1 tag 1
						message.addField(new Field("11", "idA")); // repeating group entry 1 tag 2
						message.addField(new Field("38", 1000)); // repeating group entry 1 tag 3
						
						message.addField(new Field("54", "2")); // repeating group entry 2 tag 1
						message.addField(new Field("11", "idB")); // repeating group entry 2 tag 2
						message.addField(new Field("38", 1000)); // repeating group entry 2 tag 3
					}
					else if (line.equals("t"))
					{
						message = new CrossOrderCancelReplaceRequestMessage("CrossID", "CrossID2", 
							1, 0, "IBM", "1", "1"); 
						// With 552 set to 1 the group holds one side, so each of its tags is given
						// once, followed by tags 38 and 1.
						message.setField("552", 1);
						
						// 1 entry in the repeating group representing side B
						message.setField("54", "2");
						message.setField("41", "idB");
						message.setField("11", "idB2");
						
						message.setField("38", 1000);
						message.setField("1", "account");
					}
					else if (line.equals("u"))
					{
						message = new CrossOrderCancelRequestMessage("CrossID2", "CrossID3", 
							1, 0, "IBM"); 
						// Two sides of four tags each: eight addField calls after the count of 2.
						message.setField("552", 2); // 2 entries in the repeating group 
						
						message.addField(new Field("54", "1")); // repeating group entry 1 tag 1
						message.addField(new Field("41", "idA")); // repeating group entry 1 tag 2
						message.addField(new Field("11", "idA2")); // repeating group entry 1 tag 3
						message.addField(new Field("38", 1000)); // repeating group entry 1 tag 4
						
						message.addField(new Field("54", "2")); // repeating group entry 2 tag 1
						message.addField(new Field("41", "idB2")); // repeating group entry 2 tag 2
						message.addField(new Field("11", "idB3")); // repeating group entry 2 tag 3
						message.addField(new Field("38", 1000)); // repeating group entry 2 tag 4

					}
					else if (line.equals("v"))
					{
						message = new SecurityTypeRequestMessage("id");
					}
					else if (line.equals("w"))
					{
						message = new SecurityTypesMessage("id", "idresp", 
							3);
						// One group entry: count 558 is 1, followed by a single 167 value.
						message.setField("558", 1);
						message.setField("167", "CS");
					}
					else if (line.equals("x"))
					{
						message = new SecurityListRequestMessage("id", 
							4);
					}
					else if (line.equals("y"))
					{
						message = new SecurityListMessage("id", "idresp", 0);
						// Count 146 is 2, and the two symbols are added with addField, one per
						// entry, so tag 55 appears twice.
						message.setField("146", 2);
						message.addField(new Field("55", "IBM"));
						message.addField(new Field("55", "ATT"));
					}
					else if (line.equals("z"))
					{
						message = new DerivativeSecurityListRequestMessage("id", 
							4);
					}
					else if (line.equals("AA"))
					{
						message = new DerivativeSecurityListMessage("id", "idresp", 
							5);

					}
					else if (line.equals("AB"))
					{
						// A multileg order with 555 set to 0 carries no leg groups; only the
						// composite symbol, type, 461 and quantity are set.
						message = new NewOrderMultilegMessage("idA", "1", "1");
						message.setField("55", "Composite");
						message.setField("167", "MLEG");
						message.setField("461", "O");
						message.setField("555", 0); // no nested repeating groups
						message.setField("38", 1000); // order quantity

					}
					else if (line.equals("AC"))
					{
						message = new MultilegOrderCancelReplaceRequestMessage("idA", "idA2", "1", "1");
						message.setField("55", "Composite");
						message.setField("167", "MLEG");
						message.setField("461", "O");
						message.setField("555", 0); // no nested repeating groups
						message.setField("38", 1500); // order quantity
					}
					else if (line.equals("AD"))
					{
						message = new TradeCaptureReportRequestMessage("id", 
							0);
	
					}		
					else if (line.equals("AE"))
					{		
						// The transaction time and the trade date are the same Date instance. One
						// side is then given through 552 = 1 with tags 54 and 37.
						Date tranacttime = new Date();
						Date tradedate = tranacttime;
						message = new TradeCaptureReportMessage("idrep", 
							"F", true, 
							"IBM", 1000.0, 50.50, tranacttime, tradedate);
						message.setField("552", 1);
						message.setField("54", "1");
						message.setField("37", "orderid");		

					}
					else if (line.equals("AF"))
					{
						message = new OrderMassStatusRequestMessage("id", 7);
					}
					else if (line.equals("AG"))
					{
						message = new QuoteRequestRejectMessage("id", 1);
						// One related symbol: count 146 is 1 with a single tag 55.
						message.setField("146", 1);
						message.setField("55", "DUNNO");	
					}
					else if (line.equals("AH"))
					{
						message = new RFQRequestMessage("id");
						message.setField("146", 1);
						message.setField("55", "IBM");	
					}
					else if (line.equals("AI"))
					{
						message = new QuoteStatusReportMessage("id", "IBM");
					}
					else
					{
						// An unknown code is reported and the loop returns to the menu without
						// sending anything.
						System.out.println("Unhandled message type " + line);
						continue;
					}
					// Exactly one send per recognised code. It runs on this thread while the
					// receiver thread keeps reading.
					sess.send(message);
				}
				catch (Exception e)
				{
					// Any exception while building or sending is printed, and the loop shows the
					// menu again; the session stays open.
					System.out.println("Client Error " + line.charAt(0) + " : " + e.getMessage());
					e.printStackTrace();
				}
			}
			while (true);
		}
		catch (Exception e)
		{
			// A failure before the menu loop, such as in connecting, session setup or logon,
			// prints the trace and exits with status 0.
			e.printStackTrace();
			System.exit(0);
		}
	}

	/**
	 * Create the FIX session
	 */
	protected Session createSession() throws Exception
	{
		// Called once from the constructor after conn and crypto are set. A subclass can override
		// it to supply a different Session.
		return new Session(conn, crypto);
	}
	
	/**
	* Create a separate thread to just continually receive and process
	* incoming messages
	*/
	protected void processIncomingMessages()
	{
		// The loop has no exit condition: each message goes to processedMessage, and exceptions
		// are printed while reading continues. Threads inherit daemon status from their creator,
		// and main's thread is not a daemon, so this thread keeps the JVM alive. That is why
		// shutDown has to call System.exit.
		Thread thread = new Thread() {
			public void run() {
				Message message = null;
				while (true)
				{
					try
					{
						message = sess.getMessage();
						sess.processedMessage(message); // session implicitly handles some message	
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Called after the FIX version and CompIDs are set and before the Logon is sent. A subclass
	 * may override it.
	 */
	protected void startSession() throws Exception
	{
		sess.start();
	}
	
	public void shutDown()
	{
		try
		{
			Thread.sleep(3000); // wait for any messages to be sent
			// The session is closed before the connection under it. Exceptions from sleep or close
			// are swallowed, so Bye is always printed and the exit always happens.
			sess.close();
			conn.close();
		}
		catch (Exception e) {
		}
		System.out.println("Bye");
		System.exit(0);		
	}
	
	public void showMenu()
	{
		// TreeSet keeps the entries in natural String order and drops duplicates. The list is
		// therefore sorted by type code, with uppercase before lowercase and AA after A but before
		// B.
		TreeSet set = new TreeSet();
		
		System.out.println("\n\t\t\t\tFIX TEST MENU\n");
		
		IMessageInfos infos = null;
		try
		{
			// Use the dictionary to build up the menu
			infos = DictionaryFactory.getInstance().getDictionary().getMessageInfos();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
		
		Iterator itr = infos.getMessageInfosAsList().iterator();
		IMessageInfo info;
		String msgType;
		while (itr.hasNext())
		{
			info = (IMessageInfo)itr.next();
			msgType = info.getMsgType();
			// Message infos with an empty type are left out of the menu.
			if (!msgType.equals("")) 
			{
				set.add(new StringBuffer().append(msgType).append(" - ").
					append(info.getMsgName()).toString());
			}
		}
		
		// Print the entries in two columns
		int count = 0;
		itr = set.iterator();
		while (itr.hasNext())
		{
			String line = (String)itr.next();
			count++;
			// Odd-numbered entries start a row and are padded with spaces to 35 characters;
			// even-numbered entries end the row. A 13-character entry gets 22 spaces, while one of
			// 35 characters or more gets none.
			if (count % 2 == 0)
			{
				System.out.println(line);
			}
			else
			{
				System.out.print(line);
				StringBuffer spaces = new StringBuffer();
				for (int ii = 0; ii < 35 - line.length(); ii++)
				{
					spaces.append(' ');
				}
				System.out.print(spaces);
			}
		}
		
		// Ends the last row when the entry count is odd, then lists the quit option.
		System.out.println();
		System.out.println("quit - Exit");
	}
	
	public static void main(String[] args)
	{
		// All of the client's work runs inside the constructor; main only creates the object.
		new ClientMenu(args);
	}
}
