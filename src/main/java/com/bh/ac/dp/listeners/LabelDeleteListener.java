/*
 * Stores an audit entry tagged DELETE for label deletion events, passing the label id and name,
 * the remote user's name, the space key and title of the page read from the request URI, and a
 * formatted time to LabelEventModelService. It registers with the EventPublisher after Spring
 * builds it and unregisters when destroyed. Unlike the add and create handlers, it expects a URI
 * that ends in a single-label segment, so the label id from the event is also used to strip the
 * path.
 */
package com.bh.ac.dp.listeners;

import com.atlassian.confluence.event.events.label.LabelDeleteEvent;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.user.UserManager;
import com.bh.ac.dp.models.BHTLabelEventType;
import com.bh.ac.dp.services.LabelEventModelService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LabelDeleteListener implements InitializingBean, DisposableBean {

    private final EventPublisher eventPublisher;
    private final LabelEventModelService labelEventModelService;
    private final UserManager userManager;

    /**
     * Current request on this thread; its URI supplies the page id.
     */
    private final HttpContext httpContext;

    private final PageManager pageManager;

    @Autowired
    public LabelDeleteListener
            (
                    EventPublisher eventPublisher,
                    LabelEventModelService labelEventModelService,
                    UserManager userManager,
                    HttpContext httpContext,
                    PageManager pageManager
            ) {
        this.eventPublisher = eventPublisher;
        this.labelEventModelService = labelEventModelService;
        this.userManager = userManager;
        this.httpContext = httpContext;
        this.pageManager = pageManager;
    }

    /**
     * Both lookups parse the id from the URI on their own; getPage yields the space key and
     * getById the title.
     */
    @EventListener
    public void handleEvent(LabelDeleteEvent labelDeleteEvent) {
        // New instance per event, since SimpleDateFormat is not thread-safe; the pattern prints
        // month name, day, year and 12-hour time with AM/PM in the default locale and zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy h:mm:ss a");

        // Needs a logged-in user and a request URI of the form
        // <context>/rest/ui/1.0/content/<pageId>/label/<labelId>, where labelId is this event's
        // label. Example: "/wiki/rest/ui/1.0/content/12345/label/678" with context "/wiki" and
        // label 678 strips to "12345". The title lookup removes "/label/<id>" before the prefix,
        // which gives the same result. A URI of any other shape makes parseLong throw.
        labelEventModelService.createLabelEventModel(
                labelDeleteEvent.getLabel().getId(),
                labelDeleteEvent.getLabel().getName(),
                BHTLabelEventType.DELETE.toString(),
                userManager.getRemoteUser().getUsername(),
                pageManager.getPage(Long.parseLong(
                        httpContext
                                .getRequest()
                                .getRequestURI()
                                .replace(httpContext.getRequest().getContextPath(), "")
                                .replace("/rest/ui/1.0/content/", "")
                                .replace("/label/" + labelDeleteEvent.getLabel().getId(), "")
                                .replace("/labels", ""))).getSpaceKey(),
                pageManager.getById(Long.parseLong(httpContext.getRequest().getRequestURI().replace(httpContext.getRequest().getContextPath(), "").replace("/label/" + labelDeleteEvent.getLabel().getId(), "").replace("/rest/ui/1.0/content/", "").replace("/labels", ""))).getTitle(),
                sdf.format(new Date())
        );
    }
    /**
     * Unregistering on bean teardown keeps the publisher from delivering delete events to a
     * discarded listener.
     */
    @Override
    public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }

    /**
     * Called by Spring after the constructor has set the publisher, so registration happens with
     * all fields ready.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }
}
