package com.bh.ac.dp.services;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.Page;
import com.bh.ac.dp.models.LabelEventModel;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation of all the necessary operations with the data required for the plugin.
 */
@Component
public class LabelEventModelServiceImpl implements LabelEventModelService {

    private final ActiveObjects activeObjects;

    @Autowired
    public LabelEventModelServiceImpl(ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    /**
     * Method that add new label event to the database
     */
    @Override
    public void createLabelEventModel(long labelId, String labelName, String actionType, String userName, String spaceKey, String pageName, String actionDate) {
        final LabelEventModel labelEventModel = activeObjects.create(LabelEventModel.class);
        labelEventModel.setLabelId(labelId);
        labelEventModel.setLabelName(labelName);
        labelEventModel.setActionType(actionType);
        labelEventModel.setUserName(userName);
        labelEventModel.setSpaceKey(spaceKey);
        labelEventModel.setPageName(pageName);
        labelEventModel.setActionDate(actionDate);
        labelEventModel.save();
    }

    /**
     * @return all elements from the database
     */
    @Override
    public List<LabelEventModel> getAll() {
        return Lists.newArrayList(activeObjects.find(LabelEventModel.class));
    }

    /**
     * @param spaceKey - key of the space
     * @return all entities of label event models by space key
     */
    @Override
    public List<LabelEventModel> getAllBySpaceKey(String spaceKey) {
        List<LabelEventModel> models = new ArrayList<>();
        for (LabelEventModel labelEventModel : getAll()) {
            if (labelEventModel.getSpaceKey().equals(spaceKey)) {
                models.add(labelEventModel);
            }
        }
        return models;
    }

    /**
     * @param spaceKey - key of the space
     * @return all entities of label event models that created in last week by space key
     */
    @Override
    public List<LabelEventModel> getWeekBySpaceKey(String spaceKey) {
        List<LabelEventModel> models = new ArrayList<>();

        Date toDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(toDate);
        cal.add(Calendar.DATE, -7);
        Date fromDate = cal.getTime();

        for (LabelEventModel labelEventModel : getAllBySpaceKey(spaceKey)) {
            SimpleDateFormat actionDateFormat = new SimpleDateFormat("MMMM dd, yyyy h:mm:ss a");

            try {
                Date actionDate = actionDateFormat.parse(labelEventModel.getActionDate());
                if (actionDate.after(fromDate) && actionDate.before(toDate)) {
                    models.add(labelEventModel);
                }
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }

        }
        return models;
    }

    /**
     * @param pages    - pages in branch
     * @param spaceKey - key of the space
     * @return all entities of label event models by space key and page branch
     */
    @Override
    public List<LabelEventModel> getAllBySpaceKeyAndPagesBranch(String spaceKey, List<Page> pages) {
        List<LabelEventModel> models = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (Page page : pages) {
            titles.add(page.getTitle());
        }

        for (LabelEventModel labelEventModel : getAllBySpaceKey(spaceKey)) {
            for (String title : titles) {
                if (title.equals(labelEventModel.getPageName())) {
                    models.add(labelEventModel);
                }
            }
        }
        return models;
    }

    /**
     * @param from - first date
     * @param to   - last date
     * @return all entities of label event models that created between the given dates
     */
    @Override
    public List<LabelEventModel> getAllByDates(String from, String to) {
        List<LabelEventModel> modelsByDates = new ArrayList<>();

        for (LabelEventModel labelEventModel : getAll()) {
            SimpleDateFormat actionDateFormat = new SimpleDateFormat("MMMM dd, yyyy h:mm:ss a");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date actionDate = actionDateFormat.parse(labelEventModel.getActionDate());
                Date dateFrom = dateFormat.parse(from);
                Date dateTo = dateFormat.parse(to);

                if (actionDate.after(dateFrom) && actionDate.before(dateTo)) {
                    modelsByDates.add(labelEventModel);
                }
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }
        return modelsByDates;
    }


    /**
     * @param spaceKey - key of the space
     * @param from     - first date
     * @param to       - last date
     * @return all entities of label event models that created between the given dates by space key, to date + 1 day
     */
    @Override
    public List<LabelEventModel> getSpaceEventsByDates(String spaceKey, String from, String to) {
        List<LabelEventModel> modelsByDates = new ArrayList<>();

        for (LabelEventModel labelEventModel : getAllBySpaceKey(spaceKey)) {
            SimpleDateFormat actionDateFormat = new SimpleDateFormat("MMMM dd, yyyy h:mm:ss a");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date actionDate = actionDateFormat.parse(labelEventModel.getActionDate());
                Date dateFrom = dateFormat.parse(from);
                Date dateTo = dateFormat.parse(to);

                Calendar cal = Calendar.getInstance();
                cal.setTime(dateTo);
                cal.add(Calendar.DATE, 1);
                Date realTo = cal.getTime();

                if (actionDate.after(dateFrom) && actionDate.before(realTo)) {
                    modelsByDates.add(labelEventModel);
                }
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }
        return modelsByDates;
    }

    /**
     * @param pages - pages in branch
     * @param from  - first date
     * @param to    - last date
     * @return all label event models by pages branch between dates, to date + 1 day
     */
    @Override
    public List<LabelEventModel> getBranchEventsByDates(List<Page> pages, String from, String to) {
        List<LabelEventModel> modelsByDates = new ArrayList<>();
        if (pages.size() > 0) {
            String spaceKey = pages.get(0).getSpaceKey();

            for (LabelEventModel labelEventModel : getAllBySpaceKeyAndPagesBranch(spaceKey, pages)) {
                SimpleDateFormat actionDateFormat = new SimpleDateFormat("MMMM dd, yyyy h:mm:ss a");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date actionDate = actionDateFormat.parse(labelEventModel.getActionDate());
                    Date dateFrom = dateFormat.parse(from);
                    Date dateTo = dateFormat.parse(to);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateTo);
                    cal.add(Calendar.DATE, 1);
                    Date realTo = cal.getTime();

                    if (actionDate.after(dateFrom) && actionDate.before(realTo)) {
                        modelsByDates.add(labelEventModel);
                    }
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return modelsByDates;
    }

    /**
     * @param pages        - pages in branch
     * @param from         - first date
     * @param to           - last date
     * @param includeUsers - string with user name, that stored in macros
     * @return all label event models by user name and pages branch between dates
     */
    @Override
    public List<LabelEventModel> getBranchEventsByDatesIncludeUsers(List<Page> pages, String from, String to, String includeUsers) {
        List<LabelEventModel> entitiesByUsers = new ArrayList<>();
        String[] includedUsersArray = includeUsers.replaceAll("\\s+", "").split(",");
        if (pages.size() > 0) {
            for (LabelEventModel labelEventModel : getBranchEventsByDates(pages, from, to)) {
                for (String userName : includedUsersArray) {
                    if (labelEventModel.getUserName().equals(userName)) {
                        entitiesByUsers.add(labelEventModel);
                    }
                }
            }
        }
        return entitiesByUsers;
    }

    /**
     * @param pages        - pages in branch
     * @param from         - first date
     * @param to           - last date
     * @param excludeUsers - string with user name, that stored in macros
     * @return all label event models by user name and pages branch between dates
     */
    @Override
    public Set<LabelEventModel> getBranchEventsByDatesExcludeUsers(List<Page> pages, String from, String to, String excludeUsers) {
        Set<LabelEventModel> entitiesByUsers = new HashSet<>();
        List<String> excludedUsers = Arrays.asList(excludeUsers.replaceAll("\\s+", "").split(","));

        if (pages.size() > 0) {
            for (LabelEventModel model : getBranchEventsByDates(pages, from, to)) {
                if (!excludedUsers.contains(model.getUserName())) {
                    entitiesByUsers.add(model);
                }
            }
        }
        return entitiesByUsers;
    }

    /**
     * Method that delete all data form the database
     */
    @Override
    public void deleteAll() {
        LabelEventModel[] entities = activeObjects.find(LabelEventModel.class);

        if (entities != null) {
            activeObjects.delete(entities);
        }
    }

    /**
     * Method that delete information from the database by key of the space
     *
     * @param spaceKey - key of the space
     */
    @Override
    public void deleteAllBySpaceKey(String spaceKey) {
        activeObjects.deleteWithSQL(LabelEventModel.class, "SPACE_KEY = ?", spaceKey);
    }
}
