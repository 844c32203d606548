/*
 * Declares, through an injected constructor, the host application services this plugin imports, so
 * the Atlassian Spring scanner exposes them as beans that other components in the plugin can
 * receive by constructor injection. The constructor stores nothing; its parameters are there only
 * to carry their @ConfluenceImport markers. The listeners and conditions in this plugin take
 * several of these types, such as PageManager, HttpContext, EventPublisher and
 * PluginLicenseManager, in their own constructors.
 */
package com.bh.ac.dp;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import javax.inject.Inject;

public class ConfluenceImports {
    /**
     * Adding a host service type here is what makes it injectable elsewhere, and removing a
     * parameter can leave another component's constructor without a matching bean.
     */
    @Inject
    public ConfluenceImports
            (
                    @ConfluenceImport PageManager pageManager,
                    @ConfluenceImport HttpContext httpContext,
                    @ConfluenceImport ActiveObjects ao,
                    @ConfluenceImport EventPublisher eventPublisher,
                    @ConfluenceImport UserManager userManager,
                    @ConfluenceImport TemplateRenderer templateRenderer,
                    @ConfluenceImport PluginLicenseManager pluginLicenseManager,
                    @ConfluenceImport SpacePermissionManager spacePermissionManager,
                    @ConfluenceImport PermissionManager permissionManager,
                    @ConfluenceImport SpaceManager spaceManager,
                    @ConfluenceImport UserAccessor userAccessor
            ) {}
}
