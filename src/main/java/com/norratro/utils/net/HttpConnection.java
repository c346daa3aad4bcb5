/*
 * Wraps one HTTP request over HttpURLConnection. connect builds the URL, adding the hashed device
 * pairs and the default query from RequestQuery, then opens the connection and sets the method,
 * timeouts, user agent and cookies. For POST, fields are appended with setPostKey and then
 * setPostValue. performRequest sends the request, collects headers and cookies and reads the first
 * body chunk into a shared 4096-byte buffer. Callers take each chunk with getBody or getBodyAsync
 * until getBodyLength reports 0. setContext must come before connect, because the process and
 * cookie checks read the context.
 */
package com.norratro.utils.net;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import com.norratro.config.EnvironmentConstants;
import com.norratro.utils.common.Logger;
import com.norratro.utils.common.PrefStore;

public final class HttpConnection {
    private boolean cancelled;
    private boolean connected;
    private HttpURLConnection connection;
    private boolean debug = false;
    /**
     * Whether this is zero decides whether sendRequest retries; the no-argument constructor and
     * cancel set it to -1.
     */
    private int errorState;
    private ProgressListener listener;
    private int retryLimit;
    private Context context;
    /**
     * Method code as mapped in connect: 0 GET, 1 HEAD, 2 POST; the POST field setters require 2.
     */
    private int method;
    /**
     * Built once, on the first connect; later connects, including the retries in sendRequest,
     * reuse it unchanged.
     */
    private String url;
    /**
     * Form body for POST: it starts with the default query and grows with each setPostValue; a
     * non-empty value makes sendRequest write a body.
     */
    private String postData;
    private DataOutputStream postStream;
    /**
     * Every response header as a 'Key: value' line ending in CRLF; readHeaders fills it only once.
     */
    private String headerData;
    private boolean useCookies;
    private InputStream responseStream;
    private String postKey;
    /**
     * Shared chunk buffer: readNextBody overwrites it and getBody copies from it, so each chunk
     * holds at most 4096 bytes.
     */
    private byte[] readBuffer;
    private int bytesRead;
    /**
     * Both constructors leave this at 0; while it is nonzero, sendRequest retries and
     * isMainProcess answers true.
     */
    private int streamMode;
    private int connectTimeout;
    private int readTimeout;
    private int responseCode;

    /**
     * Leaves errorState at 0, so sendRequest makes a single attempt.
     */
    public HttpConnection(byte variant) {
        this.initialize();
        this.streamMode = 0;
    }

    public HttpConnection() {
        this.initialize();
        // With errorState at -1, sendRequest keeps retrying up to its count until a response code
        // arrives.
        this.errorState = -1;
    }

    private void initialize() {
        this.streamMode = 0;
        this.errorState = 0;
        this.cancelled = false;
        this.connected = false;
        this.connection = null;
        this.postStream = null;
        this.headerData = "";
        this.postData = "";
        this.readBuffer = new byte[4096];
        this.context = null;
        // Defaults are a 10 s connect timeout and a 35 s read timeout; connect applies them, and
        // useShortTimeouts can lower them first.
        this.connectTimeout = 10000;
        this.readTimeout = 35000;
        this.useCookies = true;
        this.listener = null;
    }

    /**
     * Valid only after connect with method 2, otherwise it returns -17; the key waits here until
     * the next setPostValue pairs it with a value.
     */
    public int setPostKey(String key) {
        if (this.debug) {
            Logger.debug("SetPostKey data:" + key);
        }

        if (this.method != 2) {
            return -17;
        }

        this.postKey = key;
        return 0;
    }

    public int setPostValue(String value) {
        if (this.debug) {
            Logger.debug("SetPostValue data:" + value);
        }

        if (this.method != 2) {
            return -17;
        }

        // An empty value appends nothing, not even its key, and still returns 0.
        if (value.length() == 0) {
            Logger.debug("********** SetPostValue data 0 return");
        } else {
            this.encodePostField(this.postKey, value);
        }

        return 0;
    }

    /**
     * Appends 'key=value', with '&' first once postData holds anything; the key goes in as it is
     * and the value is URL-encoded as UTF-8. E.g. postData 'a=1' with key 'q' and value 'x y'
     * becomes 'a=1&q=x+y'. If encoding fails, 'key=' stays appended and -18 is returned.
     */
    private int encodePostField(String key, String value) {
        if (this.debug) {
            Logger.debug("SetPostData");
        }

        String separator = (this.postData.length() != 0) ? "&" + key : key;
        separator += "=";
        this.postData += separator;

        try {
            String encoded = URLEncoder.encode(value, "UTF-8");
            this.postData += encoded;
            return 0;
        } catch (Exception e) {
            Logger.error("********** SetPostData[" + e.toString() + "]");
            return -18;
        }
    }

    /**
     * Runs the whole exchange in order: send with up to 5 attempts, mark the connection as
     * connected so getResponseCode answers, gather headers and cookies, record the status, then
     * read the first body chunk. The result of sendRequest is not checked, and a
     * NullPointerException is not logged.
     */
    public void performRequest() {
        try {
            this.responseCode = 0;
            this.sendRequest(5);
            this.connected = true;
            this.readHeaders();
            this.responseCode = 0;
            this.responseCode = getResponseCode();
            readNextBody();
        } catch (Exception e) {
            if (!(e instanceof NullPointerException)) {
                Logger.error("********** connect Exception error[" + e.toString() + "]");
            }
        }
    }

    /**
     * Each attempt writes postData as the body when it is non-empty, or else just connects, and a
     * response code other than -1 ends the loop. Without one, and only while streamMode or
     * errorState is nonzero, the connection is dropped, 300 ms pass and connect reopens it from
     * the saved url, method and retry limit. After the loop the status and input stream are read;
     * HttpURLConnection throws IOException from getInputStream for error statuses.
     */
    private boolean sendRequest(int cntRetry) {
        boolean success = false;

        try {
            if (this.debug) {
                Logger.debug("HTTP Request");
            }

            for (; cntRetry > 0; cntRetry--) {
                try {
                    if (this.postData.length() != 0) {
                        if (this.debug) {
                            Logger.debug("POST mPostRequest:" + this.postData);
                        }

                        // Opening the output stream connects implicitly, so the POST branch needs
                        // no connect call.
                        this.postStream = new DataOutputStream(this.connection.getOutputStream());
                        this.postStream.writeBytes(this.postData);
                        this.postStream.flush();
                        this.postStream.close();
                    } else {
                        if (this.debug) {
                            Logger.info("GET");
                        }

                        this.connection.connect();
                    }

                    if (this.connection.getResponseCode() != -1) {
                        break;
                    }
                } catch (Exception e) {
                    Logger.info("***************** Connect exception**************** e:" + e);
                }

                if (this.streamMode == 0 && this.errorState == 0) {
                    break;
                }

                if (this.debug) {
                    Logger.debug("***************** Connect error**************** cntRetry:" + cntRetry);
                }

                this.connection.disconnect();
                this.connection = null;
                Thread.sleep(300L);
                // connect keeps url and postData as they are here because url is already set, so
                // the query is not appended twice.
                this.connect(this.url, this.method, this.retryLimit);
            }

            this.responseCode = this.connection.getResponseCode();
            this.responseStream = this.connection.getInputStream();
            success = true;

            if (this.debug) {
                Logger.debug("connect end");
            }
        } catch (IOException e) {
            Logger.error("********** connect IOException error[" + e.toString() + "]");
            try {
                // an error answer (4xx, 5xx) is never read: closing its stream frees the connection
                this.connection.getErrorStream().close();
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            Logger.error("********** connect Exception error[" + e.toString() + "]");
        }

        return success;
    }

    /**
     * Reads header fields by index until both key and value are null. HttpURLConnection reports
     * index 0 as the status line, with a null key and a value, so it is skipped without ending the
     * loop. Returns -1 with no connection or on error, and 0 at once if headers were already
     * gathered.
     */
    private int readHeaders() {
        try {
            if (this.debug) {
                Logger.debug("makeHeader start");
            }

            if (this.connection == null) {
                Logger.debug("********** makeHeader error mHttp = null");
                return -1;
            }

            if (!this.headerData.equals("")) {
                Logger.debug("********** makeHeader not equals");
                return 0;
            }

            int i = 0;
            while (true) {
                String hdrKey = this.connection.getHeaderFieldKey(i);
                String hdrVal = this.connection.getHeaderField(i);

                if (hdrKey == null) {
                    if (hdrVal == null) break;
                } else {
                    this.headerData += hdrKey;
                    this.headerData += ": ";
                    this.headerData += hdrVal;
                    this.headerData += "\r\n";

                    if (this.debug) {
                        Logger.debug("hdrKey:" + hdrKey + " hdrVal:" + hdrVal);
                    }

                    // Only when cookies are on do Set-Cookie values go into the WebView cookie
                    // store and SessionKeyManager; the sync runs after every named header, not
                    // only after cookies.
                    if (this.useCookies) {
                        if (hdrKey.equalsIgnoreCase("set-cookie")) {
                            CookieManager.getInstance().setCookie(this.url, hdrVal);
                            SessionKeyManager.storeSessionKey(this.context, hdrVal);
                        }

                        CookieSyncManager.getInstance().sync();
                    }
                }

                i++;
            }
        } catch (Exception e) {
            Logger.error("********** makeHeader IOException error[" + e.toString() + "]");
            return -1;
        }

        if (this.debug) {
            Logger.debug("mHeaderData:" + this.headerData);
        }

        return 0;
    }

    /**
     * Reads up to one buffer of body bytes into readBuffer, replacing the previous chunk, so the
     * caller must copy it before the next read. Returns 0 on success and at the end of the body,
     * and -1 on error, such as a null stream.
     */
    public int readNextBody() {
        try {
            this.bytesRead = this.responseStream.read(this.readBuffer);

            if (this.bytesRead < 0) {
                // end of the body: the stream is closed and the length reads 0 in every mode
                this.responseStream.close();
                this.bytesRead = 0;
            }

            if (this.streamMode != 0) {
                if (this.bytesRead <= 0) {
                    this.bytesRead = 0;

                    if (this.debug) {
                        Logger.debug("getNextBody read size:" + this.bytesRead + " read end");
                    }
                }
            }

            return 0;
        } catch (Exception e) {
            if (!(e instanceof NullPointerException)) {
                Logger.error("********** getNextBody Exception error[" + e.toString() + "]");
            }

            return -1;
        }
    }

    /**
     * Gives the live status, or -1 before performRequest has marked the connection as connected,
     * when there is no connection, or on error.
     */
    public int getResponseCode() {
        if (this.debug) {
            Logger.debug("getResponseCode start");
        }

        if (this.connected) {
            try {
                if (this.connection != null) {
                    if (this.debug) {
                        Logger.info("mHttp.getResponseCode:" + this.connection.getResponseCode());
                    }

                    return this.connection.getResponseCode();
                }
            } catch (Exception e) {
                Logger.error("********** getResponseCode Exception error[" + e.toString() + "]");
            }
        }

        return -1;
    }

    /**
     * Copies the current chunk so later reads cannot change it; its length equals getBodyLength.
     */
    public byte[] getBody() {
        byte[] result = new byte[this.bytesRead];

        for (int i = 0; i < this.bytesRead; i++) {
            result[i] = this.readBuffer[i];
        }

        return result;
    }

    /**
     * The copy is made before the worker starts because the worker reads the next chunk into the
     * same readBuffer. Nothing here joins or locks, so a call made before the worker finishes
     * copies whatever the buffer holds then.
     */
    public byte[] getBodyAsync() {
        byte[] result = new byte[this.bytesRead];

        for (int i = 0; i < this.bytesRead; i++) {
            result[i] = this.readBuffer[i];
        }

        new ConnectionWorker(this).start();
        return result;
    }

    public int getBodyLength() {
        return this.bytesRead;
    }

    /**
     * Sets errorState to -1, which sendRequest reads to decide on retries.
     */
    public int cancel() {
        this.errorState = -1;
        return 0;
    }

    /**
     * Returns 0 on success, -17 when the URL does not start with 'http', -25 when no connection is
     * returned, and -18 on any error. The URL is built only while url is null: the hashed device
     * pairs are appended, the string is split at its last '?' and each value is URL-encoded, then
     * the default query goes into the POST body or onto the URL.
     */
    public int connect(String urlString, int httpMethod, int maxRetries) {
        try {
            if (this.debug) {
                Logger.debug("ConnectUrl:" + urlString + " method:" + httpMethod);
            }

            this.retryLimit = maxRetries;

            if (!urlString.startsWith("http")) {
                return -17;
            }

            this.method = httpMethod;

            if (this.url == null) {
                this.useCookies = isMainProcess();

                urlString += urlString.lastIndexOf('?') == -1 ? "?" : "&";
                urlString += RequestQuery.getImeiQuery() + "&" + RequestQuery.getImsiQuery();

                if (this.debug) {
                    Logger.debug("Added URL Query:" + urlString);
                }

                int queryStart = urlString.lastIndexOf('?');

                if (queryStart == -1) {
                    this.url = urlString;
                } else {
                    this.url = urlString.substring(0, queryStart);
                    String[] params = urlString.substring(queryStart).split("&");

                    for (int i = 0; i < params.length; i++) {
                        // A limit of 2 keeps any further '=' inside the value, where the encoder
                        // turns it into %3D.
                        String[] keyValue = params[i].split("=", 2);

                        this.url += keyValue[0];
                        if (keyValue.length == 2) {
                            this.url += "=";
                            this.url += URLEncoder.encode(keyValue[1], "UTF-8");
                        }

                        if (i != params.length - 1) {
                            this.url += "&";
                        }
                    }
                }

                if (httpMethod == 2) {
                    this.postData += RequestQuery.getDefaultQuery();
                } else {
                    this.url += "&" + RequestQuery.getDefaultQuery();
                }
            }

            if (this.debug) {
                Logger.debug("mUrl:" + this.url);
            }

            this.connection = (HttpURLConnection) new URL(this.url).openConnection();

            if (this.connection == null) {
                return -25;
            }

            // Any other method number leaves the HttpURLConnection default, GET.
            switch (httpMethod) {
                case 0:
                    this.connection.setRequestMethod("GET");
                    break;
                case 1:
                    this.connection.setRequestMethod("HEAD");
                    break;
                case 2:
                    this.connection.setRequestMethod("POST");
                    this.connection.setDoOutput(true);
                    break;
            }

            this.connection.setUseCaches(false);

            // The hash placeholders in the user-agent template get the same 'he=' and 'hs=' pairs
            // that the query carries.
            String userAgent = EnvironmentConstants.userAgent
                    .replaceAll("%HASH_IMEI%", RequestQuery.getImeiQuery())
                    .replaceAll("%HASH_IMSI%", RequestQuery.getImsiQuery());

            this.connection.setRequestProperty("USER-AGENT", userAgent);
            this.connection.setConnectTimeout(this.connectTimeout);
            this.connection.setReadTimeout(this.readTimeout);

            // Outside the main process the WebView cookie store is bypassed, and HTTPS requests
            // carry the cookie saved under 'local_lsik' instead, when one is stored.
            if (!this.useCookies) {
                if (this.connection instanceof HttpsURLConnection) {
                    String localLsik = PrefStore.getString(this.context, "local_lsik", "<LOCAL_LSIK_PREF_SECRET>");

                    if (localLsik.length() > 0) {
                        this.connection.setRequestProperty("Cookie", localLsik);
                    }
                }
            } else {
                CookieManager cookieManager = CookieManager.getInstance();

                if (cookieManager.getCookie(this.url) != null) {
                    cookieManager.setAcceptCookie(true);
                    this.connection.setRequestProperty("Cookie", cookieManager.getCookie(this.url));
                }
            }

            return 0;
        } catch (IOException e) {
            Logger.error("********** init error[" + e.toString() + "]");

            if (this.connection != null) {
                Logger.error("********** mHttp:" + this.connection.toString());
            }

            if (this.url != null) {
                Logger.error("********** mUrl:" + this.url.toString());
            }

            return -18;
        } catch (Exception e) {
            Logger.error("********** init error[" + e.toString() + "]");

            if (this.connection != null) {
                Logger.error("********** mHttp:" + this.connection.toString());
            }

            if (this.url != null) {
                Logger.error("********** mUrl:" + this.url.toString());
            }

            return -18;
        }
    }

    /**
     * True when the running process with this pid has a name without ':', or whenever streamMode
     * is nonzero. A missing pid, a null context or any lookup error gives false.
     */
    private boolean isMainProcess() {
        boolean isMain = false;

        try {
            Context ctx = this.context;

            if (this.streamMode != 0) {
                return true;
            }

            int myPid = Process.myPid();
            ActivityManager am = (ActivityManager) ctx.getSystemService("activity");
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

            for (int i = 0; i < processes.size(); i++) {
                if (processes.get(i).pid == myPid) {
                    // a ':' in the process name marks a secondary process
                    isMain = processes.get(i).processName.indexOf(':') == -1;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error("checkMainProcess error:" + e.toString());
            isMain = false;
        }

        Logger.info("checkMainProcess ret:" + isMain);
        return isMain;
    }

    /**
     * Must be called before connect, which is where the timeouts are applied: 5 s to connect and
     * 10 s to read.
     */
    public void useShortTimeouts() {
        this.connectTimeout = 5000;
        this.readTimeout = 10000;
    }

    /**
     * Needed before connect, which reads this context for the process check and the stored cookie.
     */
    public void setContext(Context ctx) {
        this.context = ctx;
    }
}
