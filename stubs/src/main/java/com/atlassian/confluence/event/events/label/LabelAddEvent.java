// Stand-in for the Confluence host: published when a label is added to a page.
package com.atlassian.confluence.event.events.label;

import com.atlassian.confluence.labels.Label;

public class LabelAddEvent extends LabelEvent {
    public LabelAddEvent(Label label) {
        super(label);
    }
}
