/*
 * Serves a system-administrator report of label events per space. GET renders a form that lists
 * every space. POST takes the space key submitted as "spaces", runs either a date-range query or
 * the weekly query, converts each returned model to a DTO through the mapper and renders the
 * results template. Both methods use the same guard, a license check plus a system-admin check,
 * and render nothing when it fails.
 */
package com.bh.ac.dp.servlets;

import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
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

public class LabelsEventsServlet extends HttpServlet {

    private final TemplateRenderer templateRenderer;
    private final LabelEventModelService labelEventModelService;
    private final SpaceManager spaceManager;
    private final ConditionsCheckerService conditionsCheckerService;
    private final BhtMapper bhtMapper;

    public LabelsEventsServlet(TemplateRenderer templateRenderer, LabelEventModelService labelEventModelService, SpaceManager spaceManager, ConditionsCheckerService conditionsCheckerService, BhtMapper bhtMapper) {
        this.templateRenderer = templateRenderer;
        this.labelEventModelService = labelEventModelService;
        this.spaceManager = spaceManager;
        this.conditionsCheckerService = conditionsCheckerService;
        this.bhtMapper = bhtMapper;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (conditionsCheckerService.isLicenseOK() && conditionsCheckerService.isSystemConfAdmin(AuthenticatedUserThreadLocal.get())) {
            Map<String, Object> context = new HashMap<>();
            context.put("contextPath", request.getContextPath());
            // Every space is handed to the form template so the user can choose which key to
            // submit back in the POST.
            context.put("spaces", spaceManager.getAllSpaces());
            templateRenderer.render("templates/labels-events-form.vm", context, response.getWriter());
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (conditionsCheckerService.isLicenseOK() && conditionsCheckerService.isSystemConfAdmin(AuthenticatedUserThreadLocal.get())) {
            Map<String, Object> context = new HashMap<>();
            context.put("contextPath", request.getContextPath());

            List<LabelEventDTO> labelsDtos = new ArrayList<>();

            // Only date-from decides the branch: null or an empty string falls through to the
            // weekly query, and date-to is passed on unchecked. For example, an empty date-from
            // with a filled date-to still gives the weekly list.
            if (request.getParameter("date-from") != null && !request.getParameter("date-from").isEmpty()) {
                // getParameter returns just the first value, so "spaces" is treated as a single
                // space key even if several are submitted.
                for (LabelEventModel model : labelEventModelService.getSpaceEventsByDates(request.getParameter("spaces"), request.getParameter("date-from"), request.getParameter("date-to"))) {
                    LabelEventDTO labelEventDTO = bhtMapper.convertLabelModelToDto(model);
                    labelsDtos.add(labelEventDTO);
                }
                context.put("labelsEvents", labelsDtos);
            } else {
                for (LabelEventModel model : labelEventModelService.getWeekBySpaceKey(request.getParameter("spaces"))) {
                    LabelEventDTO labelEventDTO = bhtMapper.convertLabelModelToDto(model);
                    labelsDtos.add(labelEventDTO);
                }
                // Both branches store the list under the same name, so the template always
                // receives labelsEvents, as an empty list when the query returned nothing.
                context.put("labelsEvents", labelsDtos);
            }
            templateRenderer.render("templates/labels-events-results.vm", context, response.getWriter());
        }
    }

}
