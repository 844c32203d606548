// Stand-in for the Confluence host: the permissions that users hold in spaces.
package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.HashSet;
import java.util.Set;

public class SpacePermissionManager {
    private final Set<String> grants = new HashSet<>();

    public void grant(String permission, Space space, ConfluenceUser user) {
        grants.add(permission + "\n" + space.getKey() + "\n" + user.getName());
    }

    public boolean hasPermission(String permission, Space space, ConfluenceUser user) {
        // A null space or null user gives false here, unlike Confluence's global and anonymous
        // checks.
        return space != null && user != null
                && grants.contains(permission + "\n" + space.getKey() + "\n" + user.getName());
    }
}
