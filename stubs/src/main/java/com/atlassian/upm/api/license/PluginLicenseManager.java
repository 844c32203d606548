// Stand-in for the Confluence host: the plugin's licence. It answers that there is none; only a
// test's own call to setLicense gives it one.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import io.atlassian.fugue.Option;

public class PluginLicenseManager {
    private volatile PluginLicense license;

    public Option<PluginLicense> getLicense() {
        return Option.option(license);
    }

    /** For tests only. */
    public void setLicense(PluginLicense license) {
        this.license = license;
    }
}
