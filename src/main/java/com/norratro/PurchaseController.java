/*
 * Runs in-app purchase and purchase-status requests through one shared ItemSelector, held by a
 * single instance created at class load. setActivity creates that selector, so it must run before
 * any method that uses purchaseApi. init supplies the context and environment that every
 * MetaDataReader lookup here reads. startPurchase records the Purchase and request code and hands
 * the work to a PurchaseTask; onActivityResult passes back only results that carry the same code.
 * getAccessToken first fetches the user number over HTTP, then signs and posts an OAuth request
 * for the token.
 */
package com.norratro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Xml;

import com.norratro.config.ServerUrls;
import com.norratro.config.ServiceSettings;
import com.norratro.purchase.ItemSelector;
import com.norratro.purchase.google.GoogleOrderProcessor;
import com.norratro.utils.OAuthRequest;
import com.norratro.utils.MetaDataReader;
import com.norratro.utils.OAuthSigner;
import com.norratro.utils.common.Logger;
import com.norratro.utils.net.HttpConnection;
import com.norratro.utils.net.SessionKeyManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

final class PurchaseController {
    /**
     * Created at class load; the static applyBackground works on this instance.
     */
    private static PurchaseController INSTANCE = new PurchaseController();
    /**
     * Null until the first setActivity call; package-private so PurchaseTask can start the
     * purchase on it.
     */
    ItemSelector purchaseApi;
    private Context context;
    private String accessTokenUrl;
    private String baseUrl;
    private String authHeader;
    private String response;
    private Activity activity;
    /**
     * Passed to every MetaDataReader lookup, so init must have set it for those lookups to use the
     * intended environment.
     */
    private int environment;
    /**
     * Last code given to startPurchase; onActivityResult ignores results that carry any other
     * code.
     */
    private int requestCode;
    /**
     * Set by startPurchase and then read by PurchaseTask on its worker thread.
     */
    Purchase purchase;

    private PurchaseController() {
    }

    static PurchaseController getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the user number, or an empty string on any failure: a non-2xx status, a stat other
     * than ok, an empty userNo, a missing JSON key, or any thrown exception.
     */
    private String getUserNo() {
        String str = "";
        String url = "";
        try {
            url = ServerUrls.getInstance().getMarketUrl(2) + "app/1.0.0/api/user.getUserNo";
            // The session cookie is synced between the user API path and the service API URL
            // before the request is made.
            SessionKeyManager.syncSessionCookie(ServerUrls.getInstance().getMarketUrl(2) + "app/1.0.0/api/", ServiceSettings.getInstance().getApiUrl());

            final HttpConnection hc = new HttpConnection((byte) 0);
            hc.cancel();
            hc.setContext(context);
            hc.connect(url, 2, 0);
            hc.performRequest();
            int res = hc.getResponseCode();

            // Integer division keeps only the status class: 200 and 204 both give 2, while 302
            // gives 3 and is logged as an error.
            if (res / 100 != 2) {
                Logger.error("getUserId HTTP request error");
            } else {
                byte[] data = hc.getBodyAsync();
                String jsondata = new String(data, "UTF-8");

                Logger.info("jsondata:" + jsondata);

                JSONObject json = new JSONObject(jsondata);
                String stat = json.getString("stat");
                // userNo is read before stat is checked, so it is cleared again below when stat is
                // not ok.
                str = json.getString("userNo");

                Logger.info("stat:" + stat);
                Logger.info("userNo:" + str);

                if (!stat.equals("ok")) {
                    Logger.info("stat error");
                    str = "";
                } else if (str.length() == 0) {
                    Logger.debug("userNo error");
                    str = "";
                }
            }
        } catch (Exception e) {
            Logger.error("getUserId e:" + e.toString());
            str = "";
        }
        return str;
    }

    /**
     * Selector codes -1, -5 and -7 raise IllegalArgumentException and -6 raises IOException, but
     * the catch turns every exception into IllegalArgumentException, so callers see only that
     * type. Code 0 returns the selector's history result, and any other code returns null.
     */
    public final String getPurchaseHistory(String clientToken, String requestType, String paramValue, int option) {
        String str = null;

        Logger.debug("purchaseGetHistory " + clientToken + " " + requestType + " " + paramValue + " " + option);

        try {
            int i_ret = this.purchaseApi.queryHistory(clientToken, requestType, paramValue, option);

            switch (i_ret) {
                case -1:
                    throw new IllegalArgumentException();
                case -5:
                    throw new IllegalArgumentException();
                case -6:
                    throw new IOException();
                case -7:
                    throw new IllegalArgumentException();
                default:
                    break;
                case 0:
                    str = this.purchaseApi.getHistoryResult();
            }
            return str;
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Reads a raw resource in full and returns the parser's result, or -1 when reading fails.
     */
    private int loadResource(int resourceId, int option) {
        int res = -1;
        InputStream is = this.context.getResources().openRawResource(resourceId);
        try {
            // The buffer is sized from available(), which for a raw resource is taken as the full
            // length. The loop fills it from where the last read ended.
            byte[] buffer = new byte[is.available()];
            int off = 0;
            int n;
            while (off < buffer.length && (n = is.read(buffer, off, buffer.length - off)) != -1) {
                off += n;
            }
            res = parseBytes(buffer, option);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return res;
    }

    /**
     * Passes the whole array, so the buffer must hold exactly the bytes to parse.
     */
    private int parseBytes(byte[] buffer, int option) {
        return ItemSelector.parse(buffer, buffer.length, option);
    }

    /**
     * Both context and activity become the given activity, replacing any context set by init. The
     * first call builds the selector; later calls only point the existing selector at the new
     * activity.
     */
    public final void setActivity(Activity activity) {
        Logger.debug("setActivity");
        this.context = activity;
        this.activity = activity;
        if (this.purchaseApi == null) {
            this.purchaseApi = new ItemSelector(this.context, this.activity);
        } else {
            this.purchaseApi.setActivity(activity);
        }
        // Any orientation other than portrait, including undefined, is sent as landscape.
        ItemSelector.setOrientation(this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape");
    }

    /**
     * Does not create the selector, so setActivity is still needed before any purchase call.
     */
    public final void init(Context context, int environment) {
        this.context = context;
        this.environment = environment;
    }

    public final void startPurchase(Purchase purchase, int requestCode) {
        Logger.debug("startPurchaseActivityForResult:" + purchase + " requestCode:" + requestCode);
        // The background is applied here on the caller's thread, and again in the task's
        // doInBackground.
        applyBackground(purchase);
        this.purchase = purchase;
        this.requestCode = requestCode;
        // purchaseApi is dereferenced here, so setActivity must already have run.
        this.purchaseApi.setRequestCode(this.requestCode);
        // On the pool: the task waits for the screens, whose own tasks would queue behind it.
        new PurchaseTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Returns false for other request codes or when no selector exists, leaving the result to the
     * caller; resultCode and data are only logged.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("extActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);

        if (requestCode != this.requestCode || this.purchaseApi == null) {
            return false;
        }
        this.purchaseApi.handleResult();
        return true;
    }

    /**
     * Uses the same code mapping as getPurchaseHistory: codes -1, -5, -6 and -7 reach the caller
     * as IllegalArgumentException, 0 returns the selector's ownership flag, and any other code
     * returns false.
     */
    public final boolean isPurchased(String clientToken, String itemCode) {
        Logger.debug("purchaseIsPurchased " + clientToken + " " + itemCode);
        boolean flg = false;
        try {
            int ret = this.purchaseApi.queryPurchased(clientToken, itemCode);
            switch (ret) {
                case -1:
                    throw new IllegalArgumentException();
                case -5:
                    throw new IllegalArgumentException();
                case -6:
                    throw new IOException();
                case -7:
                    throw new IllegalArgumentException();
                default:
                    break;
                case 0:
                    flg = this.purchaseApi.isOwned();
            }
            return flg;
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the application id that metadata holds for the current environment.
     */
    public final String getDeviceInfo() {
        return MetaDataReader.getApplicationId(this.context, this.environment);
    }

    public final boolean isPurchasedHistory(String clientToken, String itemCode) {
        Logger.debug("purchaseIsPurchasedHistory " + clientToken + " " + itemCode);
        // The item code is passed in as the request type, with option 1. An
        // IllegalArgumentException from this call sits outside the try below and reaches the
        // caller.
        String resultXml = getPurchaseHistory(clientToken, itemCode, null, 1);
        Logger.debug("ret:" + resultXml);

        String resultQuantity = "0";
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new StringReader(resultXml));
            // Event 1 is END_DOCUMENT and 2 is START_TAG, and the first orderQuantity element
            // wins. With no such element the quantity stays "0".
            while (true) {
                xmlPullParser.next();
                if (xmlPullParser.getEventType() == 1) {
                    break;
                } else if (xmlPullParser.getEventType() == 2 && "orderQuantity".equals(xmlPullParser.getName())) {
                    resultQuantity = xmlPullParser.nextText();
                    break;
                }
            }
        } catch (Exception e) {
            // A null history makes the StringReader constructor throw, so that case also ends here
            // and returns false below.
            resultQuantity = null;
        }

        try {
            // For example, a quantity of 2 gives true, while 0, a negative value, a non-number or
            // null gives false.
            int Quantity = Integer.parseInt(resultQuantity);
            if (Quantity > 0) {
                Logger.debug("return true");
                return true;
            }
        } catch (Exception e2) {
        }
        return false;
    }

    /**
     * Returns 0 when the development metadata is null or empty, and 1 for any other value.
     */
    public final int getEnvironmentFlag() {
        int env = 1;
        String environment = MetaDataReader.getDevelopment(this.context, this.environment);
        if (environment == null || environment.length() == 0) {
            env = 0;
        } else if (environment.equals("staging")) {
            // staging keeps the same flag as any other non-empty value
        }
        return env;
    }

    public final void processPendingOrder() {
        String pubkey = MetaDataReader.getApplicationKey(this.context, this.environment);
        // Order processing is skipped when no application key is configured.
        if (pubkey != null && pubkey.length() > 0) {
            GoogleOrderProcessor.processOrder(pubkey);
        }
    }

    public final String getOrderDate() {
        Logger.debug("purchasedGetOrderDate");
        return this.purchaseApi.getOrderDate();
    }

    /**
     * A resource id other than -1 takes precedence over the byte buffer; with neither, nothing is
     * parsed. The parse result is discarded.
     */
    static void applyBackground(Purchase purchase) {
        if (purchase.getBackgroundResId() != -1) {
            INSTANCE.loadResource(purchase.getBackgroundResId(), purchase.getBackgroundMode());
        } else if (purchase.getBackgroundBuffer() != null) {
            INSTANCE.parseBytes(purchase.getBackgroundBuffer(), purchase.getBackgroundMode());
        }
    }

    public final String getAccessToken() throws LoginException {
        this.baseUrl = ServerUrls.getInstance().getStoreUrl();
        this.accessTokenUrl = this.baseUrl + "game/1.0.0/api/oAuth.getAccessToken";
        String consumerKey = MetaDataReader.getConsumerKey(this.context, this.environment);
        String secretKey = MetaDataReader.getConsumerSecret(this.context, this.environment);
        Logger.debug("consumerKey:" + consumerKey);
        // An empty user number throws LoginException before any signing takes place.
        String userNo = getUserNo();
        if (userNo.equals("")) {
            throw new LoginException("not logged");
        }

        OAuthSigner signer = new OAuthSigner();
        // The signer fills authHeader, which is then sent with a POST to the token URL.
        signer.buildAuthorization(this.accessTokenUrl, this.baseUrl, userNo, consumerKey, secretKey);
        this.authHeader = signer.authHeader;
        OAuthRequest request = new OAuthRequest(this.context, this.accessTokenUrl, this.authHeader, "POST");
        int requestCode;
        // An execute result of 0 means success, and only then is the body stored in response.
        if (request.execute() == 0) {
            this.response = request.getResponseBody();
            requestCode = 0;
        } else {
            requestCode = -32768;
        }
        // Together these steps return the response body on success and an empty string on any
        // request failure.
        int result = 0;
        if (requestCode != 0) {
            result = -1;
        }
        if (result == 0) {
            return this.response;
        }
        return "";
    }
}
