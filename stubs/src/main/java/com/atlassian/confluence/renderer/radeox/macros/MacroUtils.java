// Stand-in for the Confluence host: the context a macro starts from when it renders a template.
package com.atlassian.confluence.renderer.radeox.macros;

import java.util.HashMap;
import java.util.Map;

public class MacroUtils {
    public static Map<String, Object> defaultVelocityContext() {
        return new HashMap<>();
    }
}
