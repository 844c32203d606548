// Stand-in for the Confluence host: the page that a macro is rendered on.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.pages.Page;

public class ConversionContext {
    private final Page entity;

    public ConversionContext(Page entity) {
        this.entity = entity;
    }

    public Page getEntity() {
        return entity;
    }

    public String getSpaceKey() {
        return entity.getSpaceKey();
    }
}
