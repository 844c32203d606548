// Stand-in for the Confluence host: who holds the site-wide administrator permissions.
package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;

import java.util.HashSet;
import java.util.Set;

/**
 * Here a class keeps grants in memory by user name; Confluence's PermissionManager is an
 * interface.
 */
public class PermissionManager {
    private final Set<String> systemAdministrators = new HashSet<>();
    private final Set<String> confluenceAdministrators = new HashSet<>();

    public void grantSystemAdministrator(ConfluenceUser user) {
        systemAdministrators.add(user.getName());
    }

    public void grantConfluenceAdministrator(ConfluenceUser user) {
        confluenceAdministrators.add(user.getName());
    }

    public boolean isSystemAdministrator(ConfluenceUser user) {
        return user != null && systemAdministrators.contains(user.getName());
    }

    public boolean isConfluenceAdministrator(ConfluenceUser user) {
        return user != null && confluenceAdministrators.contains(user.getName());
    }
}
