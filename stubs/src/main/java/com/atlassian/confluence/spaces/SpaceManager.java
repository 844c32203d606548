// Stand-in for the Confluence host: the site's spaces.
package com.atlassian.confluence.spaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpaceManager {
    private final Map<String, Space> spaces = new LinkedHashMap<>();

    public void addSpace(Space space) {
        spaces.put(space.getKey(), space);
    }

    public Space getSpace(String key) {
        return spaces.get(key);
    }

    public List<Space> getAllSpaces() {
        return new ArrayList<>(spaces.values());
    }
}
