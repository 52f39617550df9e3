/*
 * Converts between a connection point and its text name, in both directions. format joins an
 * optional application ID, the external party's text and, when that is non-empty, our party's
 * text. parse splits a name at the first ":" and then on "/", reads up to three dot-separated ID
 * fields per side with DotPartyTokenizer, and builds a ConnectionPoint from them.
 */
package com.melnebex.fix.util;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.Party;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.text.ParseException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Parses name strings with the format appID:<senderID>.<subID>.<locationID>/<senderID>.<subID>.<locationID>.
 * Everything is optional except for the target party's name.
 *
 *
 */

public class ConnectionPointNameParser {


    // Fields
    private static ILogger logger_ = LoggerManager.getLogger(ConnectionPointNameParser.class);
    /**
     * Separates the external party, which is written first, from our party.
     */
    public static final String DELIMITER_PARTY = "/";
    public static final String DELIMITER_APPLICATION = ":";

    // Methods

    public String format(IConnectionPoint cp) {
        String applicationID = cp.getApplicationID();
        String externalPartyOutput = cp.getExternalParty().toString();
        String ourPartyOutput = cp.getOurParty().toString();

        StringBuffer out = new StringBuffer();
        // A null or empty application ID gets no ":" prefix, so the name starts with the external
        // party.
        if (applicationID != null && applicationID.length() != 0) {
            out.append(applicationID);
            out.append(DELIMITER_APPLICATION);
        }

        out.append(externalPartyOutput);
        // Our party and its "/" are left out when its text is empty; for example, app "appID" with
        // parties "a.b" and "d.e.f" gives "appID:a.b/d.e.f".
        if (ourPartyOutput.length() != 0) {
            out.append(DELIMITER_PARTY);
            out.append(ourPartyOutput);
        }

        return out.toString();
    }
    
    public ConnectionPoint parse(String name) throws ParseException {
        if (logger_.isDebugEnabled())
            logger_.debug("parse("+name+") called");


        // get the application ID
        StringTokenizer appTokenizer = new StringTokenizer(name, DELIMITER_APPLICATION, true);
        // Delimiters count as tokens here, so a name with no ":" gives 1, "appID:" gives 2 and
        // "app:x" gives 3.
        int tokenCount = appTokenizer.countTokens();
        String afterAppName = null;
        String applicationID = null;
        switch (tokenCount) {
            case 0:
                throw new ParseException("Empty name.",0);
            case 1:
                applicationID = null;
                afterAppName = name;
                break;
            case 2:
                throw new ParseException("No parties found.", name.indexOf(DELIMITER_APPLICATION));
            default:
                applicationID = appTokenizer.nextToken(); // app ID
                appTokenizer.nextToken(); // delimiter
                StringBuffer rest = new StringBuffer();
                // Only the first ":" ends the application ID; the remaining tokens, delimiters
                // included, are joined back, so "app:a:b/c" leaves "a:b/c".
                while (appTokenizer.hasMoreTokens()) {
                    rest.append(appTokenizer.nextToken());
                }
                afterAppName = rest.toString();
        }


        // get the parties list
        StringTokenizer tokenizer = new StringTokenizer(afterAppName, DELIMITER_PARTY);
        // Runs of "/" yield no empty tokens, so "Fats Fast Market/" counts 1 and parses with only
        // the external party.
        tokenCount = tokenizer.countTokens();
        if (tokenCount == 0)
            throw new ParseException("No parties found. expected: 2", 0);
        if (tokenCount > 2)
            throw new ParseException("Too many parties found. expected: 2 found: " + tokenCount, name.indexOf(DELIMITER_PARTY, name.indexOf(DELIMITER_PARTY) + DELIMITER_PARTY.length()));


        // create the party objects
        // if Our party is missing, we will create party w/ empty hashtable. Thus, Our party will never be null.
        String externalPartyName = tokenizer.nextToken();
        // One Properties object collects both parties' fields, our party's under "our"-prefixed
        // keys and the external party's under plain keys. The same object is passed to both Party
        // constructors and, when there is no application ID, to the ConnectionPoint.
        Properties props = new Properties();
        if (tokenCount == 2) {
            String idField;
            String ourPartyName = tokenizer.nextToken();
            DotPartyTokenizer ourTokenizer = new DotPartyTokenizer(ourPartyName);
            idField = ourTokenizer.nextToken();
            // A null field, from an absent or empty dot segment, leaves its key unset.
            if (idField != null) props.setProperty("ourcompid", idField);
            idField = ourTokenizer.nextToken();
            if (idField != null) props.setProperty("oursubid", idField);
            idField = ourTokenizer.nextToken();
            if (idField != null) props.setProperty("ourlocationid", idField);
        }
        Party ourParty = new Party(props);

        Party externalParty = null;
        DotPartyTokenizer externalTokenizer = new DotPartyTokenizer(externalPartyName);
        String idField = externalTokenizer.nextToken();
        if (idField != null) props.setProperty("compid", idField);
        idField = externalTokenizer.nextToken();
        if (idField != null) props.setProperty("subid", idField);
        idField = externalTokenizer.nextToken();
        if (idField != null) props.setProperty("locationid", idField);
        externalParty = new Party(props);


        // return the cp object
        ConnectionPoint cp;
        // Without an application ID the connection point is built from the collected properties
        // alone.
        if (applicationID != null) {
            cp = new ConnectionPoint(externalParty, ourParty, applicationID);
        }
        else {
            cp = new ConnectionPoint(props);
        }
        return cp;
    }
}
