// Stand-in for the Confluence host: looks pages up by id, or by space key and title.
package com.atlassian.confluence.pages;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageManager {
    private final Map<Long, Page> pages = new LinkedHashMap<>();

    public void addPage(Page page) {
        pages.put(page.getId(), page);
    }

    public Page getPage(long id) {
        return pages.get(id);
    }

    public Page getById(long id) {
        return pages.get(id);
    }

    public Page getPage(String spaceKey, String title) {
        for (Page page : pages.values()) {
            if (page.getSpaceKey().equals(spaceKey) && page.getTitle().equals(title)) {
                return page;
            }
        }
        return null;
    }
}
