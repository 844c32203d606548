// Stand-in for the Confluence host: a label, by id and name.
package com.atlassian.confluence.labels;

public class Label {
    private final long id;
    private final String name;

    public Label(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
