// Stand-in for the Confluence host: published when a label is removed from a page.
package com.atlassian.confluence.event.events.label;

import com.atlassian.confluence.labels.Label;

public class LabelRemoveEvent extends LabelEvent {
    public LabelRemoveEvent(Label label) {
        super(label);
    }
}
