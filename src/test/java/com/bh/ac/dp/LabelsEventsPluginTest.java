/*
 * Drives the plugin end to end inside ExampleHost. Each test writes the SEED file of users, spaces
 * and pages into a temporary folder, starts the host on a free port with a new database, sets or
 * withholds a licence, then makes HTTP calls as named users and counts fragments of the returned
 * HTML. call keeps the last response's status and Location header in fields, so a test reads them
 * right after the call they belong to. The host is stopped after every test, so no records or
 * licence carry over.
 */
package com.bh.ac.dp;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.bh.ac.dp.services.LabelEventModelService;
import com.atlassian.upm.api.license.entity.PluginLicense;
import examplehost.ExampleHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each test starts the example host with the plugin on its own seed and a fresh database, and goes
 * through HTTP as a user would.
 */
public class LabelsEventsPluginTest {
    /**
     * The tests rely on this tree: admin and carol are site administrators, bob has admin rights
     * in DEV but not OPS, and dave is no site administrator and no admin of DEV. Page 102 sits
     * under 101, which sits under 100, while 103 stands beside them. Page 3000000000 is past the
     * int range.
     */
    private static final String SEED = "user admin sysadmin Ada Admin\nuser carol confadmin Carol Conf\n"
            + "user bob user Bob Builder\nuser dave user Dave Reader\n"
            + "space DEV bob Development\nspace OPS dave Operations\n"
            + "page 100 DEV - Home\npage 101 DEV 100 Design notes\npage 102 DEV 101 API draft\n"
            + "page 103 DEV - Other\npage 200 OPS - Runbook\npage 3000000000 OPS - Archive\n";
    /**
     * Dates in the yyyy-MM-dd form these tests post as date-from and date-to; YESTERDAY is
     * 86400000 ms, one day, before now.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private static final String YESTERDAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));

    /**
     * Gives each test its own folder, deleted afterwards, so the seed file and database start
     * fresh every time.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ExampleHost host;
    private String base;
    /**
     * Set by every call, so it always holds the most recent response's values.
     */
    private int status;
    private String location;

    @Before
    public void startHost() throws Exception {
        File seed = folder.newFile("seed.txt");
        Files.write(seed.toPath(), SEED.getBytes(StandardCharsets.UTF_8));
        int port;
        // Port 0 lets the system pick a free port; the socket is closed again before the host
        // binds that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The database path lies inside the temporary folder, so each test starts with no records.
        host = new ExampleHost(port, new File(folder.getRoot(), "db").getPath(), seed.getPath());
        base = "http://127.0.0.1:" + port + ExampleHost.CONTEXT_PATH;
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /**
     * null gives a licence without an error. Any text gives a licence whose error is defined,
     * which isLicenseOK rejects, just as it rejects having no licence at all.
     */
    private void license(String error) {
        host.component(PluginLicenseManager.class).setLicense(new PluginLicense(error));
    }

    private String call(String method, String user, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        // Redirects are left unfollowed, so a 302 and its Location can be asserted.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        // A null user sends no Authorization header, making the call anonymous; otherwise the user
        // name goes as Basic auth with the password x.
        if (user != null) {
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":x").getBytes(StandardCharsets.UTF_8)));
        }
        // A body is written only when form is non-null; the DELETE and GET calls pass null.
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        status = connection.getResponseCode();
        location = connection.getHeaderField("Location");
        // For a status of 400 or more the body comes from the error stream.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The delimiter \A makes next() return the whole body at once; an empty body gives "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Returns the response body, which the first test reuses as the label id in the DELETE path.
     */
    private String addLabel(String user, long pageId, String label) throws IOException {
        return call("POST", user, "/rest/ui/1.0/content/" + pageId + "/labels", "name=" + label);
    }

    /**
     * Always called as admin, so the result reflects the stored records rather than the caller's
     * rights.
     */
    private String siteReport(String form) throws IOException {
        return call("POST", "admin", "/plugins/servlet/spaces-labels-events", form);
    }

    /** A record left by a user who has since been deleted, as the listeners write one. */
    private void recordOfGoneUser(String spaceKey, String pageName) {
        // Writes through the service, bypassing HTTP. The user gone appears in no SEED line, so a
        // report must show the record by its stored name. The current time puts the record inside
        // a TODAY date range.
        host.component(LabelEventModelService.class).createLabelEventModel(9, "old", "ADD", "gone", spaceKey, pageName,
                new SimpleDateFormat("MMMM dd, yyyy h:mm:ss a").format(new Date()));
    }

    /**
     * Limit -1 keeps trailing empty strings, so a match at the very end still counts; for example,
     * count("xax", "x") splits into "", "a" and "", giving 2. part is read as a regex.
     */
    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void recordsCreateAddRemoveAndDeleteOfALabel() throws Exception {
        license(null);
        String id = addLabel("bob", 101, "urgent");
        // One add of a new label followed by its removal must produce four rows: CREATE, ADD,
        // REMOVE and DELETE.
        call("DELETE", "bob", "/rest/ui/1.0/content/101/label/" + id, null);
        String report = siteReport("spaces=DEV");
        for (String action : new String[]{"CREATE", "ADD", "REMOVE", "DELETE"}) {
            // A row lists, in order, the action, the label, a link to the page by space and title,
            // the user's full name and the space key.
            assertTrue(action, report.contains("<td>" + action + "</td><td>urgent</td><td><a href=\"/confluence/display/DEV/Design%20notes\">Design notes</a></td><td>Bob Builder</td><td>DEV</td>"));
        }
        assertEquals(4, count(report, "<td>urgent</td>"));
        // a page id beyond the int range
        id = addLabel("dave", 3000000000L, "archived");
        call("DELETE", "dave", "/rest/ui/1.0/content/3000000000/label/" + id, null);
        // Four rows again, reached only if the id 3000000000 survives the round trip and still
        // finds the OPS page Archive.
        assertEquals(4, count(siteReport("spaces=OPS"), "<td>archived</td><td><a href=\"/confluence/display/OPS/Archive\">"));
    }

    @Test
    public void siteReportListsSpacesAndGivesOneSpacesEventsByDates() throws Exception {
        license(null);
        addLabel("bob", 100, "dev-label");
        addLabel("dave", 200, "ops-label");
        recordOfGoneUser("DEV", "Home");
        // A GET as carol, a site administrator, gives the form listing the names of the spaces.
        String form = call("GET", "carol", "/plugins/servlet/spaces-labels-events", null);
        assertTrue(form.contains(">Development<") && form.contains(">Operations<"));
        String between = siteReport("spaces=DEV&date-from=" + TODAY + "&date-to=" + TODAY);
        // Two rows, CREATE and ADD, for the one new label.
        assertEquals(2, count(between, "<td>dev-label</td>"));
        // The record of the deleted user shows both with and without a date range.
        assertTrue(between.contains("<td>gone</td>") && siteReport("spaces=DEV").contains("<td>gone</td>"));
        assertFalse(between.contains("ops-label"));
        // A range ending yesterday leaves out everything recorded today.
        assertFalse(siteReport("spaces=DEV&date-from=2000-01-01&date-to=" + YESTERDAY).contains("dev-label"));
        // Without dates, the report still holds today's two rows, and only those of OPS.
        String week = siteReport("spaces=OPS");
        assertEquals(2, count(week, "<td>ops-label</td>"));
        assertFalse(week.contains("dev-label"));
    }

    @Test
    public void spaceReportGivesTheWeekThenTheEventsUpToTheEndOfDateTo() throws Exception {
        license(null);
        addLabel("bob", 100, "dev-label");
        addLabel("dave", 200, "ops-label");
        recordOfGoneUser("DEV", "Home");
        // A GET by key gives the default period; the POST below gives the chosen dates.
        String week = call("GET", "bob", "/plugins/servlet/space-labels-events?key=DEV", null);
        assertEquals(2, count(week, "<td>dev-label</td>"));
        assertTrue(week.contains("<td>gone</td>"));
        assertFalse(week.contains("ops-label"));
        String dates = call("POST", "bob", "/plugins/servlet/space-labels-events", "key=DEV&date-from=" + TODAY + "&date-to=" + TODAY);
        assertEquals(2, count(dates, "<td>dev-label</td>"));
        assertTrue(dates.contains("<td>gone</td>"));
        assertFalse(dates.contains("ops-label"));
    }

    @Test
    public void emptyAllRemovesEveryRecordAndRedirects() throws Exception {
        license(null);
        addLabel("bob", 100, "dev-label");
        addLabel("dave", 200, "ops-label");
        // A GET deletes nothing; only the POST below empties the records.
        call("GET", "admin", "/plugins/servlet/labels-events-delete-all", null);
        assertEquals(2, count(siteReport("spaces=DEV"), "<td>dev-label</td>"));
        call("POST", "admin", "/plugins/servlet/labels-events-delete-all", "");
        // After deleting, the servlet redirects to the site report.
        assertEquals(302, status);
        assertTrue(location.endsWith("/confluence/plugins/servlet/spaces-labels-events"));
        assertFalse(siteReport("spaces=DEV").contains("dev-label"));
        assertFalse(siteReport("spaces=OPS").contains("ops-label"));
    }

    @Test
    public void deleteOneSpaceRemovesThatSpacesRecordsOnly() throws Exception {
        license(null);
        addLabel("bob", 100, "dev-label");
        addLabel("dave", 200, "ops-label");
        // The spaces field names the one space whose records are removed.
        call("POST", "admin", "/plugins/servlet/labels-events-delete-space", "spaces=DEV");
        assertEquals(302, status);
        assertTrue(location.endsWith("/confluence/plugins/servlet/spaces-labels-events"));
        assertFalse(siteReport("spaces=DEV").contains("dev-label"));
        assertEquals(2, count(siteReport("spaces=OPS"), "<td>ops-label</td>"));
    }

    @Test
    public void macroListsThePageAndItsDescendantsFilteredByUsers() throws Exception {
        addLabel("bob", 100, "parent");
        addLabel("bob", 101, "here");
        addLabel("dave", 102, "below");
        addLabel("bob", 103, "beside");
        recordOfGoneUser("DEV", "API draft");
        String page = "/display/DEV/Design%20notes?macro=labels-changes";
        // Before a licence is set, the macro shows only its licence message.
        assertTrue(call("GET", null, page, null).contains("no valid licence"));
        license(null);
        String all = call("GET", null, page, null);
        // The page 101 and its descendant 102 are listed, along with the record of the deleted
        // user on 102.
        assertTrue(all.contains("<td>here</td>") && all.contains("<td>below</td>") && all.contains("<td>gone</td>"));
        // The parent 100 and the sibling 103 are left out.
        assertFalse(all.contains("parent") || all.contains("beside"));
        String included = call("GET", null, page + "&users-action-type=include-users&labels-users=bob,gone", null);
        // With include-users, only the listed names show, so gone shows because it is named.
        assertTrue(included.contains("<td>here</td>") && !included.contains("<td>below</td>") && included.contains("<td>gone</td>"));
        String excluded = call("GET", null, page + "&users-action-type=exclude-users&labels-users=bob", null);
        // With exclude-users, every name not listed shows, gone included.
        assertTrue(excluded.contains("<td>below</td>") && !excluded.contains("<td>here</td>") && excluded.contains("<td>gone</td>"));
        // a page title that names no page
        String none = call("GET", null, "/display/DEV/Home?macro=labels-changes&page-title=Nowhere", null);
        // An unknown page title still gives a 200, just with no rows.
        assertEquals(200, status);
        assertFalse(none.contains("<td>"));
    }

    @Test
    public void conditionsShowTheLinksToLicensedAdminsOnly() throws Exception {
        String adminLinks = "<a href=\"/confluence/plugins/servlet/spaces-labels-events\">";
        String spaceLinks = "<a href=\"/confluence/plugins/servlet/space-labels-events?key=DEV\">";
        // No licence and no links, even for a site administrator.
        assertEquals("", call("GET", "admin", "/web-items?key=DEV", null));
        license("EXPIRED");
        assertEquals("", call("GET", "admin", "/web-items?key=DEV", null));
        license(null);
        // With a valid licence, bob, who is not a site administrator, also gets both links on DEV.
        for (String user : new String[]{"admin", "carol", "bob"}) {
            String links = call("GET", user, "/web-items?key=DEV", null);
            assertTrue(user, links.contains(adminLinks) && links.contains(spaceLinks));
        }
        assertEquals("", call("GET", "dave", "/web-items?key=DEV", null));
        // bob gets no links on OPS, where he has no admin rights.
        assertEquals("", call("GET", "bob", "/web-items?key=OPS", null));
    }

    @Test
    public void servletsShowAndDeleteNothingWithoutLicenceOrAdminRights() throws Exception {
        addLabel("bob", 100, "dev-label");
        // no licence, then a licence with an error, then a licensed caller who is no admin
        String[] users = {"admin", "admin", "dave"};
        // Run 0 has no licence, run 1 a licence with an error, and run 2 a good licence but a
        // caller who is no admin.
        for (int i = 0; i < users.length; i++) {
            String user = users[i];
            if (i > 0) {
                license(i == 1 ? "EXPIRED" : null);
            }
            assertEquals("", call("GET", user, "/plugins/servlet/spaces-labels-events", null));
            assertEquals("", call("POST", user, "/plugins/servlet/spaces-labels-events", "spaces=DEV"));
            assertEquals("", call("GET", user, "/plugins/servlet/space-labels-events?key=DEV", null));
            assertEquals("", call("POST", user, "/plugins/servlet/space-labels-events", "key=DEV&date-from=" + TODAY + "&date-to=" + TODAY));
            call("POST", user, "/plugins/servlet/labels-events-delete-all", "");
            call("POST", user, "/plugins/servlet/labels-events-delete-space", "spaces=DEV");
            // A 200 and not a 302 shows the delete was refused without redirecting.
            assertEquals(200, status);
        }
        // Both rows survive all three runs.
        assertEquals(2, count(siteReport("spaces=DEV"), "<td>dev-label</td>"));
    }

    @Test
    public void spaceAdminGetsNothingOfAnotherSpace() throws Exception {
        license(null);
        addLabel("dave", 200, "ops-label");
        // Admin rights in DEV give bob nothing of OPS, by GET or POST.
        assertEquals("", call("GET", "bob", "/plugins/servlet/space-labels-events?key=OPS", null));
        assertEquals("", call("POST", "bob", "/plugins/servlet/space-labels-events", "key=OPS&date-from=" + TODAY + "&date-to=" + TODAY));
        call("POST", "bob", "/plugins/servlet/labels-events-delete-space", "spaces=OPS");
        // bob's delete of OPS left its records in place.
        assertEquals(2, count(siteReport("spaces=OPS"), "<td>ops-label</td>"));
    }
}
