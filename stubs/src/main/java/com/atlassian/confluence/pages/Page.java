// Stand-in for the Confluence host: a page of a space, with its place in the page tree.
package com.atlassian.confluence.pages;

import java.util.ArrayList;
import java.util.List;

public class Page {
    private final long id;
    private final String spaceKey;
    private final String title;
    private final List<Page> children = new ArrayList<>();

    /** The parent is null for a page at the top of its space. */
    public Page(long id, String spaceKey, String title, Page parent) {
        this.id = id;
        this.spaceKey = spaceKey;
        this.title = title;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public long getId() {
        return id;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public String getTitle() {
        return title;
    }

    /** Every page below this one, in a new list that the caller may change. */
    public List<Page> getDescendants() {
        List<Page> descendants = new ArrayList<>();
        for (Page child : children) {
            descendants.add(child);
            descendants.addAll(child.getDescendants());
        }
        return descendants;
    }
}
