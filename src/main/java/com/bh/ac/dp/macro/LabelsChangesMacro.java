/*
 * Renders a block macro that lists label events for one page and all its descendants within a date
 * range, optionally narrowed to or away from a list of user names. execute chooses a template by
 * the license check, resolves the page from the macro parameters or the current content, and fills
 * in default dates. It then runs one of three service queries, maps each stored event to a DTO
 * through the mapper, and renders the DTOs in Velocity under "labelsDtos". The query runs even
 * when the no-license template is chosen.
 */
package com.bh.ac.dp.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.bh.ac.dp.models.LabelEventModel;
import com.bh.ac.dp.models.dto.LabelEventDTO;
import com.bh.ac.dp.services.BhtMapper;
import com.bh.ac.dp.services.ConditionsCheckerService;
import com.bh.ac.dp.services.LabelEventModelService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This class is used to display information from macros
 */
public class LabelsChangesMacro implements Macro {

    /**
     * Collaborators are passed in through the constructor and kept for the macro's lifetime;
     * execute reads them but keeps no other state between calls.
     */
    private final LabelEventModelService labelEventModelService;
    private final PageManager pageManager;
    private final ConditionsCheckerService conditionsCheckerService;
    private final BhtMapper bhtMapper;

    public LabelsChangesMacro(LabelEventModelService labelEventModelService,
                              PageManager pageManager,
                              ConditionsCheckerService conditionsCheckerService,
                              BhtMapper bhtMapper) {
        this.labelEventModelService = labelEventModelService;
        this.pageManager = pageManager;
        this.conditionsCheckerService = conditionsCheckerService;
        this.bhtMapper = bhtMapper;
    }

    /**
     * gets params from macros and fills the data required to display it on the page
     * @param params params in macros
     * @param body body
     * @param conversionContext context
     * @return HTML code
     * @throws MacroExecutionException MacroExecutionException
     */
    @Override
    public String execute(Map<String, String> params, String body, ConversionContext conversionContext) throws MacroExecutionException {
        String template;
        if (conditionsCheckerService.isLicenseOK()) {
            template = "templates/bht-labels-macro-template.vm";
        } else {
            template = "templates/no-license.vm";
        }
        Map<String, Object> context = MacroUtils.defaultVelocityContext();
        String usersActionType = params.get("users-action-type");//include-users or exclude-users
        String labelsUsers = params.get("labels-users");//string of users

        String pageTitle;
        if (params.get("page-title") != null) {
            if (params.get("page-title").contains(":")) {
                // Only the text after the first colon is kept, so "DEV:Home" looks up "Home". The
                // prefix is discarded, and the space still comes from "space-key" or the current
                // context.
                pageTitle = params.get("page-title").substring(params.get("page-title").indexOf(":") + 1);
            } else {
                pageTitle = params.get("page-title");
            }
        } else {
            pageTitle = conversionContext.getEntity().getTitle();
        }

        String spaceKey;
        if (params.get("space-key") != null) {
            spaceKey = params.get("space-key");
        } else {
            spaceKey = conversionContext.getSpaceKey();
        }

        // No page of that title in that space gives an empty branch, and so no events.
        Page parentPage = pageManager.getPage(spaceKey, pageTitle);
        List<Page> pagesBranch = new ArrayList<>();
        if (parentPage != null) {
            // The parent is appended after its descendants, so a lone page with no children still
            // yields a one-element branch.
            pagesBranch = parentPage.getDescendants();
            pagesBranch.add(parentPage);
        }


        // Both defaults use the same yyyy-MM-dd pattern the service parses. Run on day D,
        // "date-from" defaults to D-7 and "date-to" to D+1.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();

        Calendar tomorrowCal = Calendar.getInstance();
        tomorrowCal.setTime(today);
        tomorrowCal.add(Calendar.DATE, 1);
        Date todayPlus = tomorrowCal.getTime();

        Calendar weekAgoCal = Calendar.getInstance();
        weekAgoCal.setTime(today);
        weekAgoCal.add(Calendar.DATE, -7);
        Date minusWeekDate = weekAgoCal.getTime();

        String dateFrom;
        if (params.get("date-from") == null) {
            dateFrom = format.format(minusWeekDate);
        } else {
            dateFrom = params.get("date-from");
        }

        String dateTo;
        if (params.get("date-to") == null) {
            dateTo = format.format(todayPlus);
        } else {
            dateTo = params.get("date-to");
        }

        List<LabelEventDTO> labelsDtos = new ArrayList<>();
        // User filtering applies only when both the action type and the user list are given. An
        // action type other than the two known values leaves the list empty.
        if (usersActionType != null & labelsUsers != null) {
            if (usersActionType.equals("include-users")) {
                for (LabelEventModel model : labelEventModelService.getBranchEventsByDatesIncludeUsers(pagesBranch, dateFrom, dateTo, labelsUsers)) {
                    LabelEventDTO labelEventDTO = bhtMapper.convertLabelModelToDto(model);
                    labelsDtos.add(labelEventDTO);
                }
            } else if (usersActionType.equals("exclude-users")) {
                // This query returns a Set, so the DTOs come out in that set's iteration order
                // rather than in list order.
                for (LabelEventModel model : labelEventModelService.getBranchEventsByDatesExcludeUsers(pagesBranch, dateFrom, dateTo, labelsUsers)) {
                    LabelEventDTO labelEventDTO = bhtMapper.convertLabelModelToDto(model);
                    labelsDtos.add(labelEventDTO);
                }
            }
        } else {
            // Without user parameters, every event in the branch and date range is shown.
            for (LabelEventModel model : labelEventModelService.getBranchEventsByDates(pagesBranch, dateFrom, dateTo)) {
                LabelEventDTO labelEventDTO = bhtMapper.convertLabelModelToDto(model);
                labelsDtos.add(labelEventDTO);
            }
        }


        context.put("labelsDtos", labelsDtos);
        // The template receives the DTO list even when it is the no-license template.
        return VelocityUtils.getRenderedTemplate(template, context);
    }

    @Override
    public BodyType getBodyType() {
        // The macro takes no body, so body is ignored in execute.
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        // Block output makes the rendered list stand as its own block rather than inline text.
        return OutputType.BLOCK;
    }
}
