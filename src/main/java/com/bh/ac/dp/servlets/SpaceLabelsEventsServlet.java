/*
 * Shows label events for the single space named by the "key" parameter. Access is granted when the
 * license check passes and the current user is either an administrator of that space or a system
 * administrator. GET lists the weekly events and renders the space menu form. POST reruns the
 * lookup for the submitted date range and renders the results with the dates echoed back. In both,
 * each model is converted to a DTO by the mapper before it reaches the template.
 */
package com.bh.ac.dp.servlets;

import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.bh.ac.dp.models.LabelEventModel;
import com.bh.ac.dp.models.dto.LabelEventDTO;
import com.bh.ac.dp.services.BhtMapper;
import com.bh.ac.dp.services.ConditionsCheckerService;
import com.bh.ac.dp.services.LabelEventModelService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SpaceLabelsEventsServlet extends HttpServlet {

    private final TemplateRenderer templateRenderer;
    private final LabelEventModelService labelEventModelService;
    private final ConditionsCheckerService conditionsCheckerService;
    private final SpaceManager spaceManager;
    /**
     * Gives the current request to the access check, which reads "key" from it, while the queries
     * read "key" from the request argument.
     */
    private final HttpContext httpContext;
    private final BhtMapper bhtMapper;


    public SpaceLabelsEventsServlet(TemplateRenderer templateRenderer, LabelEventModelService labelEventModelService, ConditionsCheckerService conditionsCheckerService, SpaceManager spaceManager, HttpContext httpContext, BhtMapper bhtMapper) {
        this.templateRenderer = templateRenderer;
        this.labelEventModelService = labelEventModelService;
        this.conditionsCheckerService = conditionsCheckerService;
        this.spaceManager = spaceManager;
        this.httpContext = httpContext;
        this.bhtMapper = bhtMapper;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // The space is looked up before the system-admin clause is tried, so it is fetched even
        // for system administrators. A system administrator who does not administer the space
        // still passes through the second clause.
        if ((conditionsCheckerService.isLicenseOK() && (conditionsCheckerService.isSpaceAdmin(spaceManager.getSpace(httpContext.getRequest().getParameter("key"))))) ||
                (conditionsCheckerService.isLicenseOK() && conditionsCheckerService.isSystemConfAdmin(AuthenticatedUserThreadLocal.get()))) {
            Map<String, Object> context = new HashMap<>();

            context.put("contextPath", request.getContextPath());
            context.put("key", request.getParameter("key"));

            List<LabelEventDTO> labelsDtos = new ArrayList<>();
            // The weekly query takes only the space key, since the GET carries no date inputs.
            for (LabelEventModel model : labelEventModelService.getWeekBySpaceKey(request.getParameter("key"))) {
                LabelEventDTO labelEventDTO = bhtMapper.convertLabelModelToDto(model);
                labelsDtos.add(labelEventDTO);
            }
            context.put("labelsEvents", labelsDtos);
            templateRenderer.render("templates/labels-space-menu-form.vm", context, response.getWriter());
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if ((conditionsCheckerService.isLicenseOK() && (conditionsCheckerService.isSpaceAdmin(spaceManager.getSpace(httpContext.getRequest().getParameter("key"))))) ||
                (conditionsCheckerService.isLicenseOK() && conditionsCheckerService.isSystemConfAdmin(AuthenticatedUserThreadLocal.get()))) {
            Map<String, Object> context = new HashMap<>();

            // Both dates are read once and used both for the query and for the echo into the
            // template. Neither is checked for null or emptiness here, unlike in the global
            // report's POST.
            String dateFrom = request.getParameter("date-from");
            String dateTo = request.getParameter("date-to");

            context.put("contextPath", request.getContextPath());
            context.put("key", request.getParameter("key"));

            List<LabelEventDTO> labelsDtos = new ArrayList<>();
            for (LabelEventModel model : labelEventModelService.getSpaceEventsByDates(request.getParameter("key"), dateFrom, dateTo)) {
                LabelEventDTO labelEventDTO = bhtMapper.convertLabelModelToDto(model);
                labelsDtos.add(labelEventDTO);
            }
            context.put("labelsEvents", labelsDtos);

            // The submitted range is returned to the template unchanged, including null when a
            // date was not sent.
            context.put("dateFrom", dateFrom);
            context.put("dateTo", dateTo);
            templateRenderer.render("templates/space-labels-events-results.vm", context, response.getWriter());
        }
    }
}
