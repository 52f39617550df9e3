package com.melnebex.util.security.auth;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * A CallbackHandler that answers with the user name and password given to
 * its constructor instead of asking anyone. It answers NameCallback and
 * PasswordCallback, which XmlLoginModule asks for, and refuses others.
 */
public class ParameterizedCallbackHandler implements CallbackHandler {

    private String user;

    private String password;

    public ParameterizedCallbackHandler( String user, String password ) {
        this.user = user;
        this.password = password;
    }

    /**
     * @throws UnsupportedCallbackException for a callback other than
     *   NameCallback or PasswordCallback
     */
    public void handle( Callback[] callbacks ) throws UnsupportedCallbackException {
        for ( int i = 0; i < callbacks.length; i++ ) {
            if ( callbacks[i] instanceof NameCallback ) {
                ((NameCallback) callbacks[i]).setName( user );
            } else if ( callbacks[i] instanceof PasswordCallback ) {
                ((PasswordCallback) callbacks[i]).setPassword(
                    password == null ? null : password.toCharArray() );
            } else {
                throw new UnsupportedCallbackException( callbacks[i], "Unrecognized Callback" );
            }
        }
    }
}
