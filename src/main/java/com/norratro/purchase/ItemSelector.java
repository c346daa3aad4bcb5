/*
 * Drives a purchase screen from a calling thread and turns its outcome into an integer code. A
 * purchase method checks its inputs, clears the shared state, posts a message whose `what` (0, 1
 * or 2) picks the screen, and then blocks on `resultSignal`. The handler's thread builds and
 * starts the `Intent`. Later `handleResult` maps the static `purchaseResult` and `errorCode` into
 * `resultCode` and releases the wait. `queryPurchased` and `queryHistory` instead call the store
 * API directly and return a code at once. Static fields hold the result, item code, background
 * image and orientation, and all instances share them.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import com.norratro.config.ServiceSettings;
import com.norratro.shop.ResultCode;
import com.norratro.shop.StoreApi;
import com.norratro.shop.XmlResult;
import com.norratro.utils.support.Logger;
import com.norratro.utils.support.WaitSignal;

import java.util.Timer;

/**
 * 購入処理クラスです。
 */
public final class ItemSelector {
    // 購入結果保持
    private static PurchaseResult purchaseResult = PurchaseResult.RESULT_CANCELED;
    // 購入結果エラーコード保持
    private static int errorCode = 0;
    // 購入結果詳細保持
    private static String resultData = "";
    // 商品コード
    static String itemCode = "";
    // 背景画像
    private static BitmapDrawable background = null;

    /**
     * Receives `startActivityForResult` for each launch, and `setActivity` replaces it between
     * calls.
     */
    Activity activity;
    /**
     * Used both as the package context for the launch `Intent` and as the context for the store
     * API calls.
     */
    Context context;
    
    /**
     * Replaced only when `queryPurchased` gets `RESULT_OK`. While it is null, `isOwned` gives
     * false and `getOrderDate` gives "".
     */
    private PurchaseInfo purchaseInfo;

    /**
     * Taken as relative to `rootDir` when `rootDir` is set; see the path joining in
     * `startActivityRelatedWithPurchase`.
     */
    String iconDir;
    String itemListJson;
    String accessToken;
    /**
     * Passed to `startActivityForResult`. It stays at the int default 0 until `setRequestCode`
     * changes it.
     */
    int requestCode;    

    String rootDir;
    View view;
    /**
     * While false, `waitForDisplay` adds its extra wait for the screen to show.
     */
    private boolean skipDisplayWait = false;
    /**
     * Stays -1 when the wait ends without `handleResult` running, as on a failed launch, so the
     * purchase method then returns -1.
     */
    private int resultCode = -1;
    /**
     * Exists only during the second wait in `waitForDisplay`; `SignalTimerTask` reads it from the
     * timer thread to release that wait.
     */
    com.norratro.utils.support.WaitSignal argSignal = null;
    /**
     * Only the exact string "portrait" sends `isOrientationPortrait` true; null or any other value
     * sends false.
     */
    static String orientation;
    private final String defaultOrientation = "portrait";

    /**
     * Body of the last successful `queryHistory` reply. It is cleared before each valid query, so
     * a failed query leaves it empty.
     */
    private String itemId = "";
    /**
     * Non-null from a start call until its wait in waitForDisplay ends; handleResult and a failed
     * launch signal it.
     */
    WaitSignal resultSignal = null;
    
    // エラーコードを設定します。
    public static void setErrorCode(int in) {
        errorCode = in;
    }
    
    // 成功時のレスポンスデータを設定します。
    public static void startTracking(String data) {
        // Storing result data also marks the purchase as RESULT_OK; updateTracking changes
        // the data without touching the result.
        purchaseResult = PurchaseResult.RESULT_OK;
        resultData = data;
    }
    
    // 成功時のレスポンスデータを取得します。
    public static String getLastMessage() {
        return resultData;
    }
    
    // 商品コードを設定します。
    public static void select(String itemCode) {
        // A null code is ignored and the previous code stays.
        if (itemCode != null) {
            ItemSelector.itemCode = itemCode;
        }
    }
    /**
     * Returns the static item code. `resetState` clears it, and `select` or `purchaseItemCode` set
     * it.
     */
    public static String getLastResult() {
        return itemCode;
    }
    
    // パラメータのレスポンスデータがnullの場合はデータを設定しません
    public static void updateTracking(String data) {
        if (data != null) {
            resultData = data;
        }
    }
    
    // ハンドラ
    private Handler handler;
    /**
     * The handler is created here, so it delivers launch messages on the constructing thread's
     * looper. A purchase call blocks its own thread, so it must come from a different thread, or
     * the launch message never runs.
     */
    public ItemSelector(Context context, Activity activity) {
        this.resultSignal = null;
        this.handler = new PurchaseHandler(this);
        this.context = context;
        this.activity = activity;
        this.view = null;
        // With `rootDir` null, `startActivityRelatedWithPurchase` passes `iconDir` through
        // unchanged.
        this.rootDir = null;
        Logger.logDebug(new StringBuilder().append("view:")
                .append(this.view)
                .append(" rootDir:")
                .append(this.rootDir)
                .toString());
    }
    
    // 購入関連の画面を起動します。
    void startActivityRelatedWithPurchase(int what) {
        // Runs on the handler's thread. It builds one `Intent` carrying the token, store type,
        // icon directory, app id and orientation, picks the target screen by `what`, and starts it
        // for `requestCode`.
        Intent intent = new Intent();
        intent.putExtra("accessToken", this.accessToken);
        intent.putExtra("serviceId",
                ServiceSettings.getInstance().getStoreType());
        String iconDir = this.iconDir;
        // Joins `rootDir`, app id and `iconDir` with single slashes and ends with a slash. For
        // example, `rootDir` "/r", app id "a" and `iconDir` "icons" give "/r/a/icons/", and
        // `iconDir` "/icons/" gives the same.
        if (this.rootDir != null) {
            iconDir = this.rootDir + "/"
                    + ServiceSettings.getInstance().getAppId();
            if (this.iconDir.startsWith("/")) {
                iconDir += this.iconDir;
            } else {
                iconDir += "/" + this.iconDir;
            }
            if (!this.iconDir.endsWith("/")) {
                iconDir += "/";
            }
        }
        intent.putExtra("iconDir", iconDir);
        intent.putExtra("appId", ServiceSettings.getInstance().getAppId());
        if ("portrait".equals(
                ItemSelector.orientation)) {
            intent.putExtra("isOrientationPortrait", true);
        } else {
            intent.putExtra("isOrientationPortrait", false);
        }
        try {
            // 0 opens the full item list, 1 opens the list limited to `itemListJson`, and 2 opens
            // the detail screen for the static `itemCode`.
            switch (what) {
                case 0:
                    Logger.logVerbose("HANDLER_MSG_GGEE_PURCHASE_START");
                    intent.setClassName(this.context,
                            "com.norratro.purchase.ItemListActivity");
                    break;
                case 1:
                    Logger.logVerbose("HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_LIST");
                    intent.setClassName(this.context,
                            "com.norratro.purchase.ItemListActivity");
                    intent.putExtra("itemListJson", this.itemListJson);
                    break;
                case 2:
                    Logger.logVerbose("HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_CODE");
                    intent.setClassName(this.context,
                            "com.norratro.purchase.ItemInfoActivity");
                    intent.putExtra("itemCode", ItemSelector.itemCode);
                    break;
                default:
                    break;
            }
            this.activity.startActivityForResult(intent,
                    this.requestCode);
            Logger.logVerbose("startActivityForResult");
        } catch (Exception e) {
            Logger.logError("startActivityRelatedWithPurchase e:"
                    + e.toString());
            // Releases the caller blocked in `waitForDisplay`. `resultCode` is still -1 from
            // `resetState`, so that is what the purchase method returns.
            if (this.resultSignal != null) {
                this.resultSignal.signal(false);
            }
        }
    }
    
    /**
     * 購入開始(まるっとリスト)です。
     * @param accessTokenIn アクセストークン
     * @param iconDirIn アイコンディレクトリ
     * @return 購入結果
     */
    public final int purchaseDefault(String accessTokenIn, String iconDirIn) {
        // Returns -5 without starting anything when the token or the icon directory is null or
        // empty.
        int result = -5;
        Logger.logVerbose(new StringBuilder().append(
                "purchaseStart()").toString());
        if ((accessTokenIn == null) || (accessTokenIn.length() == 0)) {
            Logger.logVerbose(new StringBuilder().append(
                    "accessToken is empty.").toString());
        } else if ((iconDirIn == null) || (iconDirIn.length() == 0)) {
                Logger.logVerbose(new StringBuilder().append(
                        "iconDir is empty.").toString());
        } else {
            // `resetState` also clears the static `itemCode`. Unless `select` sets it before
            // `handleResult` runs, a `RESULT_OK` outcome therefore maps to -9.
            resetState();
            this.accessToken = accessTokenIn;
            this.iconDir = iconDirIn;
            Logger.logVerbose(new StringBuilder().append(
                        "mIconDir=").append(this.iconDir).toString());
            // The launch runs on the handler's thread, while this thread blocks until
            // `handleResult` or a failed launch signals.
            this.handler.sendEmptyMessage(0);
            waitForDisplay();
            result = this.resultCode;
        }
        return result;
    }
    
    /**
     * 購入開始(リスト選択)です。
     * @param accessTokenIn アクセストークン
     * @param itemListIn 商品リスト
     * @param iconDirIn アイコンディレクトリ
     * @return 購入結果
     */
    public final int purchaseItemList (String accessTokenIn,
            String itemListIn, String iconDirIn) {
        // Same flow as `purchaseDefault` but with message 1. The list JSON is only checked for
        // being non-empty.
        int result = -5;
        Logger.logVerbose(new StringBuilder().append(
                "purchaseStartSetItemList()").toString());
        if ((accessTokenIn == null) || (accessTokenIn.length() == 0)) {
            Logger.logDebug(new StringBuilder().append(
                    "accessToken is empty.").toString());
        } else if ((itemListIn == null) || (itemListIn.length() == 0)) {
                Logger.logDebug(new StringBuilder().append(
                        "itemList is empty.").toString());
        } else if ((iconDirIn == null) || (iconDirIn.length() == 0)) {
                Logger.logDebug(new StringBuilder().append(
                        "iconDir is empty.").toString());
        } else {
            resetState();
            this.accessToken = accessTokenIn;
            this.itemListJson = itemListIn;
            this.iconDir = iconDirIn;
            this.handler.sendEmptyMessage(1);
            waitForDisplay();
            result = this.resultCode;
        }
        return result;
    }
    
    /**
     * 購入開始(商品コード指定)です。
     * @param accessTokenIn アクセストークン
     * @param itemCodeIn 商品コード
     * @param iconDirIn アイコンディレクトリ
     * @return 購入結果
     */
    public final int purchaseItemCode (String accessTokenIn,
            String itemCodeIn, String iconDirIn) {
        int result = -5;
        Logger.logVerbose(
                "purchaseStartSetItemCode()");
        if ((accessTokenIn == null)
                || (accessTokenIn.length() == 0)) {
            Logger.logDebug(
                    "accessToken is empty.");
        } else if ((itemCodeIn == null)
                || (itemCodeIn.length() == 0)) {
                Logger.logDebug(
                        "itemList is empty.");
        } else if ((iconDirIn == null)
                || (iconDirIn.length() == 0)) {
                Logger.logDebug(
                        "iconDir is empty.");
        } else {
            resetState();
            this.accessToken = accessTokenIn;
            // Set after `resetState`, which clears it, so `handleResult` sees a non-empty code and
            // a `RESULT_OK` maps to 0.
            itemCode = itemCodeIn;
            this.iconDir = iconDirIn;
            this.handler.sendEmptyMessage(2);
            waitForDisplay();
            result = this.resultCode;
        }
        return result;
    }
    

    
    /**
     * 購入確認(商品コード)です。
     * @param accessTokenIn アクセストークン
     * @param itemCodeIn 商品コード
     * @return 購入結果
     */
    public final int queryPurchased (String accessTokenIn, String itemCodeIn) {
        // Runs the store call on the calling thread. Returns 0 on success; -5 for a missing token
        // or code or a parameter error; -6 for network, server and other HTTP failures; -7 for
        // token errors or HTTP 401; and -1 for any other status.
        int result = 0;
        com.norratro.shop.XmlResult xr = null;
        
        if (accessTokenIn == null || accessTokenIn.length() == 0
                || itemCodeIn == null || itemCodeIn.length() == 0) {
            result = -5;
        } else {
            xr = com.norratro.shop.StoreApi.runItemIsPurchased(context, accessTokenIn, itemCodeIn);
            
            ResultCode rcResult = xr.getStatus();
            switch (rcResult) {
            case RESULT_OK:
                com.norratro.shop.IsPurchasedData ipd = (com.norratro.shop.IsPurchasedData) xr.getXmlData();
                
                // Replaced only on success, so after a failure the previous result stays visible
                // to `isOwned` and `getOrderDate`.
                purchaseInfo = new PurchaseInfo();
                purchaseInfo.succeeded = ipd.isPurchased();
                purchaseInfo.coinBalance = ipd.getCoinBalance();
                purchaseInfo.itemDetail = ipd.getItemDetail();
                result = 0;
                break;
            case HTTP_CLIENT_ERROR:
                int code = xr.getHttpCode();
                // Only 401 maps to -7; any other client error falls through into the -6 group
                // below.
                if (401 == code) {
                    result = -7;
                    break;
                }
            case HTTP_SERVER_ERROR:
            case HTTP_OTHER_RESPONSE_CODE:
            case NETWORK_NOT_CONNECTED:
                result = -6;
                break;
            case PARAMETER_ERROR:
                result = -5;
                break;
            case ACCESS_TOKEN_ERROR:
                result = -7;
                break;
            default:
                result = -1;
                break;
            }
        }

        return result;
    }

    /**
     * 購入情報(商品コード)です。
     * @param accessTokenIn アクセストークン
     * @param itemCodeIn 商品コード
     * @param tokenIn 課金トークン
     * @return 購入結果
     */
    public final int queryHistory (String accessTokenIn, String itemCodeIn, String tokenIn,
            int descType) {
        // Uses the same status mapping as `queryPurchased`. `descType` must be 0 or 1, and
        // `tokenIn` is passed on without any check.
        int result = 0;
        XmlResult xr = null;
        
        // `&&` binds tighter than `||`, so the last test is true only when `descType` is neither 0
        // nor 1; for example, `descType` 2 returns -5.
        if (accessTokenIn == null || accessTokenIn.length() == 0
                || itemCodeIn == null || itemCodeIn.length() == 0
                || (!(0 == descType)) && (!(1 == descType))) {
            result = -5;
        } else {
            this.itemId = "";
            boolean descOnPeriod = false;
            // `descType` 1 sets the period flag, and 0 leaves it false.
            if (1 == descType) {
                descOnPeriod = true;
            }
            xr = StoreApi.runItemGetItemPaymentHistory(context, accessTokenIn, itemCodeIn, tokenIn,
                    descOnPeriod);

            ResultCode rcResult = xr.getStatus();
            switch (rcResult) {
            case RESULT_OK:
                // The raw reply body is stored as the item id that `getHistoryResult` returns.
                this.itemId = xr.getBody();
                result = 0;
                break;
            case HTTP_CLIENT_ERROR:
                int code = xr.getHttpCode();
                if (401 == code) {
                    result = -7;
                    break;
                }
            case HTTP_SERVER_ERROR:
            case HTTP_OTHER_RESPONSE_CODE:
            case NETWORK_NOT_CONNECTED:
                result = -6;
                break;
            case PARAMETER_ERROR:
                result = -5;
                break;
            case ACCESS_TOKEN_ERROR:
                result = -7;
                break;
            default:
                result = -1;
                break;
            }
        }

        return result;
    }

    /**
     * リクエストコードを変更する。
     * @param request リクエストコード
     */
    public final void setRequestCode (int request) {
        this.requestCode = request;
    }
    
    /**
     * Activityを変更する。
     * @param activity Activity
     */
    public final void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * アイテムIDを取得する。
     * @return アイテムID
     */
    public final String getHistoryResult() {
        return ((this.itemId != null) || (this.itemId.length() != 0)) ? this.itemId : "";
    }
    
    /**
     * PurchaseDetailを取得する。
     * @return PurchaseDetail
     */
    public final String getOrderDate() {
        // Returns the item detail (the order date) from the last successful queryPurchased, or ""
        // if there was none.
        return this.purchaseInfo != null ? this.purchaseInfo.itemDetail : "";
    }
    
    /**
     * 購入確認の結果が正常かどうかを取得する。
     * @return 購入確認の結果
     */
    public final boolean isOwned() {
        // False until a `queryPurchased` call succeeds.
        return this.purchaseInfo != null ? this.purchaseInfo.succeeded : false;
    }
    
    /**
     * Replaces the static background with an image decoded from the whole array; `length` is only
     * logged. It returns 0 whether or not decoding works, and a `repeat` of 1 tiles the image on
     * both axes.
     */
    public static int parse(byte[] in, long length, int repeat) {
        Logger.logDebug("ggeePurchaseSetBackgroundImage: length=" + length + "mode=" + repeat);
        recycleBackground();
        Bitmap bitmap = BitmapFactory.decodeByteArray(in, 0, in.length);
        // When decoding fails, `background` keeps the drawable that was just recycled, so
        // `getBackgroundDrawable` returns null.
        if (bitmap != null) {
            background = new BitmapDrawable(bitmap);
            if (1 == repeat) {
                background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
        return 0;
    }
    
    /**
     * Returns null when no image was set or its bitmap has been recycled, as after `handleResult`
     * or a new `parse`.
     */
    public static BitmapDrawable getBackgroundDrawable() {
        return (background == null || background.getBitmap().isRecycled()) ? null : background;
    }
    
    public static void setOrientation (String orientation) {
        ItemSelector.orientation = orientation;
    }
    
    /**
     * Clears the per-call inputs and the shared static result state, and sets
     * `PurchaseActivityBase.trackingAppId` to empty. The starting outcome is `RESULT_CANCELED`
     * with `errorCode` 0, which `handleResult` maps to -9.
     */
    private void resetState() {
        this.accessToken = "";
        this.iconDir = "";
        this.itemListJson = "";
        itemCode = "";
        resultData = "";
        PurchaseActivityBase.trackingAppId = "";
        purchaseResult = PurchaseResult.RESULT_CANCELED;
        errorCode = 0;
        this.resultCode = -1;
        // Made before the launch is posted, so a launch that fails at once still reaches the wait.
        this.resultSignal = new WaitSignal();
    }
    
    /**
     * Changes only `purchaseResult`; `errorCode` and `resultData` keep their values.
     */
    public static void resetTracking() {
        purchaseResult = PurchaseResult.UNKNOWN;
    }
    
    /**
     * Frees the bitmap but keeps the drawable, which `getBackgroundDrawable` then hides through
     * its recycled check.
     */
    private static void recycleBackground() {
        if (background != null) {
            Bitmap bitmap = background.getBitmap();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
    
    /**
     * Blocks on `resultSignal`, then drops it so a later signal has nothing to reach. Next, unless
     * `skipDisplayWait` is set or the view is already shown, it waits on `argSignal`, which
     * `SignalTimerTask` releases after 500 ms. Any exception in this second stage only skips the
     * extra wait.
     */
    private void waitForDisplay() {
        boolean ret = this.resultSignal.waitForSignal();
        Logger.logVerbose(new StringBuilder().append(
                "ret:").append(ret).toString());
        this.resultSignal = null;
        try {
            Logger.logVerbose(new StringBuilder().append(
                    "mView.isShown:").append(this.view.isShown()).toString());
            if ((!this.skipDisplayWait) && (!this.view.isShown())) {
                Logger.logVerbose(new StringBuilder().append(
                        "Activicy is displayed wait").toString());
                // A daemon timer, so a pending task does not keep the process alive.
                Timer timer = new Timer(true);
                timer.schedule(new SignalTimerTask(this), 500L);
                Logger.logVerbose(new StringBuilder().append(
                        "mArgView argument").toString());
                this.argSignal = new WaitSignal();
                this.argSignal.waitForSignal();
                Logger.logVerbose(new StringBuilder().append(
                        "mArgView wait end").toString());
                this.argSignal = null;
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Maps the static `purchaseResult` and `errorCode` to `resultCode`, then wakes the blocked
     * purchase call. The checks run in order: `RESULT_OK` gives 0, or -9 when `itemCode` is empty;
     * `UNKNOWN` with `errorCode` 0 gives -32768; any other `errorCode` 0 gives -9. After that, the
     * top 16 bits are matched against two values for -7 and -6, one exact code gives -9, and
     * everything else gives -32768.
     */
    public final void handleResult() {
        // Recycles the background first, so the screen image is released whatever the outcome.
        recycleBackground();
        Logger.logDebug(new StringBuilder().append(
                "mPurchaseResult=").append(
                purchaseResult).toString());
        Logger.logDebug(
                String.format(
                new StringBuilder().append(
                        "mPurchaseErrorCode=0x%1$x").toString(), new Object[] {
                Integer.valueOf(errorCode) }));
        if (purchaseResult == PurchaseResult.RESULT_OK) {
            if (itemCode.length() == 0) {
                this.resultCode = -9;
            } else {
                this.resultCode = 0;
            }
        } else if ((purchaseResult == PurchaseResult.UNKNOWN)
                && (errorCode == 0)) {
            this.resultCode = -32768;
        } else if (errorCode == 0) {
            Logger.logDebug(
                    new StringBuilder().append(
                    "mError=GGEE_ERROR_CANCEL").toString());
            this.resultCode = -9;
        } else if ((errorCode & 0xFFFF0000) == 2142240768) {
            Logger.logVerbose(
                    new StringBuilder().append(
                    "mError=GGEE_ERROR_NO_MEMBERSHIP").toString());
            this.resultCode = -7;
        } else if ((errorCode & 0xFFFF0000) == 2146435072) {
            Logger.logVerbose(
                    new StringBuilder().append(
                    "mError=GGEE_ERROR_NETWORK").toString());
            this.resultCode = -6;
        } else if (errorCode == 2145386502) {
            // キャンセル扱いとするエラーコード
            this.resultCode = -9;
        } else {
            Logger.logVerbose(
                    new StringBuilder().append(
                    "mError=GGEE_ERROR_UNKWON").toString());
            this.resultCode = -32768;
        }
        // Null when no purchase call is waiting, as after `waitForDisplay` cleared it; then only
        // `resultCode` changes.
        if (this.resultSignal != null) {
            this.resultSignal.signal(true);
        }
    }
}
