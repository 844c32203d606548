package com.bh.ac.dp.services;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

/**
 * Service that checks the license and the permissions of the current user
 */
public interface ConditionsCheckerService {

    boolean isLicenseOK();

    boolean isSystemConfAdmin(ConfluenceUser confluenceUser);

    boolean isSpaceAdmin(Space space);
}
