/*
 * Drives an OrcGateway by hand. It sets the connection attributes, taking host and port from the
 * first two arguments or from defaults, then opens and activates the gateway and polls until the
 * connection status reaches 3 (logged in). It then sends an INSTRUMENT_DOWNLOAD request and
 * registers a handler that prints the markets and feed codes from the reply. After two minutes it
 * logs out, polls until the status reaches 5 (logged out) and deactivates. Any exception along the
 * way is logged and ends main.
 */
package com.melnebex.orc.gateway;

import com.melnebex.orc.message.OrcDictionary;
import com.melnebex.orc.message.OrcMessage;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.notification.AttributeChangeAdapter;
import com.melnebex.util.notification.AttributeChangeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

public class OrcGatewayTester
{
    static private ILogger logger = LoggerManager.getLogger(OrcGatewayTester.class);

    public static void main(String[] args)
    {
        final OrcGateway receiver = new OrcGateway();
        Properties props = new Properties();
        props.setProperty(OrcGateway.HOSTNAME_ATTR, args.length > 0 ? args[0] : "192.168.0.10");
        props.setProperty(OrcGateway.PORT_ATTR, args.length > 1 ? args[1] : "6980");
        props.setProperty(OrcGateway.LOGIN_ID_ATTR, "admin");
        props.setProperty(OrcGateway.PASSWORD_ATTR, "");
        props.setProperty(OrcGateway.ALLOW_PING_ATTR, "true");
        props.setProperty(OrcGateway.DEBUG_ATTR, "true");
        // Attributes must be set before openComponent, because the first open reads and validates
        // them through loadAttributes.
        receiver.setAttributes(props);

        try {
            receiver.openComponent();

            // Logs each connectionStatus change as a name, using the new value as an index into
            // CONN_STATUS_STRS. It also logs each lastPingTime change, which the gateway sets
            // whenever a PING arrives.
            receiver.getComponentStatus().addAttributeChangeListener(new AttributeChangeAdapter() {
                public void attributeChanged(AttributeChangeEvent e)
                {
                    String attribute = e.getAttributeName();
                    if("connectionStatus".equals(attribute)) {
                        int status = ((Integer)e.getNewValue()).intValue();
                        logger.info("Attribute Changed: connectionStatus="
                                + IOrcGateway.CONN_STATUS_STRS[status]);
                    } else if("lastPingTime".equals(attribute)) {
                        logger.info("Attribute Changed: Ping: " + e.getNewValue());
                    }
                } } , false);

            // Activation starts the gateway's reader thread. That thread connects (status 1),
            // sends the login (status 2) and sets status 3 when the login reply arrives, so the
            // login happens asynchronously and must be polled.
            receiver.setComponentActive(true);

            // wait until logged in
            while(receiver.getConnectionStatus() != 3) {
                Thread.sleep(100L);
            }

            OrcMessage instrumentDownload = new OrcMessage("INSTRUMENT_DOWNLOAD");
            receiver.sendMessage(instrumentDownload);

            receiver.addMessageHandler(new MessageHandler());

            Thread.sleep(2 * 60 * 1000L);

            // logout sends LOGOUT and sets status 4. The gateway moves to status 5 only when a
            // LOGOUT reply with error 0 arrives, and then its reader loop exits.
            receiver.logout();

            // wait until logged out
            while(receiver.getConnectionStatus() != 5) {
                Thread.sleep(100L);
            }

            // Deactivating closes the socket and waits up to 5 seconds for the reader thread to
            // finish.
            receiver.setComponentActive(false);
        } catch(Exception xx) {
            logger.error("Error", xx);
        }
    }

    /**
     * Returns true after printing an INSTRUMENT_DOWNLOAD reply and false for any other message.
     */
    private static class MessageHandler implements IOrcMessageHandler
    {
        public boolean onMessageFromOrc(OrcMessage message) throws Exception
        {
            if(message.isReply()) {
                if("INSTRUMENT_DOWNLOAD".equalsIgnoreCase(message.getMessageType())) {
                    HashMap/*String->List*/ market2SecMap = new HashMap();
                    OrcDictionary instrumentList = message.getDictionary("instrument_list", null);
                    if(instrumentList != null) {
                        // Instruments are keyed instrument_id1, instrument_id2 and so on, and the
                        // scan stops at the first missing index. For example, with ids 1, 2 and 4,
                        // only the first two are read.
                        for(int instrIdx = 1;; instrIdx++) {
                            OrcDictionary instrumentDict = instrumentList.getDictionary("instrument_id" + instrIdx, null);
                            if(instrumentDict == null) break;
                            String market = instrumentDict.getStringValue("market", null);
                            // Instruments that lack a market or a feedcode are skipped. Feed codes
                            // are grouped per market in arrival order, and duplicates are kept.
                            if(market != null) {
                                String secFeedCode = instrumentDict.getStringValue("feedcode", null);
                                if(secFeedCode != null) {
                                    List sectys = (List)market2SecMap.get(market);
                                    if(sectys == null) {
                                        sectys = new ArrayList();
                                        market2SecMap.put(market, sectys);
                                    }
                                    sectys.add(secFeedCode);
                                }
                            }
                        }

                        // The TreeSet sorts the market names, so both tables list markets in the
                        // same order. The first table shows each market with its feed-code count,
                        // such as "  X (3)".
                        SortedSet orderedMarkets = new TreeSet(market2SecMap.keySet());
                        System.out.println("Markets");
                        System.out.println("-------");
                        for(Iterator mktIter = orderedMarkets.iterator(); mktIter.hasNext();) {
                            String market = (String)mktIter.next();
                            System.out.println("  " + market + " (" + ((List)market2SecMap.get(market)).size() + ")");
                        }
                        System.out.println();
                        System.out.println();
                        System.out.println("Market\tSecurity");
                        System.out.println("------\t--------");
                        for(Iterator marketIter = orderedMarkets.iterator(); marketIter.hasNext();) {
                            String market = (String)marketIter.next();
                            List securities = (List)market2SecMap.get(market);
                            // Sorts that market's feed codes in place, then prints one
                            // tab-separated market and feed code row for each.
                            Collections.sort(securities);
                            for(Iterator feedCodeIter = securities.iterator(); feedCodeIter.hasNext();) {
                                String feedCode = (String)feedCodeIter.next();
                                System.out.println(market + "\t " + feedCode);
                            }
                        }
                    }
                    // got it
                    return true;
                }
            }
            return false;
        }
    }

}
