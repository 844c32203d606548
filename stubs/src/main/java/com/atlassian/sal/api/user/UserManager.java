// Stand-in for the Confluence host: the user who made the request that this thread serves.
package com.atlassian.sal.api.user;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

public class UserManager {
    /** Null when nobody is signed in. */
    public UserProfile getRemoteUser() {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        return user == null ? null : new UserProfile(user.getName());
    }
}
