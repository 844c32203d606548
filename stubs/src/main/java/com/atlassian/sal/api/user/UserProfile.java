// Stand-in for the Confluence host: the profile of a signed-in user.
package com.atlassian.sal.api.user;

public class UserProfile {
    private final String username;

    public UserProfile(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
