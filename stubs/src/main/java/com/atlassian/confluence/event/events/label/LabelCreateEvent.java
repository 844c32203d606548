// Stand-in for the Confluence host: published when a label that did not exist yet is created.
package com.atlassian.confluence.event.events.label;

import com.atlassian.confluence.labels.Label;

public class LabelCreateEvent extends LabelEvent {
    public LabelCreateEvent(Label label) {
        super(label);
    }
}
