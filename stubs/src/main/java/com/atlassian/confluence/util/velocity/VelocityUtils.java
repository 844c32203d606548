// Stand-in for the Confluence host: renders a Velocity template from the classpath.
package com.atlassian.confluence.util.velocity;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

import java.io.StringWriter;
import java.util.Map;

public class VelocityUtils {
    /**
     * This stub renders with its own engine that loads templates only from the classpath, unlike
     * Confluence, which renders through the engine the host sets up.
     */
    private static final VelocityEngine ENGINE = new VelocityEngine();

    static {
        ENGINE.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        ENGINE.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        ENGINE.init();
    }

    public static String getRenderedTemplate(String templateName, Map<String, Object> context) {
        StringWriter writer = new StringWriter();
        ENGINE.getTemplate(templateName, "UTF-8").merge(new VelocityContext(context), writer);
        return writer.toString();
    }
}
