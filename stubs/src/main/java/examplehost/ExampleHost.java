// Example host: a stand-in for the Confluence server. It fills the host stand-ins of stubs/ from a
// seed file, loads the plugin as Confluence does (a Spring context of its components, then each
// module of atlassian-plugin.xml) and serves it with Jetty on 127.0.0.1 under /confluence.
// Start: mvn -q exec:java [-Dhost.port=8090] [-Dhost.db=target/labels-events] [-Dhost.seed=stubs/seed.txt]
package examplehost;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.event.events.label.LabelAddEvent;
import com.atlassian.confluence.event.events.label.LabelCreateEvent;
import com.atlassian.confluence.event.events.label.LabelDeleteEvent;
import com.atlassian.confluence.event.events.label.LabelRemoveEvent;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import net.java.ao.RawEntity;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the components shared with the plugin, the modules built from its descriptor and the label
 * state that the host's own pages change; Jetty serves requests on several threads, so label
 * changes go through synchronized methods.
 */
public class ExampleHost {
    public static final String CONTEXT_PATH = "/confluence";

    /**
     * These objects are registered as beans for the plugin and also used directly by seeding and
     * the host's pages, so the plugin and the host see the same users, spaces, pages and
     * permissions.
     */
    private final UserAccessor userAccessor = new UserAccessor();
    private final SpaceManager spaceManager = new SpaceManager();
    private final PageManager pageManager = new PageManager();
    private final PermissionManager permissionManager = new PermissionManager();
    private final SpacePermissionManager spacePermissionManager = new SpacePermissionManager();
    private final HttpContext httpContext = new HttpContext();
    private final EventPublisher eventPublisher = new EventPublisher();
    private final ActiveObjects activeObjects;
    private final AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
    /**
     * Taken from the thread that builds the host; atlassian-plugin.xml and every module and entity
     * class are loaded through it.
     */
    private final ClassLoader pluginLoader = Thread.currentThread().getContextClassLoader();
    /**
     * Keyed by each xhtml-macro's name attribute, so a later module with the same name replaces an
     * earlier one; page views pick one by the macro request parameter.
     */
    private final Map<String, Macro> macros = new HashMap<>();
    /**
     * Insertion order keeps the descriptor's order, so /web-items lists links in the order the
     * items appear there; each item's conditions are built once and reused for every request.
     */
    private final Map<Element, List<BaseConfluenceCondition>> webItems = new LinkedHashMap<>();
    /**
     * One Label per name across all pages, while pageLabels records which of them each page id
     * carries, in the order they were added.
     */
    private final Map<String, Label> labels = new HashMap<>();
    private final Map<Long, Set<Label>> pageLabels = new HashMap<>();
    /**
     * Grows only when a new name is created, so ids are never reused: a name deleted with id 1 and
     * then added again gets id 2.
     */
    private long nextLabelId = 1;
    private final Server server;

    public static void main(String[] args) throws Exception {
        // Integer.getInteger reads a system property and falls back to 8090 when it is absent or
        // not a number.
        int port = Integer.getInteger("host.port", 8090);
        ExampleHost host = new ExampleHost(port, System.getProperty("host.db", "target/labels-events"),
                System.getProperty("host.seed", "stubs/seed.txt"));
        // Lets Ctrl-C close Jetty, the Spring context and the database through stop.
        Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
        System.out.println("Serving http://127.0.0.1:" + port + CONTEXT_PATH + " (Ctrl-C stops)");
        host.server.join();
    }

    /**
     * Builds everything in a fixed order (seed data, components, entity tables, the plugin's
     * Spring context, and only then the web handlers) so that no plugin component and no request
     * sees a half-filled host; a failure at any step throws out of the constructor.
     */
    @SuppressWarnings("unchecked")
    public ExampleHost(int port, String databaseFile, String seedFile) throws Exception {
        // Seed lines are applied in file order, so users must come before the spaces that name
        // them and a parent page before its children.
        seed(Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8));
        activeObjects = new ActiveObjects("jdbc:h2:file:" + new File(databaseFile).getAbsolutePath(), "AO_BHACDP_");
        // Each object is registered under its class name and found by type, so no class may appear
        // twice here; the three created inline are reachable only through Spring.
        Object[] components = {pageManager, httpContext, activeObjects, eventPublisher, new UserManager(),
                new TemplateRenderer(), new PluginLicenseManager(), spacePermissionManager, permissionManager,
                spaceManager, userAccessor};
        for (Object component : components) {
            spring.getBeanFactory().registerSingleton(component.getClass().getName(), component);
        }
        Element descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(pluginLoader.getResourceAsStream("atlassian-plugin.xml")).getDocumentElement();
        // Tables are migrated before the context is refreshed, so plugin components that query
        // ActiveObjects while being constructed find them; each entity element's trimmed text must
        // be a class name.
        for (Element entity : elements(descriptor, "entity")) {
            activeObjects.migrate((Class<? extends RawEntity<?>>) pluginLoader.loadClass(entity.getTextContent().trim()));
        }
        // scan only registers the annotated classes under com.bh.ac.dp; refresh then creates them,
        // filling their constructors from the singletons registered above.
        spring.scan("com.bh.ac.dp");
        spring.refresh();

        ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath(CONTEXT_PATH);
        // Runs ahead of every servlet, plugin or host, on plain requests only, so each of them
        // sees the signed-in user and the current request.
        handler.addFilter(new FilterHolder(new SignIn()), "/*", EnumSet.of(DispatcherType.REQUEST));
        for (Element servlet : elements(descriptor, "servlet")) {
            // A url-pattern of /admin, for example, is served at
            // /confluence/plugins/servlet/admin; only a servlet module's first url-pattern is
            // used.
            handler.addServlet(new ServletHolder((Servlet) create(servlet)), "/plugins/servlet" + text(servlet, "url-pattern"));
        }
        for (Element macro : elements(descriptor, "xhtml-macro")) {
            macros.put(macro.getAttribute("name"), (Macro) create(macro));
        }
        for (Element item : elements(descriptor, "web-item")) {
            List<BaseConfluenceCondition> conditions = new ArrayList<>();
            for (Element condition : elements(item, "condition")) {
                conditions.add((BaseConfluenceCondition) create(condition));
            }
            webItems.put(item, conditions);
        }
        // The root mapping is the servlet default, so it gets every path that no plugin servlet
        // pattern matches, whatever order the servlets were added in.
        handler.addServlet(new ServletHolder(new HostPages()), "/");
        // Bound to the loopback address only, so the host cannot be reached from other machines.
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(handler);
        // start returns once the port is open; if the port is taken, the exception leaves the
        // constructor.
        server.start();
    }

    /** One of the host's components, as the plugin is given it. */
    public <T> T component(Class<T> type) {
        // Searches by type among the host's objects and the plugin's scanned components; Spring
        // throws when none or more than one matches.
        return spring.getBean(type);
    }

    public void stop() {
        // Jetty is stopped first so no request is still running when Spring and ActiveObjects
        // close; a failure there is printed and the rest of the shutdown still runs.
        try {
            server.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        spring.close();
        activeObjects.dispose();
    }

    /**
     * Each line is one record whose first word decides its fields, and the last field takes the
     * rest of the line, so names and titles may hold spaces; a line with too few fields throws
     * ArrayIndexOutOfBoundsException.
     */
    private void seed(List<String> lines) {
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A user or space line splits into at most four fields and a page line into five:
            // "user admin sysadmin Site Admin" gives name admin, role sysadmin and full name "Site
            // Admin".
            String[] fields = line.split("\\s+", line.startsWith("page") ? 5 : 4);
            if (fields[0].equals("user")) {
                ConfluenceUser user = new ConfluenceUser(fields[1], fields[3]);
                userAccessor.addUser(user);
                // Any role other than these two grants nothing.
                if (fields[2].equals("sysadmin")) {
                    permissionManager.grantSystemAdministrator(user);
                } else if (fields[2].equals("confadmin")) {
                    permissionManager.grantConfluenceAdministrator(user);
                }
            } else if (fields[0].equals("space")) {
                Space space = new Space(fields[1], fields[3]);
                spaceManager.addSpace(space);
                // The admins are comma-separated user names, and a lone - means none; each named
                // user gets SETSPACEPERMISSIONS on this space.
                for (String admin : fields[2].split(",")) {
                    if (!admin.equals("-")) {
                        spacePermissionManager.grant("SETSPACEPERMISSIONS", space, userAccessor.getUserByName(admin));
                    }
                }
            } else if (fields[0].equals("page")) {
                // The fourth field is the parent's page id, or - for a top-level page; both ids
                // must be numbers or parseLong throws.
                Page parent = fields[3].equals("-") ? null : pageManager.getPage(Long.parseLong(fields[3]));
                pageManager.addPage(new Page(Long.parseLong(fields[1]), fields[2], fields[4], parent));
            } else {
                // An unknown record kind stops the host from starting.
                throw new IllegalArgumentException("Unknown seed line: " + line);
            }
        }
    }

    /** A module's class, created as the plugin system does: its constructor gets the components. */
    private Object create(Element module) throws ClassNotFoundException {
        // createBean builds a fresh instance on each call, filling its constructor from the Spring
        // context, and does not register it, so a module is never the same object as a scanned
        // component of its class.
        return spring.getAutowireCapableBeanFactory().createBean(pluginLoader.loadClass(module.getAttribute("class")),
                AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
    }

    private static List<Element> elements(Element parent, String tag) {
        // getElementsByTagName matches descendants at every depth, in document order.
        NodeList nodes = parent.getElementsByTagName(tag);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    private static String text(Element parent, String tag) {
        // Takes the first matching descendant, trimmed; a missing tag throws
        // IndexOutOfBoundsException.
        return elements(parent, tag).get(0).getTextContent().trim();
    }

    /**
     * Adding x to page 1 creates label 1 and publishes a create event and then an add event;
     * adding x to page 2 publishes only an add event; adding x to page 1 again publishes nothing;
     * each call returns 1.
     */
    private synchronized long addLabel(Page page, String name) {
        Label label = labels.get(name);
        if (label == null) {
            label = new Label(nextLabelId++, name);
            labels.put(name, label);
            // Listeners run here on the request thread while the host's lock is held.
            eventPublisher.publish(new LabelCreateEvent(label));
        }
        if (pageLabels.computeIfAbsent(page.getId(), id -> new LinkedHashSet<>()).add(label)) {
            eventPublisher.publish(new LabelAddEvent(label));
        }
        return label.getId();
    }

    private synchronized boolean removeLabel(Page page, long labelId) {
        // A page that never had labels gets an empty set, so any id gives false.
        Set<Label> onPage = pageLabels.getOrDefault(page.getId(), new LinkedHashSet<>());
        Label label = onPage.stream().filter(l -> l.getId() == labelId).findFirst().orElse(null);
        if (label == null) {
            return false;
        }
        onPage.remove(label);
        eventPublisher.publish(new LabelRemoveEvent(label));
        // The name is deleted only once no page holds it: removing label 1 from page 1 while page
        // 2 still has it publishes only the remove event, and removing it from page 2 then also
        // deletes it.
        if (pageLabels.values().stream().noneMatch(set -> set.contains(label))) {
            labels.remove(label.getName());
            eventPublisher.publish(new LabelDeleteEvent(label));
        }
        return true;
    }

    /** The sign-in stand-in: the user named in the Basic header, unchecked, for the length of the request. */
    private class SignIn implements Filter {
        public void init(FilterConfig config) {
        }

        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            // The user is the part before the first colon of the decoded credentials; the password
            // is never read, and a name that was not seeded leaves nobody signed in.
            String header = ((HttpServletRequest) request).getHeader("Authorization");
            if (header != null && header.startsWith("Basic ")) {
                String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
                AuthenticatedUserThreadLocal.set(userAccessor.getUserByName(credentials.split(":", 2)[0]));
            }
            httpContext.setRequest((HttpServletRequest) request);
            try {
                chain.doFilter(request, response);
            } finally {
                // Jetty reuses threads, so without clearing both values the next request on this
                // thread would inherit this user and request.
                AuthenticatedUserThreadLocal.set(null);
                httpContext.setRequest(null);
            }
        }

        public void destroy() {
        }
    }

    /** Confluence's own pages that the plugin rests on: label calls, page views and the web items. */
    private class HostPages extends HttpServlet {
        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
            // The servlet path is the whole path below /confluence: /rest/ui/1.0/content/42/labels
            // splits into seven parts with page id 42 at index 5, and .../42/label/3 into eight
            // with label id 3 at index 7.
            String[] path = request.getServletPath().split("/");
            response.setContentType("text/html;charset=UTF-8");
            PrintWriter out = response.getWriter();
            if (request.getServletPath().startsWith("/rest/ui/1.0/content/") && path.length > 6) {
                // The id is parsed before any check, so a non-numeric id fails with an exception
                // ahead of the 401 and 404 answers.
                Page page = pageManager.getPage(Long.parseLong(path[5]));
                if (AuthenticatedUserThreadLocal.get() == null) {
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                } else if (page == null) {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                } else if (request.getMethod().equals("POST") && path.length == 7 && path[6].equals("labels")
                        && request.getParameter("name") != null) {
                    // The new or existing label's id is the whole response body.
                    out.print(addLabel(page, request.getParameter("name")));
                } else if (!(request.getMethod().equals("DELETE") && path.length == 8 && path[6].equals("label")
                        && removeLabel(page, Long.parseLong(path[7])))) {
                    // Reached by any other method or path, a POST without a name, or a DELETE of a
                    // label the page does not carry; removeLabel runs only once method and path
                    // match.
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                }
            } else if (path.length == 4 && path[1].equals("display")) {
                // Only paths of exactly three segments, /display/x/y, get here, and x and y go to
                // getPage as they are.
                Page page = pageManager.getPage(path[2], path[3]);
                if (page == null) {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                out.println("<h1>" + page.getTitle() + "</h1>");
                // Labels are listed in the order they were added to the page.
                for (Label label : pageLabels.getOrDefault(page.getId(), new LinkedHashSet<>())) {
                    out.println("<span class=\"label\">" + label.getName() + "</span>");
                }
                // Without a macro parameter, or with an unknown name, the page is shown without a
                // macro.
                Macro macro = macros.get(request.getParameter("macro"));
                if (macro != null) {
                    Map<String, String> parameters = new HashMap<>();
                    // Every other request parameter becomes a macro parameter with only its first
                    // value; the macro body passed is null.
                    for (String name : request.getParameterMap().keySet()) {
                        parameters.put(name, request.getParameter(name));
                    }
                    parameters.remove("macro");
                    try {
                        out.println(macro.execute(parameters, null, new ConversionContext(page)));
                    } catch (MacroExecutionException e) {
                        throw new ServletException(e);
                    }
                }
            } else if (request.getServletPath().equals("/web-items")) {
                Map<String, Object> context = new HashMap<>();
                // A missing or unknown key puts null under space, and every condition receives
                // that null.
                context.put("space", spaceManager.getSpace(request.getParameter("key")));
                for (Map.Entry<Element, List<BaseConfluenceCondition>> item : webItems.entrySet()) {
                    // An item without conditions is always listed.
                    if (item.getValue().stream().allMatch(condition -> condition.shouldDisplay(context))) {
                        StringWriter link = new StringWriter();
                        // The link element is a Velocity template rendered against a copy of the
                        // context, so a #set in one link cannot change what later conditions see;
                        // with space DS, /admin?key=$space.key becomes /confluence/admin?key=DS.
                        Velocity.evaluate(new VelocityContext(new HashMap<>(context)), link, "link", text(item.getKey(), "link"));
                        out.println("<a href=\"" + CONTEXT_PATH + link + "\">" + text(item.getKey(), "label") + "</a>");
                    }
                }
            } else {
                // Every other path, the root included, gets 404.
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }
    }
}
