/*
 * A single shared facade over the store-specific ServiceInterface that setService picks, starting
 * on type 0. Every interface method forwards to that store and logs the value under its own tag.
 * On any exception, including a null store after an unknown type, it logs the error and returns a
 * fallback: 0, an empty string, false or null. The app id is kept separately, and no method here
 * passes it to the store.
 */
package com.norratro.config;

import android.content.Context;
import android.content.Intent;

import com.norratro.appstore.AmazonStore;
import com.norratro.appstore.BaseStore;
import com.norratro.appstore.GameboxStore;
import com.norratro.appstore.GooglePlayStore;
import com.norratro.appstore.SamsungStore;
import com.norratro.appstore.TicketLoaderStore;
import com.norratro.utils.common.Logger;

public final class ServiceSettings implements ServiceInterface {
    private static ServiceSettings INSTANCE = new ServiceSettings();
    /**
     * Replaced outright by each setService call; null after an unknown type.
     */
    private ServiceInterface service = null;
    /**
     * Starts empty and changes only through setAppId.
     */
    private String appId = "";

    private ServiceSettings() {
        setService(0);
    }

    public static ServiceSettings getInstance() {
        return INSTANCE;
    }

    @Override
    public final int getStoreType() {
        try {
            int num = this.service.getStoreType();
            // Logged under the tag getServiceId; the other getters below also log under tags that
            // differ from their method names, which matters when searching the logs.
            Logger.debug("getServiceId:" + num);
            return num;
        } catch (Exception e) {
            Logger.error(e.toString());
            // 0 is the fallback store type when the call fails.
            return 0;
        }
    }

    @Override
    public final String getExternalMarketUrl(Context context, String appId) {
        try {
            String url = this.service.getExternalMarketUrl(context, appId);
            Logger.debug("getShareUrl:" + url);
            return url;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getTicketQuery(Intent intent, String baseDir) {
        try {
            String data = this.service.getTicketQuery(intent, baseDir);
            Logger.debug("getTicketAddPostData:" + data);
            return data;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getInstallUrl(String packageName, String appId) {
        try {
            String url = this.service.getInstallUrl(packageName, appId);
            Logger.debug("getFindMoreGameUrl:" + url);
            return url;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    /**
     * Types 0 to 5 each build a new, different store object. Any other type clears the store, so
     * every getter then returns its fallback.
     */
    public final void setService(int type) {
        Logger.debug("set service:" + type);
        switch (type) {
            case 0:
                this.service = new BaseStore();
                return;
            case 1:
                this.service = new TicketLoaderStore();
                return;
            case 2:
                this.service = new GooglePlayStore();
                return;
            case 3:
                this.service = new AmazonStore();
                return;
            case 4:
                this.service = new GameboxStore();
                return;
            case 5:
                this.service = new SamsungStore();
                return;
            default:
                this.service = null;
                return;
        }
    }

    public final void setAppId(String appId) {
        Logger.debug("setAppid:" + appId);
        this.appId = appId;
    }

    public final String getAppId() {
        return this.appId;
    }

    @Override
    public final String getMarketUrlPrefix() {
        try {
            String base = this.service.getMarketUrlPrefix();
            Logger.debug("getMarketSearchBase:" + base);
            return base;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final boolean isMarketSupported() {
        // A failure reads as false, so a null store reports no market support; isWebStore and
        // isSignInSupported below behave the same way.
        try {
            boolean jacket = this.service.isMarketSupported();
            Logger.debug("isjacket:" + jacket);
            return jacket;
        } catch (Exception e) {
            Logger.error(e.toString());
            return false;
        }
    }

    @Override
    public final boolean isWebStore() {
        try {
            boolean paypal = this.service.isWebStore();
            Logger.debug("isPaypal:" + paypal);
            return paypal;
        } catch (Exception e) {
            Logger.error(e.toString());
            return false;
        }
    }

    @Override
    public final String[] getOldApiUrls() {
        try {
            String[] oldCookieUrl = this.service.getOldApiUrls();
            // Each URL is logged in turn. A null array makes the loop throw, and the catch returns
            // null, the same result as a failing store.
            for (String str : oldCookieUrl) {
                Logger.debug("getOldCookieUrl:" + str);
            }
            return oldCookieUrl;
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    @Override
    public final String getTicketTypeQuery() {
        try {
            String defaultQuery = this.service.getTicketTypeQuery();
            Logger.debug("getAddDefaultQuery:" + defaultQuery);
            return defaultQuery;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getApiUrl() {
        try {
            String serverAddress = this.service.getApiUrl();
            Logger.debug("getServerAddress:" + serverAddress);
            return serverAddress;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getSignInUrl() {
        try {
            String loginUrl = this.service.getSignInUrl();
            Logger.debug("getLoginUrl:" + loginUrl);
            return loginUrl;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getAccountTopUrl() {
        try {
            String accountUrl = this.service.getAccountTopUrl();
            Logger.debug("getAccountUrl:" + accountUrl);
            return accountUrl;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getTicketLoaderName() {
        try {
            String ticketDataDirectory = this.service.getTicketLoaderName();
            Logger.debug("getTicketDataDirectory:" + ticketDataDirectory);
            return ticketDataDirectory;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getGamecenterComponent() {
        try {
            String findMoreGamePackage = this.service.getGamecenterComponent();
            Logger.debug("getFindMoreGamePackage:" + findMoreGamePackage);
            return findMoreGamePackage;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getTicketName() {
        try {
            String scheme = this.service.getTicketName();
            Logger.debug("getScheme:" + scheme);
            return scheme;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final boolean isSignInSupported() {
        try {
            boolean isRoTrial = this.service.isSignInSupported();
            Logger.debug("getIsRoTrial:" + isRoTrial);
            return isRoTrial;
        } catch (Exception e) {
            Logger.error(e.toString());
            return false;
        }
    }

    /**
     * Static and independent of the chosen store. Returns false only when the package name equals
     * the launcher package named here, and true otherwise, including when a null context makes the
     * call throw.
     */
    public static boolean isStandalone(Context context) {
        try {
            if (context.getPackageName().equals("com.acrodea.vividruntime.launcher")) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }
}
