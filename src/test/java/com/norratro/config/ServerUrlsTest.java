/*
 * Checks that ServerUrls.setServer(server, region) selects hosts and that
 * ServiceSettings.setService gives each service its URLs and ticket scheme. Both are shared
 * singletons, so each test ends by restoring server (0, 0) or service 0 for other tests. The URLs
 * a service returns depend on the server chosen first, which is why the second test sets (0, 0)
 * before reading.
 */
package com.norratro.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerUrlsTest {

    @Test
    public void serverAndRegionSelectHosts() {
        ServerUrls urls = ServerUrls.getInstance();
        urls.setServer(0, 0);
        // The argument picks the URL form: 2 gives https with a trailing slash, 1 gives http, and
        // 0 gives the bare host.
        assertEquals("https://ap.playnet.example/", urls.getMarketUrl(2));
        assertEquals("https://store.playnet.example/", urls.getStoreUrl());
        assertEquals("https://jacket.appportal.example/", urls.getJacketUrl());
        assertEquals("support@playnet.example", urls.getSupportEmailAddress());
        // Region 1 moves the market to another host, while the old market URL keeps the region 0
        // host.
        urls.setServer(0, 1);
        assertEquals("https://k-ap.appportal.example/", urls.getMarketUrl(2));
        assertEquals("https://ap.playnet.example/", urls.getOldMarketUrl());
        urls.setServer(0, 2);
        // Region 2 also changes the support address, not only the hosts.
        assertEquals("g-ap.appportal.example", urls.getMarketUrl(0));
        assertEquals("support-am@appportal.example", urls.getSupportEmailAddress());
        // sandbox: API calls go to the sandbox host, the original market stays production
        urls.setServer(1, 0);
        assertEquals("http://sb-ap.playnet.example/", urls.getMarketUrl(1));
        assertEquals("https://ap.playnet.example/", urls.getOriginalMarketUrl());
        assertEquals("https://sb-store.playnet.example/", urls.getStoreUrl());
        urls.setServer(1, 3);
        // Sandbox region 3 gives empty strings rather than throwing.
        assertEquals("", urls.getMarketUrl(2));
        assertEquals("", urls.getStoreUrl());
        // This restores the default for later tests.
        urls.setServer(0, 0);
    }

    @Test
    public void eachServiceGivesItsUrls() {
        ServerUrls.getInstance().setServer(0, 0);
        ServiceSettings settings = ServiceSettings.getInstance();
        String am = "https://ap.playnet.example/app/am/1.0.1/";
        String gs = "https://ap.playnet.example/app/gs/1.0.0/";
        // The arrays are indexed by service ID 0 to 5. IDs 0 and 4 have no sign-in page. ID 4's
        // API URL has its own path with no trailing slash.
        String[] api = { "", am, gs, gs, "https://ap.playnet.example/app/1.0.0/api", gs };
        String[] signIn = { "", am + "view/ticket/gateway.html", gs + "view/ticket/signIn.html",
                gs + "view/ticket/signIn.html", "", gs + "view/ticket/signIn.html" };
        String[] scheme = { "", "ggee-ticket", "ggee-ticket-gg", "ggee-ticket-ga", "", "ggee-ticket-gs" };
        for (int id = 0; id <= 5; id++) {
            settings.setService(id);
            // For IDs 0 to 5 the store type equals the service ID.
            assertEquals(id, settings.getStoreType());
            assertEquals(api[id], settings.getApiUrl());
            assertEquals(signIn[id], settings.getSignInUrl());
            assertEquals(scheme[id], settings.getTicketName());
        }
        // Service 5 is still set from the last loop pass when these two are read.
        assertEquals("ticket_type=samsung", settings.getTicketTypeQuery());
        assertEquals("https://ap.playnet.example/app/gs/1.0.0/", settings.getOldApiUrls()[0]);
        // ID 6 is out of range and falls back to store type 0 with an empty API URL.
        settings.setService(6);
        assertEquals(0, settings.getStoreType());
        assertEquals("", settings.getApiUrl());
        settings.setService(0);
    }
}
