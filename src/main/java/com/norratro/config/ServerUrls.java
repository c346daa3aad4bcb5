/*
 * Holds the host set in use and turns its hosts into URLs for the rest of the app. setServer picks
 * a production or sandbox host set for a region, and the constructor starts on the production set
 * for region 0. Each URL getter builds an https base ending in a slash, except getMarketUrl, which
 * takes the protocol. Any getter with a catch returns an empty string when no host set is chosen.
 */
package com.norratro.config;

import com.norratro.appstore.DefaultHosts;
import com.norratro.appstore.GlobalHosts;
import com.norratro.appstore.GameboxHosts;
import com.norratro.appstore.SandboxGlobalHosts;
import com.norratro.appstore.SandboxGameboxHosts;
import com.norratro.appstore.SandboxHosts;
import com.norratro.utils.common.Logger;

public final class ServerUrls {
    private static ServerUrls INSTANCE = new ServerUrls();
    /**
     * Null after setServer is given an unknown region; the URL getters then fall back to an empty
     * string.
     */
    private HostSet settings = null;

    private ServerUrls() {
        setServer(0, 0);
    }

    public static ServerUrls getInstance() {
        return INSTANCE;
    }

    // 0: host only, 1: http URL, 2: https URL
    private String buildUrl(int protocol, String domain) {
        // Protocols 1 and 2 join the scheme, the host and a trailing slash, so callers append
        // paths directly; an unknown protocol yields an empty string.
        switch (protocol) {
            case 0:
                return domain;
            case 1:
                return "http://" + domain + "/";
            case 2:
                return "https://" + domain + "/";
            default:
                return "";
        }
    }

    public final String getMarketUrl(int protocol) {
        try {
            // Catching Exception makes a null host set, or a failing host lookup, return an empty
            // string.
            String url = buildUrl(protocol, this.settings.getServiceApiHost());
            Logger.debug("getMarket:" + url);
            return url;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Any server value other than 1, including 0, selects the production host sets, and 1 selects
     * the sandbox sets. Regions 0, 1 and 2 each pick a different host set; any other region leaves
     * no host set.
     */
    public final void setServer(int server, int country) {
        Logger.debug("set server:" + server + " region:" + country);
        switch (server) {
            default:
                switch (country) {
                    case 0:
                        this.settings = new DefaultHosts();
                        return;
                    case 1:
                        this.settings = new GameboxHosts();
                        return;
                    case 2:
                        this.settings = new GlobalHosts();
                        return;
                    default:
                        this.settings = null;
                        return;
                }
            case 1:
                switch (country) {
                    case 0:
                        this.settings = new SandboxHosts();
                        return;
                    case 1:
                        this.settings = new SandboxGameboxHosts();
                        return;
                    case 2:
                        this.settings = new SandboxGlobalHosts();
                        return;
                    default:
                        this.settings = null;
                        return;
                }
        }
    }

    public final String getOldMarketUrl() {
        try {
            // Always built as https, from the plain API host rather than the service API host used
            // by getMarketUrl.
            String url = buildUrl(2, this.settings.getApiHost());
            Logger.debug("getOldMarket:" + url);
            return url;
        } catch (Exception e) {
            return "";
        }
    }

    public final String getOriginalMarketUrl() {
        try {
            String url = buildUrl(2, this.settings.getMarketApiHost());
            Logger.debug("getOriginalMarket:" + url);
            return url;
        } catch (Exception e) {
            return "";
        }
    }

    public final String getStoreUrl() {
        try {
            String url = buildUrl(2, this.settings.getStoreHost());
            Logger.debug("getStore:" + url);
            return url;
        } catch (Exception e) {
            return "";
        }
    }

    public final String getJacketUrl() {
        try {
            String url = buildUrl(2, this.settings.getJacketHost());
            Logger.debug("getJacket:" + url);
            return url;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unlike the URL getters, this has no catch, so with a null host set the NullPointerException
     * reaches the caller.
     */
    public final String getSupportEmailAddress() {
        String supportEmailAddress = this.settings.getSupportEmail();
        Logger.debug("getSupportEmailAddress:" + supportEmailAddress);
        return supportEmailAddress;
    }
}
