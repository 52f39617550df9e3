package com.melnebex.util.security.auth;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains information about a user configured in an XML file. This is a simple
 * container class.
 * 
 */
class UserInfo {
    public String userName;

    public String userPassword;

    public SimpleUserPrincipal userPrincipal;

    public List userGroups;

    /**
     * The group list starts empty for callers to fill. The other arguments are stored as given,
     * nulls included.
     */
    public UserInfo(String userName, String userPassword,
            SimpleUserPrincipal userPrincipal) {
        super();
        // empty groups list, not null
        userGroups = new ArrayList();
        this.userName = userName;
        this.userPassword = userPassword;
        this.userPrincipal = userPrincipal;
    }
}
