/*
 * Web fragment condition that shows its item only when the plugin license manager holds a license
 * and that license reports no error.
 */
package com.bh.ac.dp.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

public class MyLicenseCondition extends BaseConfluenceCondition {
    private final PluginLicenseManager pluginLicenseManager;

    public MyLicenseCondition (PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    @Override
    protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
        // The decision ignores the page, space and user in the context and rests on the license
        // alone.
        return licenseOK();
    }

    private boolean licenseOK() {
        if (!pluginLicenseManager.getLicense().isDefined()) { // if license not defined, return false
            return false;
        }
        // get() is reached only after isDefined() returned true above, so an absent license never
        // gets this far.
        PluginLicense license = pluginLicenseManager.getLicense().get();
        if (license.getError().isDefined()) {
            // if there are errors with the license, return false
            return false;
        }
        return true;
    }
}
