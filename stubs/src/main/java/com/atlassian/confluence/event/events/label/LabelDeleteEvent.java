// Stand-in for the Confluence host: published when a label that no page carries any more is deleted.
package com.atlassian.confluence.event.events.label;

import com.atlassian.confluence.labels.Label;

public class LabelDeleteEvent extends LabelEvent {
    public LabelDeleteEvent(Label label) {
        super(label);
    }
}
