/*
 * Records label add events as stored audit entries through LabelEventModelService, tagged ADD,
 * with the acting user, the page's space key and title, and a formatted timestamp. The listener
 * registers itself with the EventPublisher when Spring finishes building the bean and unregisters
 * on destroy, so events reach it only between those two calls. The page is not taken from the
 * event but parsed out of the current HTTP request, which ties the listener to label additions
 * made through that REST path.
 */
package com.bh.ac.dp.listeners;

import com.atlassian.confluence.event.events.label.LabelAddEvent;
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
public class LabelAddListener implements InitializingBean, DisposableBean {

    private final EventPublisher eventPublisher;
    private final LabelEventModelService labelEventModelService;
    private final UserManager userManager;

    /**
     * Request of the current thread; the handler reads the page id from its URI.
     */
    private final HttpContext httpContext;

    private final PageManager pageManager;

    @Autowired
    public LabelAddListener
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

    @EventListener
    public void handleEvent(LabelAddEvent labelAddEvent) {
        // Built per call because SimpleDateFormat is not thread-safe; the pattern gives the full
        // month name, two-digit day, year, 12-hour time and an AM/PM marker in the default locale
        // and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy h:mm:ss a");

        // The page comes from the current request URI, not from the event. This needs a logged-in
        // remote user and a URI of the form <context>/rest/ui/1.0/content/<pageId>/labels.
        // Example: "/wiki/rest/ui/1.0/content/12345/labels" with context "/wiki" strips to
        // "12345". Any other shape makes parseLong throw.
        labelEventModelService.createLabelEventModel(
                labelAddEvent.getLabel().getId(),
                labelAddEvent.getLabel().getName(),
                BHTLabelEventType.ADD.toString(),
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
     * Unregistering stops the publisher from calling a bean that Spring has torn down.
     */
    @Override
    public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }

    /**
     * Spring calls this after constructor injection, so the publisher is set by the time the
     * listener registers.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }
}
