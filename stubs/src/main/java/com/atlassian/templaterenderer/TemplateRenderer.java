// Stand-in for the Confluence host: renders a Velocity template from the classpath to a writer.
package com.atlassian.templaterenderer;

import com.atlassian.confluence.util.velocity.VelocityUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class TemplateRenderer {
    public void render(String templateName, Map<String, Object> context, Writer writer) throws IOException {
        writer.write(VelocityUtils.getRenderedTemplate(templateName, context));
    }
}
