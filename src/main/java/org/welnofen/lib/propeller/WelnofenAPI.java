/*
 * A singleton client for the tournament and challenge web APIs and for event posts to an analytics
 * endpoint. init creates the one instance from the game ID, secret and environment. setUser must
 * supply a user ID and token before the request methods do anything, and setAnalyticsID turns
 * analytics on for a sampled subset of devices. Requests go through sendData, which adds auth
 * fields, sends with an async HTTP client and parses the JSON reply. When the server reports
 * INVALID_TOKEN, it renews the token with the game secret and resends the first request before the
 * caller's callback hears back.
 */
package org.welnofen.lib.propeller;

import android.net.Uri;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

class WelnofenAPI {
	
    // Public Types -----------------------------------------------------------
    
    public interface Callback {
        /**
         * ok is true when a 200 reply parsed as JSON; the data may still carry success false.
         */
        void response(boolean ok,Map<String,Object> data);
    }
    
    // Static Initializers ----------------------------------------------------

    public static void init(String gameID,String gameSecret,
        PropellerSDKEnvironment environment) {
        // Only the first call creates the instance; later calls with other arguments are ignored,
        // and instance() returns null before any call.
        if (sInstance==null) sInstance=new WelnofenAPI(gameID,gameSecret,environment);
    }
    
    public static WelnofenAPI instance() {
        return sInstance;
    }
    
    // Public Methods ---------------------------------------------------------

    public void setAnalyticsID(String id,String deviceID,String os,
        String osVersion,String launcher,String platform) {
        mAnalID=id;
        mDeviceID=deviceID;
        mOS=os;
        mOSVersion=osVersion;
        mLauncher=launcher;
        mPlatform=platform;
        // deviceID must not be null, since the sampling check calls getBytes on it.
        mSendAnalytics=shouldSendAnalytics(deviceID);
    }
    
    private void sendAnalytics(String category,String action,String label,
        Long value,String tournamentID,String matchID) {
        // Nothing is sent unless this device was sampled in and an analytics ID has been set.
        if (mSendAnalytics&&(mAnalID!=null)) {
            ParameterMap params=new ParameterMap();
            params.add("v","1");
            params.add("tid",mAnalID);
            params.add("cid",mUserAnalID);
            params.add("t","event");
            params.add("ec",category);
            params.add("ea",action);
            params.add("cd1",mUserAnalID);            
            if (label!=null) params.add("el",label);
            if (value!=null) params.add("ev",value.toString());
            if (tournamentID!=null) params.add("cd2",tournamentID);
            if (mGameID!=null) params.add("cd3",mGameID);
            // The match ID is sent under both cd4 and cd5.
            if (matchID!=null) {
                params.add("cd4",matchID);
                params.add("cd5",matchID);
            }
            if (mDeviceID!=null) params.add("cd8",mDeviceID);
            if (mOS!=null) params.add("cd9",mOS);
            if (mOSVersion!=null) params.add("cd10",mOSVersion);
            if (mLauncher!=null) params.add("cd11",mLauncher);
            if (mPlatform!=null) params.add("cd12",mPlatform);
            if (mUserType!=null) params.add("cd13",mUserType);
            StringBuilder stringBuilder=new StringBuilder();
            // Builds a space-separated "key:value" line for the log only, e.g. "v:1 tid:X
            // t:event".
            for(String paramKey:params.keySet()) {
                String paramValue=params.get(paramKey);
                if (stringBuilder.length()!=0)
                    stringBuilder.append(" ");
                stringBuilder.append(paramKey).append(":").append(paramValue);
            }
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO,
                "WelnofenAPI sendAnalytics - "+stringBuilder.toString());
            Uri uri=Uri.parse(kAnalyticsURL);
            String baseUrl=PropellerSDKUtil.getBaseUrl(uri);
            String urlPath=PropellerSDKUtil.getUrlPath(uri);
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO,"SendAnalytics base ("+
                baseUrl+") path ("+urlPath+")");
            AsyncHttpClient httpClient=PropellerSDKUtil.getHttpClient(baseUrl);
            AsyncCallback httpCallback=new AsyncCallback() {
                @Override
                public void onError(Exception e) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO,"SendAnalytics failed");
                    e.printStackTrace();
                }
                @Override
                public void onComplete(HttpResponse httpResponse) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO,"SendAnalytics succeeded");
                }
            };
            // The outcome is only logged; callers of sendAnalytics get no result.
            httpClient.post(urlPath,params,httpCallback);
        }
    }
    
    public void sendAnalytics(String category,String action,String label,Long value) {
        sendAnalytics(category,action,label,value,null,null);
    }
    
    /**
     * Events sent through this overload always use the category "SDK".
     */
    public void sendAnalytics(String action,String tournamentID,String matchID) {
        sendAnalytics("SDK",action,null,null,tournamentID,matchID);
    }

    public void requestTournamentList(String listType,int page,Callback callback) {
        // With no user set, the method returns without calling the callback, so the caller gets no
        // reply.
        if (mUserID==null) return;
        // Build URL ----------------------------------------
        String curl=mEnvironment.tournamentApiUrl()+"/games/"+mGameID+"/tournaments/";
        // Build Params -------------------------------------
        ParameterMap params=new ParameterMap();
        params.add("pid",mUserID);
        params.add("show",listType);
        params.add("page",Integer.toString(page));
        // Send Request -------------------------------------
        sendData(RType.GET,curl,params,callback,true);
    }
    
    public void requestChallengeCounts(List<String> tournamentIDs,Map<String,Object> filter,Callback callback) {
        if (mUserID==null) return;
        // Build URL ----------------------------------------
        String curl=mEnvironment.challengeApiUrl()+"/games/"+mGameID+"/groups/count/";
        // Build Params -------------------------------------
        ParameterMap params=new ParameterMap();
        params.add("pid",mUserID);
        // Tournament IDs go as JSON array text, e.g. ["a","b"], and the filter as JSON object
        // text.
        params.add("glist",(new JSONArray(tournamentIDs)).toString());
        params.add("filter",(new JSONObject(filter)).toString());
        // Send Request -------------------------------------
        sendData(RType.POST,curl,params,callback,true);
    }

    public void setUser(String userID,String userToken,String userType,String userAnalID) {
        mUserID=userID;
        mUserToken=userToken;
        mUserType=userType;
        // Without an explicit analytics user ID, one of two fixed IDs is used, chosen by whether
        // the analytics ID equals the TEST environment's.
        if (userAnalID!=null) mUserAnalID=userAnalID;
        else if (PropellerSDKEnvironment.TEST.analyticsId().equals(mAnalID))
            mUserAnalID=kAnalyticsTestUserID; 
        else mUserAnalID=kAnalyticsUserID; 
    }
    
    // Private Types ----------------------------------------------------------
    
    private enum RType { PUT,GET,DELETE,POST }
    
    // Private Methods --------------------------------------------------------
    
    private long getAnalyticsSampleFactor() {
        return 15;
    }
    
    private boolean shouldSendAnalytics(String deviceID) {
        CRC32 crc=new CRC32();
        crc.update(deviceID.getBytes());
        // getValue lies in 0 to 2^32-1, so abs leaves it unchanged; a CRC of 30 gives 30%15=0 and
        // is sent, while 31 gives 1 and is not. The choice is fixed per device ID, about one
        // device in fifteen.
        return ((Math.abs(crc.getValue())%getAnalyticsSampleFactor())==0);
    }
    
    private WelnofenAPI(String gameID,String gameSecret,
        PropellerSDKEnvironment environment) {
        mGameID=gameID;
        mGameSecret=gameSecret;
        mEnvironment=environment;
        mUserID=null;
        mUserToken=null;
        mAnalID=null;
        mDeviceID=null;
        mSendAnalytics=false;
    }
    
    private void sendData(RType rtype,String url,ParameterMap params,Callback callback,boolean authenticate) {
        // Auth fields go into the caller's params map itself, which a token retry later reuses and
        // edits.
        if (authenticate) addAuthentication(params);
        sendData(rtype,url,params,callback);
    }

    private void sendData(final RType rtype,final String url,final ParameterMap params,final Callback callback) {
        Uri uri=Uri.parse(url);
        final String baseUrl=PropellerSDKUtil.getBaseUrl(uri);
        String urlPath=PropellerSDKUtil.getUrlPath(uri);
        AsyncHttpClient httpClient=PropellerSDKUtil.getHttpClient(baseUrl);
        AsyncCallback httpCallback=new AsyncCallback() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // The callback must not be null; network errors report false with no data.
                callback.response(false,null);
            }
            @Override
            public void onComplete(HttpResponse httpResponse) {
                try {
                    // The body is parsed before the status is checked, so a body that is not JSON
                    // goes to the catch and reports false with null.
                    JSONObject response=new JSONObject(httpResponse.getBodyAsString());                    
                    if ((httpResponse.getStatus()==HttpURLConnection.HTTP_OK)&&(response!=null)) {
                        boolean shouldCallback=true;
                        // getBoolean and getString throw when the key is absent, which also ends
                        // in the catch.
                        boolean success=response.getBoolean("success");
                        if (success==false) {
                            String errorCode=response.getString("errorcode");
                            if (errorCode.equals("INVALID_TOKEN"))
                            {
                                shouldCallback=false;
                                // The caller's callback is not called here; the renewal path calls
                                // it after the retry or on renewal failure.
                                doTokenRenewal(rtype,url,params,callback);
                            }
                        }
                        if (shouldCallback)
                            callback.response(true,JSONHelper.toMap(response));
                    } else callback.response(false,JSONHelper.toMap(response));
                } catch(Exception e) {
                    e.printStackTrace();
                    callback.response(false,null);
                }
            }
        };
        // A PUT sends nothing, so its callback is never called.
        switch(rtype) {
        case GET: httpClient.get(urlPath,params,httpCallback); break;
        case PUT: /* PUT requests are not sent */ break;
        case POST: httpClient.post(urlPath,params,httpCallback); break;
        case DELETE: httpClient.delete(urlPath,params,httpCallback); break;
        }
    }
    
    private void addAuthentication(ParameterMap params) {
        params.add("authuser",mUserID);
        params.add("authtoken",mUserToken);
        params.add("authgame",mGameID);
    }
    
    /**
     * Posts pid, gid, secret and the old token to the games endpoint without auth fields. On
     * success it stores the new token, swaps it into the first request's params and resends that
     * request with the four-argument sendData. The auth fields are already in the params, so they
     * are not added again.
     */
    private void doTokenRenewal(final RType rtype,final String url,final ParameterMap params,final Callback callback) {
        Callback tokenCallback=new Callback() {
            @Override
            public void response(boolean netSuccess, Map<String,Object> netResult) {
                // A failed network call reports false with null, while a server refusal below
                // reports true with null.
                if (netSuccess==false) {
                    System.out.println("doTokenRenewal network call failed");
                    callback.response(false,null);
                } else if ((netResult!=null)&&(Boolean)netResult.get("success")) {
                    Map<String,String> result=(Map)netResult.get("result");
                    String newToken=result.get("token");
                    mUserToken=newToken;
                    // The old token is removed first, so the resent request carries only the new
                    // one.
                    params.remove("authtoken");
                    params.add("authtoken",newToken);
                    sendData(rtype,url,params,callback);
                } else {
                    System.out.println("doTokenRenewal server call failed");
                    callback.response(true,null);
                }
            }
        };
        String tokenUrl=mEnvironment.welnofenApiUrl()+"/games/";
        ParameterMap tokenParams=new ParameterMap();
        tokenParams.add("pid",mUserID);
        tokenParams.add("gid",mGameID);
        tokenParams.add("secret",mGameSecret);
        tokenParams.add("oldToken",mUserToken);
        sendData(RType.POST, tokenUrl, tokenParams, tokenCallback,false);
    }
    
    // Member Data ------------------------------------------------------------

    private String mUserID;
    /**
     * Replaced during token renewal, so every later request uses the renewed token.
     */
    private String mUserToken;
    private String mUserType;
    private String mUserAnalID;
    private String mGameID;
    private String mGameSecret;
    private String mAnalID;
    private String mDeviceID;
    private String mOS;
    private String mOSVersion;
    private String mLauncher;
    private String mPlatform;
    /**
     * Set by the device sampling in setAnalyticsID; it stays false until that method runs.
     */
    private boolean mSendAnalytics;
    private PropellerSDKEnvironment mEnvironment;
    
    // Static Member Data -----------------------------------------------------
    
    private static final String kAnalyticsURL=(PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.ANALYTICS))?
        "http://analytics-debug.example/collect":"http://www.google-analytics.com/collect";
    /**
     * Used as the analytics user ID when setUser receives none.
     */
    private static final String kAnalyticsTestUserID="c338a470-bef4-47da-98f5-85589c21501a";
    private static final String kAnalyticsUserID="41cfcae1-dccb-4505-aae7-b20d21e20d69";
    private static WelnofenAPI sInstance=null;
}
