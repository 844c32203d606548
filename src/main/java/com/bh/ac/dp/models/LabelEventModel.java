/*
 * Active Objects entity stored in the LEMmodels table, one row per label event; @Preload makes all
 * columns load with each fetched row. The service filters rows in memory by space key, page name,
 * user name and parsed action date.
 */
package com.bh.ac.dp.models;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

/**
 * This class represents information from one table from the Active Objects database
 */
@Preload
@Table("LEMmodels")
public interface LabelEventModel extends Entity {
    void setLabelId(long labelId);
    long getLabelId();

    void setLabelName(String labelName);
    String getLabelName();

    void setActionType(String actionType);
    String getActionType();

    /**
     * The action date is kept as text; the service parses it with the pattern "MMMM dd, yyyy
     * h:mm:ss a".
     */
    void setActionDate(String actionDate);
    String getActionDate();

    void setUserName(String userName);
    String getUserName();

    void setUserKey(String userKey);
    String getUserKey();

    void setPageId(long pageId);
    long getPageId();

    void setPageName(String pageName);
    String getPageName();

    void setSpaceName(String spaceName);
    String getSpaceName();

    void setSpaceKey(String spaceKey);
    String getSpaceKey();
}
