/*
 * Deletes all stored label events of the one space whose key arrives in the "spaces" parameter,
 * then redirects to the spaces-labels-events page. The POST is allowed when the license check
 * passes and the current user administers that space or is a system administrator. Otherwise it
 * returns without a response body or redirect.
 */
package com.bh.ac.dp.servlets;

import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.web.context.HttpContext;
import com.bh.ac.dp.services.ConditionsCheckerService;
import com.bh.ac.dp.services.LabelEventModelService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SpaceLevelDBDeletionServlet extends HttpServlet{

    private final LabelEventModelService labelEventModelService;
    private final ConditionsCheckerService conditionsCheckerService;
    private final SpaceManager spaceManager;
    private final HttpContext httpContext;

    public SpaceLevelDBDeletionServlet(LabelEventModelService labelEventModelService, ConditionsCheckerService conditionsCheckerService, SpaceManager spaceManager, HttpContext httpContext) {
        this.labelEventModelService = labelEventModelService;
        this.conditionsCheckerService = conditionsCheckerService;
        this.spaceManager = spaceManager;
        this.httpContext = httpContext;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The access check reads "spaces" through the injected HttpContext, and the deletion below
        // reads the same name from the request argument, so the key checked and the key deleted
        // come from one parameter name.
        if ((conditionsCheckerService.isLicenseOK() && (conditionsCheckerService.isSpaceAdmin(spaceManager.getSpace(httpContext.getRequest().getParameter("spaces"))))) ||
                (conditionsCheckerService.isLicenseOK() && conditionsCheckerService.isSystemConfAdmin(AuthenticatedUserThreadLocal.get()))) {
            labelEventModelService.deleteAllBySpaceKey(request.getParameter("spaces"));
            response.sendRedirect(request.getContextPath() + "/plugins/servlet/spaces-labels-events");
        }
    }
}
