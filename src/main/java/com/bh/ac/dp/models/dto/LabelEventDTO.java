/*
 * Holds one label event as flat fields for display: the label, the action and its date, the user,
 * and the page and space it happened on. Each field is read and written through a plain getter and
 * setter pair with no checks, so a setter stores whatever it is given, null included.
 */
package com.bh.ac.dp.models.dto;

/**
 * One label event as the templates show it
 */
public class LabelEventDTO {
    /**
     * A long, like pageId, so ids past the int range fit; a field never set reads as 0.
     */
    private long labelId;
    private String labelName;
    private String actionType;
    /**
     * Kept as text rather than a date type, so the getter gives back exactly the format the setter
     * received, and comparing two values compares text, not time.
     */
    private String actionDate;
    private String userName;
    private String userKey;
    /**
     * A long so a page id past the int range, such as 3000000000, keeps its value.
     */
    private long pageId;
    private String pageName;
    private String pageUrl;
    private String spaceKey;
    private String spaceName;
    /**
     * Kept apart from userName and userKey; like every String field here, it is null until set.
     */
    private String userFullName;
    private String userProfileIconURL;

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionDate() {
        return actionDate;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserProfileIconURL() {
        return userProfileIconURL;
    }

    public void setUserProfileIconURL(String userProfileIconURL) {
        this.userProfileIconURL = userProfileIconURL;
    }
}
