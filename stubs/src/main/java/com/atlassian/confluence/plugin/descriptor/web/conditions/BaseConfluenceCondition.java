// Stand-in for the Confluence host: a condition that decides whether a web item is shown.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

import java.util.Map;

public abstract class BaseConfluenceCondition {
    /** What the host calls, with the context of the page being shown. */
    public boolean shouldDisplay(Map<String, Object> context) {
        return shouldDisplay(new WebInterfaceContext(context));
    }

    protected abstract boolean shouldDisplay(WebInterfaceContext context);
}
