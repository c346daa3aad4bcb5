/*
 * Store configuration that reports type 0 and links to the playnet app page. It claims market
 * support and is not a web store. Most other ServiceInterface methods only log a fixed marker line
 * and return a fallback value: null, an empty string or false. The final methods fix that
 * behaviour for every subclass, such as GameboxStore, which replaces only the non-final ones.
 */
package com.norratro.appstore;

import android.content.Context;
import android.content.Intent;
import com.norratro.utils.common.Logger;

public class BaseStore extends AbstractStore {
    @Override public int getStoreType() { return 0; }
    @Override public String getExternalMarketUrl(Context context, String appId) { return ("http://playnet.example/app/" + appId + "/"); }
    /**
     * Returns null rather than an empty string, and ignores both arguments.
     */
    @Override public final String getTicketQuery(Intent intent, String baseDir) { Logger.log("******************* not support *****************"); return null; }
    /**
     * Non-final, so subclasses can supply a real install link.
     */
    @Override public String getInstallUrl(String packageName, String appId) { Logger.log("******************* not support *****************"); return ""; }
    @Override public final boolean isMarketSupported() { return true; }
    @Override public final boolean isWebStore() { return false; }
    /**
     * Returns a null array, not an empty one.
     */
    @Override public final String[] getOldApiUrls() { Logger.log("******************* not support *****************"); return null; }
    /**
     * Non-final; GameboxStore replaces it with a ServerUrls-based URL.
     */
    @Override public String getApiUrl() { Logger.log("******************* not support *****************"); return ""; }
    @Override public final String getSignInUrl() { Logger.log("******************* not support *****************"); return ""; }
    @Override public final String getAccountTopUrl() { Logger.log("******************* not support *****************"); return ""; }
    @Override public final String getTicketLoaderName() { Logger.log("******************* not support *****************"); return ""; }
    @Override public final String getGamecenterComponent() { Logger.log("******************* not support *****************"); return ""; }
    @Override public final String getTicketName() { Logger.log("******************* not support *****************"); return ""; }
    /**
     * Sign-in is reported as unavailable for this class and all its subclasses, since the method
     * is final.
     */
    @Override public final boolean isSignInSupported() { Logger.log("******************* not support *****************"); return false; }
}
