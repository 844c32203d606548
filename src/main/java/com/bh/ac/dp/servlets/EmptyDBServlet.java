/*
 * Deletes every stored label event on a POST, but only when the license check passes and the
 * current user is a system Confluence administrator, and then redirects the browser to the
 * spaces-labels-events page; when the check fails the method returns without writing anything.
 */
package com.bh.ac.dp.servlets;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.bh.ac.dp.services.ConditionsCheckerService;
import com.bh.ac.dp.services.LabelEventModelService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmptyDBServlet extends HttpServlet {

    private final LabelEventModelService labelEventModelService;
    private final ConditionsCheckerService conditionsCheckerService;

    public EmptyDBServlet(LabelEventModelService labelEventModelService, ConditionsCheckerService conditionsCheckerService) {
        this.labelEventModelService = labelEventModelService;
        this.conditionsCheckerService = conditionsCheckerService;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The && short-circuits, so the admin lookup on the current user runs only once the
        // license check has passed.
        if (conditionsCheckerService.isLicenseOK() && conditionsCheckerService.isSystemConfAdmin(AuthenticatedUserThreadLocal.get())) {
            labelEventModelService.deleteAll();
            response.sendRedirect(request.getContextPath() + "/plugins/servlet/spaces-labels-events");
        }
    }

}
