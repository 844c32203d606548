// Stand-in for the Confluence host: the site's users and their profile pictures.
package com.atlassian.confluence.user;

import java.util.HashMap;
import java.util.Map;

public class UserAccessor {
    private final Map<String, ConfluenceUser> users = new HashMap<>();

    public void addUser(ConfluenceUser user) {
        users.put(user.getName(), user);
    }

    public ConfluenceUser getUserByName(String name) {
        return users.get(name);
    }

    public ProfilePictureInfo getUserProfilePicture(ConfluenceUser user) {
        return new ProfilePictureInfo("/images/icons/profilepics/" + user.getName() + ".svg");
    }
}
