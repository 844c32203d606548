// Stand-in for the Confluence host: the licence of a plugin, and what is wrong with it, if anything.
package com.atlassian.upm.api.license.entity;

import io.atlassian.fugue.Option;

public class PluginLicense {
    private final String error;

    /** The error is null for a licence that is in order. */
    public PluginLicense(String error) {
        this.error = error;
    }

    public Option<String> getError() {
        return Option.option(error);
    }
}
