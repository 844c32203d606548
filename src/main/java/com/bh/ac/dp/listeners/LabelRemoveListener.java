/*
 * Writes an audit entry tagged REMOVE through LabelEventModelService when a label is removed, with
 * the label id and name, the remote user's name, the page's space key and title, and a formatted
 * timestamp. The page id comes from the current request URI, whose last segment names the removed
 * label, so the event's label id is used to strip that segment. Spring's afterPropertiesSet
 * registers the bean with the EventPublisher and destroy unregisters it, which bounds when events
 * are delivered.
 */
package com.bh.ac.dp.listeners;

import com.atlassian.confluence.event.events.label.LabelRemoveEvent;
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
public class LabelRemoveListener implements InitializingBean, DisposableBean {

    private final EventPublisher eventPublisher;
    private final LabelEventModelService labelEventModelService;
    private final UserManager userManager;

    /**
     * Request of the current thread, whose URI carries the page id.
     */
    private final HttpContext httpContext;

    private final PageManager pageManager;

    @Autowired
    public LabelRemoveListener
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
     * getPage supplies the space key and getById the title, each fed by its own parse of the same
     * URI.
     */
    @EventListener
    public void handleEvent(LabelRemoveEvent labelRemoveEvent) {
        // Created per event because SimpleDateFormat is not thread-safe; the output holds the full
        // month name, two-digit day, year, hour without a leading zero, minutes, seconds and
        // AM/PM.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy h:mm:ss a");

        // The page id is taken from the current request, which must come from a logged-in user and
        // have the form <context>/rest/ui/1.0/content/<pageId>/label/<labelId> for this event's
        // label. Example: "/wiki/rest/ui/1.0/content/12345/label/678", context "/wiki", label 678,
        // leaves "12345". Both chains strip the same pieces in a different order, which gives the
        // same id. Other URIs make parseLong throw.
        labelEventModelService.createLabelEventModel(
                labelRemoveEvent.getLabel().getId(),
                labelRemoveEvent.getLabel().getName(),
                BHTLabelEventType.REMOVE.toString(),
                userManager.getRemoteUser().getUsername(),
                pageManager.getPage(Long.parseLong(
                        httpContext
                                .getRequest()
                                .getRequestURI()
                                .replace(httpContext.getRequest().getContextPath(), "")
                                .replace("/rest/ui/1.0/content/", "")
                                .replace("/label/" + labelRemoveEvent.getLabel().getId(), "")
                                .replace("/labels", ""))).getSpaceKey(),
                pageManager.getById(Long.parseLong(httpContext.getRequest().getRequestURI().replace(httpContext.getRequest().getContextPath(), "").replace("/label/" + labelRemoveEvent.getLabel().getId(), "").replace("/rest/ui/1.0/content/", "").replace("/labels", ""))).getTitle(),
                sdf.format(new Date())
        );
    }
    /**
     * Stops delivery of remove events once Spring disposes of the bean.
     */
    @Override
    public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }

    /**
     * Spring invokes this after constructor injection, which is when the publisher is available to
     * register with.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }
}
