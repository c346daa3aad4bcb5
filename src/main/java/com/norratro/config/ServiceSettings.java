package com.norratro.config;

import android.content.Context;
import android.content.Intent;

import com.norratro.appstore.AmazonStore;
import com.norratro.appstore.BaseStore;
import com.norratro.appstore.GameboxStore;
import com.norratro.appstore.GooglePlayStore;
import com.norratro.appstore.SamsungStore;
import com.norratro.config.appstore.TicketStore;
import com.norratro.utils.common.Logger;

/**
 * Delegates to the store implementation chosen by setService. Every delegate except isStandalone
 * catches failures and returns 0, "", false or null instead of throwing.
 */
public final class ServiceSettings implements ServiceInterface {
    private static ServiceSettings INSTANCE = new ServiceSettings();
    private ServiceInterface service = null;
    private String appId = "";

    private ServiceSettings() {
        // Type 0 selects BaseStore by default.
        setService(0);
    }

    public static ServiceSettings getInstance() {
        return INSTANCE;
    }

    @Override
    public final int getServiceId() {
        try {
            int num = this.service.getServiceId();
            Logger.debug("getServiceId:" + num);
            return num;
        } catch (Exception e) {
            Logger.error(e.toString());
            return 0;
        }
    }

    @Override
    public final String getShareUrl(Context context, String comment) {
        try {
            String url = this.service.getShareUrl(context, comment);
            Logger.debug("getShareUrl:" + url);
            return url;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getTicketAddPostData(Intent intent, String screenName) {
        try {
            String data = this.service.getTicketAddPostData(intent, screenName);
            Logger.debug("getTicketAddPostData:" + data);
            return data;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getFindMoreGameUrl(String applicationId, String applicationName) {
        try {
            String url = this.service.getFindMoreGameUrl(applicationId, applicationName);
            Logger.debug("getFindMoreGameUrl:" + url);
            return url;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    /**
     * Types 0 to 5 each select a store. Any other type clears the service, so the wrapped getters
     * fall back to their defaults.
     */
    public final void setService(int type) {
        Logger.debug("set service:" + type);
        switch (type) {
            case 0:
                this.service = new BaseStore();
                return;
            case 1:
                this.service = new TicketStore();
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

    public final void setAppId(String appId2) {
        Logger.debug("setAppid:" + appId2);
        this.appId = appId2;
    }

    public final String getAppId() {
        return this.appId;
    }

    @Override
    public final String getMarketSearchBase() {
        try {
            String base = this.service.getMarketSearchBase();
            Logger.debug("getMarketSearchBase:" + base);
            return base;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final boolean isJacket() {
        try {
            boolean jacket = this.service.isJacket();
            Logger.debug("isjacket:" + jacket);
            return jacket;
        } catch (Exception e) {
            Logger.error(e.toString());
            return false;
        }
    }

    @Override
    public final boolean isPaypal() {
        try {
            boolean paypal = this.service.isPaypal();
            Logger.debug("isPaypal:" + paypal);
            return paypal;
        } catch (Exception e) {
            Logger.error(e.toString());
            return false;
        }
    }

    @Override
    public final String[] getOldCookieUrl() {
        try {
            String[] oldCookieUrl = this.service.getOldCookieUrl();
            // Logs each entry. A null array throws here, so the method returns null.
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
    public final String getAddDefaultQuery() {
        try {
            String defaultQuery = this.service.getAddDefaultQuery();
            Logger.debug("getAddDefaultQuery:" + defaultQuery);
            return defaultQuery;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getServerAddress() {
        try {
            String serverAddress = this.service.getServerAddress();
            Logger.debug("getServerAddress:" + serverAddress);
            return serverAddress;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getLoginUrl() {
        try {
            String loginUrl = this.service.getLoginUrl();
            Logger.debug("getLoginUrl:" + loginUrl);
            return loginUrl;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getAccountUrl() {
        try {
            String accountUrl = this.service.getAccountUrl();
            Logger.debug("getAccountUrl:" + accountUrl);
            return accountUrl;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getTicketDataDirectory() {
        try {
            String ticketDataDirectory = this.service.getTicketDataDirectory();
            Logger.debug("getTicketDataDirectory:" + ticketDataDirectory);
            return ticketDataDirectory;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getFindMoreGamePackage() {
        try {
            String findMoreGamePackage = this.service.getFindMoreGamePackage();
            Logger.debug("getFindMoreGamePackage:" + findMoreGamePackage);
            return findMoreGamePackage;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final String getScheme() {
        try {
            String scheme = this.service.getScheme();
            Logger.debug("getScheme:" + scheme);
            return scheme;
        } catch (Exception e) {
            Logger.error(e.toString());
            return "";
        }
    }

    @Override
    public final boolean getIsRoTrial() {
        try {
            boolean isRoTrial = this.service.getIsRoTrial();
            Logger.debug("getIsRoTrial:" + isRoTrial);
            return isRoTrial;
        } catch (Exception e) {
            Logger.error(e.toString());
            return false;
        }
    }

    /**
     * False only for the launcher package name. Any exception also yields true.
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
