package com.bh.ac.dp.services;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.upm.api.license.PluginLicenseManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service that checks the license and the permissions of the current user
 */
@Component
public class ConditionsCheckerServiceImpl implements ConditionsCheckerService {

    private final PluginLicenseManager pluginLicenseManager;
    private final PermissionManager permissionManager;
    private final SpacePermissionManager spacePermissionManager;

    @Autowired
    public ConditionsCheckerServiceImpl(PluginLicenseManager pluginLicenseManager, PermissionManager permissionManager, SpacePermissionManager spacePermissionManager) {
        this.pluginLicenseManager = pluginLicenseManager;
        this.permissionManager = permissionManager;
        this.spacePermissionManager = spacePermissionManager;
    }

    /**
     * @return true only when a license is present and reports no error
     */
    @Override
    public boolean isLicenseOK() {
        return pluginLicenseManager.getLicense().isDefined() && !pluginLicenseManager.getLicense().get().getError().isDefined();
    }

    /**
     * @return true when the user is a system or a Confluence administrator
     */
    @Override
    public boolean isSystemConfAdmin(ConfluenceUser confluenceUser) {
        return permissionManager.isSystemAdministrator(confluenceUser) || permissionManager.isConfluenceAdministrator(confluenceUser);
    }

    /**
     * @return true when the current user holds SETSPACEPERMISSIONS in the space
     */
    @Override
    public boolean isSpaceAdmin(Space space) {
        return spacePermissionManager.hasPermission("SETSPACEPERMISSIONS", space, AuthenticatedUserThreadLocal.get());
    }
}
