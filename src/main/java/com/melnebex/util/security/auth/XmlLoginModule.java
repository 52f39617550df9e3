package com.melnebex.util.security.auth;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.xml.XMLUtility;

import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XmlLoginModule provides a sample implementation of a LoginModule which
 * prompts users for a username and password and verifies the password against
 * the password stored in the user's XML file.
 */
public class XmlLoginModule implements LoginModule {

    /** Option specifying XML file containing valid usernames and passwords */
    public static final String OPTION_USERS_FILE = "userFile";

    /** The Root element */
    public static final String ELEMENT_USERS = "Users";

    /** User constant */
    public static final String ELEMENT_USER = "User";

    /** Group constant */
    public static final String ELEMENT_GROUP = "Group";

    /** Username constant */
    public static final String ATT_NAME = "name";

    /** Password constant */
    public static final String ATT_PASSWORD = "password";

    private static ILogger logger = LoggerManager
            .getLogger(XmlLoginModule.xmlLoginModuleClass == null ? (xmlLoginModuleClass = classForName("com.melnebex.util.security.auth.XmlLoginModule"))
                    : XmlLoginModule.xmlLoginModuleClass);

    // initial state
    private Subject subject;
    private CallbackHandler callbackHandler;
    private Map sharedState;
    private Map options;

    // configurable option
    private boolean debug = false;
    private String userFile;

    // the authentication status
    private boolean succeeded = false;
    private boolean commitSucceeded = false;

    // the authenticated user's information
    private UserInfo userInfo;

    /**
     * Initialize this <code>LoginModule</code>.
     * 
     *<p>
     * 
     * @param subject
     *            the <code>Subject</code> to be authenticated. <p>
     * 
     * @param callbackHandler
     *            a <code>CallbackHandler</code> for communicating with the
     *            end user (prompting for usernames and passwords, for example).
     *            <p>
     * 
     * @param sharedState
     *            shared <code>LoginModule</code> state. <p>
     * 
     * @param options
     *            options specified in the login <code>Configuration</code> for
     *            this particular <code>LoginModule</code>.
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler,
            Map sharedState, Map options) {

        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;

        // initialize any configured options

        debug = "true".equalsIgnoreCase((String) options.get("debug"));
        userFile = (String) options.get("userFile");
    }

    /**
     * Method to authenticate a <code>Subject</code> (phase 1).
     * 
     *<p>
     * The implementation of this method authenticates a
     * <code>Subject</code> (the user) by prompting for a username and password
     * and verifying the password with well formed XML file.
     * 
     *<p>
     * 
     * @return true in all cases (since this <code>LoginModule</code> should
     *         not be ignored).
     * 
     * @exception FailedLoginException
     *                if the authentication fails. <p>
     * 
     * @exception LoginException
     *                if this <code>LoginModule</code> is unable to perform
     *                the authentication.
     */
    public boolean login() throws LoginException {
        // read in the XML file
        Map users = readUserInfos();

        String username;
        char[] password;
        if (callbackHandler == null)
            throw new LoginException(
                    "Error: no CallbackHandler available to garner authentication information from the user");

        Callback[] callbacks = new Callback[2];
        callbacks[0] = new NameCallback("user name: ");
        callbacks[1] = new PasswordCallback("password: ", false);

        try {
            callbackHandler.handle(callbacks);
            username = ((NameCallback) callbacks[0]).getName();
            char[] tmpPassword = ((PasswordCallback) callbacks[1])
                    .getPassword();

            if (tmpPassword == null)
                tmpPassword = new char[0];

            password = new char[tmpPassword.length];
            System.arraycopy(tmpPassword, 0, password, 0, tmpPassword.length);
            ((PasswordCallback) callbacks[1]).clearPassword();

        } catch (IOException ioe) {
            throw new LoginException(ioe.toString());
        } catch (UnsupportedCallbackException uce) {
            throw new LoginException(
                    "Error: "
                            + uce.getCallback().toString()
                            + " not available to garner authentication information "
                            + "from the user");
        }

        // print debugging information
        if (debug) {
            logger.info("user entered user name: " + username);
        }

        // verify the username/password
        boolean usernameCorrect = false;
        boolean passwordCorrect = false;

        userInfo = (UserInfo) users.get(username);

        if (userInfo != null)
            usernameCorrect = true;

        if (usernameCorrect && userInfo.userPassword.equals(new String(password))) {
            // authentication succeeded!!!
            passwordCorrect = true;
            if (debug)
                logger.info("authentication succeeded");
            succeeded = true;
            return true;
        } else {
            // authentication failed -- clean out state
            if (debug)
                logger.info("authentication failed");
            succeeded = false;
            username = null;
            for (int i = 0; i < password.length; i++)
                password[i] = ' ';
            password = null;
            if (!usernameCorrect)
                throw new FailedLoginException("User Name Incorrect");
            else
                throw new FailedLoginException("Password Incorrect");
        }
    }

    /**
     * Method to commit the authentication process (phase 2).
     * 
     *<p>
     * 
     * This method is called if the LoginContext's overall authentication
     * succeeded (the relevant REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL
     * LoginModules succeeded).
     * 
     *<p>
     * 
     * If this LoginModule's own authentication attempt succeeded (checked by
     * retrieving the private state saved by the <code>login</code> method),
     * then this method associates the user and group principals with the
     * <code>Subject</code>. If this LoginModule's own authentication attempt
     * failed, then this method returns false.
     * 
     *<p>
     * 
     * @exception LoginException
     *                if the commit fails.
     * 
     * @return true if this LoginModule's own login and commit attempts
     *         succeeded, or false otherwise.
     */
    public boolean commit() throws LoginException {
        if (succeeded == false) {
            return false;
        } else {
            // add the user principal to the subject
            Set principals = subject.getPrincipals();
            if (principals.contains(userInfo.userPrincipal) == false) {
                principals.add(userInfo.userPrincipal);

                if (debug) {
                    logger.info("added user principal to Subject: "
                            + userInfo.userPrincipal);
                }
            }

            // Add the groups associated with the user.
            for (Iterator iterator = userInfo.userGroups.iterator(); iterator.hasNext();) {
                Principal group = (Principal) iterator.next();

                if (principals.contains(group) == false) {
                    principals.add(group);

                    if (debug) {
                        logger.info("added group principal to Subject: " + group);
                    }
                }
            }

            commitSucceeded = true;
            return true;
        }
    }

    /**
     * Method to abort the authentication process (phase 2).
     * 
     *<p>
     * 
     * This method is called if the LoginContext's overall authentication
     * failed. (the relevant REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL
     * LoginModules did not succeed).
     * 
     *<p>
     * 
     * If this LoginModule's own authentication attempt succeeded (checked by
     * retrieving the private state saved by the <code>login</code> and
     * <code>commit</code> methods), then this method cleans up any state that
     * was originally saved.
     * 
     *<p>
     * 
     * @exception LoginException
     *                if the abort fails.
     * 
     * @return false if this LoginModule's own login and/or commit attempts
     *         failed, and true otherwise.
     */
    public boolean abort() throws LoginException {
        if (succeeded == false) {
            return false;
        } else if (succeeded == true && commitSucceeded == false) {
            // login succeeded but overall authentication failed
            succeeded = false;
            userInfo = null;
        } else {
            // overall authentication succeeded and commit succeeded,
            // but someone else's commit failed
            logout();
        }
        return true;
    }

    /**
     * Logout a user.
     * 
     *<p>
     * 
     * This method removes the user and group principals associated with
     * this <code>Subject</code>.
     * 
     *<p>
     * 
     * @exception LoginException
     *                if the logout fails.
     * 
     * @return true in all cases since this <code>LoginModule</code> should
     *         not be ignored.
     */
    public boolean logout() throws LoginException {
        Set principals = subject.getPrincipals();

        if (userInfo != null) {
            principals.remove(userInfo.userPrincipal);
            for (Iterator iterator = userInfo.userGroups.iterator(); iterator.hasNext();) {
                principals.remove(iterator.next());
            }
        }

        succeeded = false;
        commitSucceeded = false;
        userInfo = null;

        return true;
    }

    /**
     * Read in and initialize the XML file of valid users.
     */
    private Map readUserInfos() throws LoginException {

        Map returnMap = new HashMap();
        if (userFile == null) {
            throw new LoginException(
                    "userFile option missing from login configuration");
        } else {

            File file = new File(userFile);
            if (!file.exists()) {
                throw new LoginException(
                        "Cannot find XML file of users: " + userFile);
            }

            Document doc;
            try {
                // parse the XML file
                doc = XMLUtility.parse(file, true, logger);
            } catch (Exception e) {
                throw new LoginException("Error parsing XML file of users: "
                        + userFile);
            }

            Element usersElement = (Element) doc.getElementsByTagName(
                    XmlLoginModule.ELEMENT_USERS).item(0);

            NodeList userNodes = usersElement.getElementsByTagName(
                    XmlLoginModule.ELEMENT_USER);
            int userLength = userNodes.getLength();
            for (int i = 0; i < userLength; i++) {
                Element userElement = (Element) userNodes.item(i);
                String username = userElement.getAttribute(
                        XmlLoginModule.ATT_NAME);
                String password = userElement.getAttribute(
                        XmlLoginModule.ATT_PASSWORD);

                UserInfo userInfo = new UserInfo(username, password,
                        new SimpleUserPrincipal(username));

                returnMap.put(username, userInfo);

                NodeList groupNodes = userElement.getElementsByTagName(
                        XmlLoginModule.ELEMENT_GROUP);
                int groupLength = groupNodes.getLength();
                for (int j = 0; j < groupLength; j++) {
                    Element groupElement = (Element) groupNodes.item(j);
                    String groupname = groupElement.getAttribute(
                            XmlLoginModule.ATT_NAME);

                    userInfo.userGroups.add(new SimpleGroupPrincipal(
                            groupname));
                }
            }
        }

        return returnMap;
    }

    static Class xmlLoginModuleClass;
    
    static Class classForName(String className) {
  	  try {
  	      return Class.forName(className);
  	  } catch(ClassNotFoundException e) {
  	      throw new NoClassDefFoundError(e.getMessage());
  	  }
     }      
}
