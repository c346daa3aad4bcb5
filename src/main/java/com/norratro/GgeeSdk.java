package com.norratro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Main entry point for access to the ticket.
 *
 */
public class GgeeSdk {

    public static final int SERVER_ID_AP = 0;
    public static final int SERVER_ID_SB = 1;

    /** Service id: Japan */
    public static final int SERVICE_ID_JAPAN = 1;
    public static final int SERVICE_ID_GLOBAL = 2;
    public static final int SERVICE_ID_AMAZON = 3;
    public static final int SERVICE_ID_GAMEBOX = 4;
    public static final int SERVICE_ID_SAMSUNG = 5;

    public static final int INVALID_ID = -1;

    /**
     * Application return values
     */
    /** Success */
    public static final int RESULT_SUCCESS = 0;
    /** System Error */
    public static final int RESULT_ERROR_SYSTEM = -1;
    /** Not supported */
    public static final int RESULT_ERROR_NOT_SUPPORT = -2;
    /** Low Memory */
    public static final int RESULT_ERROR_OUTOFMEMORY = -3;
    /** File I/O Error */
    public static final int RESULT_ERROR_FILE_IO = -4;
    /** Argument Error Of API */
    public static final int RESULT_ERROR_BAD_ARGUMENT = -5;
    /** Network Error  */
    public static final int RESULT_ERROR_NETWORK = -6;
    /** NO GGEE Membership  */
    public static final int RESULT_ERROR_NO_MEMBERSHIP = -7;
    /** Other error */
    public static final int RESULT_ERROR_NO_DEFINED = -8;
    /** Canceled by user */
    public static final int RESULT_ERROR_CANCEL = -9;

    /** Other error */
    public static final int RESULT_ERROR_UNKNOWN = -32768;

    /**
     * Set only by createInstance; getInstance returns null before then.
     */
    private static GgeeSdk instance;

    private String mSdkVerion;    // SDK version name
    private int mVersionCode;
    private String mAppId;
    private int mServiceId;
    private int mServerId;
    private String mAppName;
    private int mAppIconId;
    private String mClassName;

    private GgeeSdk(Context context, int appId, String appName, int iconId, String className, int serviceId) {

        mSdkVerion = "12.05.08";
        mVersionCode = 75;
        // These INVALID_ID defaults hold only until the purchase controller and the arguments
        // overwrite them below.
        mAppId = Integer.toString(INVALID_ID);
        mServiceId = INVALID_ID;
        mServerId = INVALID_ID;
        
        this.mAppName = appName;
        this.mAppIconId = iconId;
        this.mClassName = className;
        // serviceId is stored as given, so INVALID_ID here fails the check in GgeeActivity.
        this.mServiceId = serviceId;

        // The controller must be initialized before the application id and server id are read from
        // it.
        PurchaseController.getInstance().init(context, appId);
        // The application id comes from getDeviceInfo, not from the appId argument.
        this.mAppId = PurchaseController.getInstance().getDeviceInfo();
        this.mServerId = PurchaseController.getInstance().getEnvironmentFlag(); 
        // process pending order
        PurchaseController.getInstance().processPendingOrder();

    }

    /**
     * Initialized the GgeeSdk. Must be called before using any method.
     * @param context
     * @param appId
     * @param appName
     * @param iconId
     * @param className
     * @param serviceId
     * @return The created instance.
     */
    public static GgeeSdk createInstance(Context context, int appId, String appName, int iconId, String className, int serviceId) {
        // Every call replaces the shared instance, and pending orders are processed again.
        instance = new GgeeSdk(context, appId, appName, iconId, className, serviceId);
        return instance;
    }

    /**
     * Get the GgeeSdk.
     * @return GgeeSdk Instance.
     */
    public static GgeeSdk getInstance() {
        return instance;
    }

	/**
	 * Start Purchase Activity.
	 * @param purchase
	 * @param requestCode
	 */
	public void startPurchaseActivityForResult(Purchase purchase, int requestCode){
		PurchaseController.getInstance().startPurchase(purchase, requestCode);
	}

	/**
	 * Set current Activity
	 * @param activity
	 */
	public void setCurrentActivity(Activity activity){
		PurchaseController.getInstance().setActivity(activity);
	}

	/**
	 * Pass an activity result on to the SDK.
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public boolean onPurchaseActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned boolean comes straight from the purchase controller.
		return PurchaseController.getInstance().onActivityResult(requestCode, resultCode, data);
	}
    String getApplicationName() {
        return mAppName;
    }

    int getApplicationIcon() {
        return mAppIconId;
    }

    /**
     * Get Application ID.
     * @return Application ID.
     */
    public String getApplicationId() {
        return mAppId;
    }

    String getClassName() {
        return mClassName;
    }

    /**
     * Get SDK Version name.
     * @return Version code string representation.
     */
    public String getSdkVersionName() {
        return mSdkVerion;
    }

    /**
     * Get SDK Version code.
     * @return Version code number representation.
     */
    public int getSdkVersionCode() {
        return mVersionCode;
    }

    /**
     * Get Service ID.
     * @return Service Id.
     */
    public int getServiceId() {
        return (mServiceId);
    }

    /**
     * Get Server ID.
     * @return Server Id.
     */
    public int getServerId() {
        return (mServerId);
    }

}
