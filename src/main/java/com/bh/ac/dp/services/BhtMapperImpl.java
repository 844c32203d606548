/*
 * Turns a stored label event into the DTO the macro template shows. Most fields are copied as they
 * are. The page URL is built from the space key and the page name. The user's current full name
 * and profile picture come from UserAccessor, so they can change while the stored event stays the
 * same.
 */
package com.bh.ac.dp.services;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.bh.ac.dp.models.LabelEventModel;
import com.bh.ac.dp.models.dto.LabelEventDTO;
import com.google.common.net.UrlEscapers;

import org.springframework.stereotype.Component;

/**
 * Service for converting models to DTO objects
 */
@Component
public class BhtMapperImpl implements BhtMapper {

    private final UserAccessor userAccessor;

    public BhtMapperImpl(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    @Override
    public LabelEventDTO convertLabelModelToDto(LabelEventModel labelEventModel) {
        LabelEventDTO labelEventDTO = new LabelEventDTO();
        labelEventDTO.setLabelId(labelEventModel.getLabelId());
        labelEventDTO.setLabelName(labelEventModel.getLabelName());
        labelEventDTO.setActionType(labelEventModel.getActionType());
        labelEventDTO.setActionDate(labelEventModel.getActionDate());
        labelEventDTO.setUserName(labelEventModel.getUserName());
        labelEventDTO.setUserKey(labelEventModel.getUserKey());
        labelEventDTO.setPageId(labelEventModel.getPageId());
        labelEventDTO.setPageName(labelEventModel.getPageName());
        // Only the page name is path-escaped. For example, space DEV and page "My Page" give
        // "/display/DEV/My%20Page".
        labelEventDTO.setPageUrl("/display/" + labelEventModel.getSpaceKey() + "/" + UrlEscapers.urlPathSegmentEscaper().escape(labelEventModel.getPageName()));
        labelEventDTO.setSpaceKey(labelEventModel.getSpaceKey());
        labelEventDTO.setSpaceName(labelEventModel.getSpaceName());
        // The user may have been deleted or renamed since: then the stored user name stands for the full name.
        ConfluenceUser user = userAccessor.getUserByName(labelEventModel.getUserName());
        labelEventDTO.setUserFullName(user != null ? user.getFullName() : labelEventModel.getUserName());
        // With no matching user the icon URL is null, so the template must be able to handle a
        // missing picture.
        labelEventDTO.setUserProfileIconURL(user != null ? userAccessor.getUserProfilePicture(user).getUriReference() : null);
        return labelEventDTO;
    }
}
