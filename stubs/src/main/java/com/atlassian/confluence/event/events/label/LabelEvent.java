// Stand-in for the Confluence host: what the four label events share, the label they tell of.
package com.atlassian.confluence.event.events.label;

import com.atlassian.confluence.labels.Label;

public abstract class LabelEvent {
    private final Label label;

    protected LabelEvent(Label label) {
        this.label = label;
    }

    public Label getLabel() {
        return label;
    }
}
