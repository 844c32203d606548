/*
 * Web fragment condition that shows its item when the current user is a system administrator, a
 * Confluence administrator, or holds the space administration permission on the space from the
 * render context. All three checks are answered by the injected permission managers, and any one
 * of them being true is enough.
 */
package com.bh.ac.dp.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

public class MySpaceAdminCondition extends BaseConfluenceCondition {

    private SpacePermissionManager spacePermissionManager;
    private PermissionManager permissionManager;


    public MySpaceAdminCondition(SpacePermissionManager spacePermissionManager, PermissionManager permissionManager) {
        this.spacePermissionManager = spacePermissionManager;
        this.permissionManager = permissionManager;
    }

    @Override
    protected boolean shouldDisplay(WebInterfaceContext context) {
        // Space taken from where the fragment renders; only the space permission check below uses
        // it.
        Space space = context.getSpace();

        ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();

        boolean isSystemAdmin = permissionManager.isSystemAdministrator(confluenceUser);
        boolean isConfluenceAdmin = permissionManager.isConfluenceAdministrator(confluenceUser);

        // SETSPACEPERMISSIONS is the Confluence permission key for administering a space.
        boolean isSpaceAdmin = spacePermissionManager.hasPermission("SETSPACEPERMISSIONS", space, confluenceUser);

        // All three checks have already run by this point, even when the first one is true.
        return (isSystemAdmin || isConfluenceAdmin || isSpaceAdmin);
    }
}
