// Stand-in for the Confluence host: what a web item's condition is asked about.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.spaces.Space;

import java.util.Map;

public class WebInterfaceContext {
    private final Map<String, Object> context;

    public WebInterfaceContext(Map<String, Object> context) {
        this.context = context;
    }

    /** The space of the context map's "space" entry, or null. */
    public Space getSpace() {
        return (Space) context.get("space");
    }
}
