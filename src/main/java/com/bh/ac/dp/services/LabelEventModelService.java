/*
 * Defines how label-event rows are written, read and deleted. @Transactional wraps each call in an
 * Active Objects transaction. Date bounds are yyyy-MM-dd strings, and the branch queries take a
 * page list whose first page supplies the space key. The exclude-users query returns a Set, while
 * the other queries return Lists.
 */
package com.bh.ac.dp.services;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.confluence.pages.Page;
import com.bh.ac.dp.models.LabelEventModel;

import java.util.List;
import java.util.Set;

/**
 * An interface that declares the list of all the necessary operations with the data required for the plugin.
 */
@Transactional
public interface LabelEventModelService {
    /**
     * The page id, user key and space name have no parameter here, so rows created this way leave
     * those columns unset.
     */
    void createLabelEventModel(long labelId, String labelName, String actionType, String userName, String spaceKey, String pageName, String actionDate);

    List<LabelEventModel> getAll();

    void deleteAll();

    void deleteAllBySpaceKey(String spaceKey);

    List<LabelEventModel> getAllBySpaceKey(String spaceKey);

    List<LabelEventModel> getWeekBySpaceKey(String spaceKey);

    List<LabelEventModel> getAllBySpaceKeyAndPagesBranch(String spaceKey, List<Page> pages);

    List<LabelEventModel> getAllByDates(String from, String to);

    List<LabelEventModel> getSpaceEventsByDates(String spaceKey, String from, String to);

    List<LabelEventModel> getBranchEventsByDates(List<Page> pages, String from, String to);

    List<LabelEventModel> getBranchEventsByDatesIncludeUsers(List<Page> pages, String from, String to, String includeUsers);

    /**
     * excludeUsers is a comma-separated list of names; whitespace is stripped before splitting.
     */
    Set<LabelEventModel> getBranchEventsByDatesExcludeUsers(List<Page> pages, String from, String to, String excludeUsers);
}
