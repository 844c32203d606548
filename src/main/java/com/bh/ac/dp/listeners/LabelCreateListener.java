/*
 * Turns label creation events into stored audit entries via LabelEventModelService, marked CREATE,
 * carrying the label id and name, the current user's name, the space key and title of the page in
 * the request path, and the time. Registration with the EventPublisher happens in
 * afterPropertiesSet and is undone in destroy, so the handler sees events only while the bean is
 * alive. Because the page id is read from the request URI, the handler depends on a request being
 * active when the event fires.
 */
package com.bh.ac.dp.listeners;

import com.atlassian.confluence.event.events.label.LabelCreateEvent;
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
public class LabelCreateListener implements InitializingBean, DisposableBean {

    private final EventPublisher eventPublisher;
    private final LabelEventModelService labelEventModelService;
    private final UserManager userManager;

    /**
     * Gives the request being served on this thread, from which the page id is parsed.
     */
    private final HttpContext httpContext;

    private final PageManager pageManager;

    @Autowired
    public LabelCreateListener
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
     * The page is fetched twice, once with getPage for its space key and once with getById for its
     * title, each after parsing the same id again.
     */
    @EventListener
    public void handleEvent(LabelCreateEvent labelCreateEvent) {
        // A fresh formatter per event keeps SimpleDateFormat, which is not thread-safe, unshared;
        // the output is month name, day, year and 12-hour time with AM/PM.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy h:mm:ss a");

        // The page id is parsed from the active HTTP request, so creation must happen inside a
        // request by a logged-in user to <context>/rest/ui/1.0/content/<pageId>/labels. Example:
        // "/wiki/rest/ui/1.0/content/12345/labels" minus context "/wiki" leaves "12345". Other
        // URIs make parseLong throw.
        labelEventModelService.createLabelEventModel(
                labelCreateEvent.getLabel().getId(),
                labelCreateEvent.getLabel().getName(),
                BHTLabelEventType.CREATE.toString(),
                userManager.getRemoteUser().getUsername(),
                pageManager.getPage(Long.parseLong(
                        httpContext
                                .getRequest()
                                .getRequestURI()
                                .replace(httpContext.getRequest().getContextPath(), "")
                                .replace("/rest/ui/1.0/content/", "")
                                .replace("/labels", ""))).getSpaceKey(),
                pageManager.getById(Long.parseLong(httpContext.getRequest().getRequestURI().replace(httpContext.getRequest().getContextPath(), "").replace("/rest/ui/1.0/content/", "").replace("/labels", ""))).getTitle(),
                sdf.format(new Date())
        );
    }
    /**
     * Removes the registration so no events reach the bean after shutdown.
     */
    @Override
    public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }

    /**
     * Runs once Spring has injected the constructor arguments, which lets the publisher register
     * this bean.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }
}
