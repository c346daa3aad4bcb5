/*
 * Base for the purchase screens, keeping launch data in static fields so that every subclass
 * instance reads the values one setter call stored. It also supplies shared behaviour: fade
 * animations on a root view, opening TermsActivity, finishing with a result, finding an item image
 * path in assets, files or a buffer, and swallowing camera and search keys. Errors pass through
 * ErrorReporter: showErrorDialog reports a code and picks a dialog id, and onCreateDialog builds
 * the message from both the reported code and that id. In dialog ids the hundreds digit picks the
 * OK button listener and the last digit picks the message.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.norratro.R;
import com.norratro.utils.support.AssetPaths;
import com.norratro.utils.common.Logger;
import com.norratro.utils.net.BufferHolder;

import java.io.File;
import java.io.InputStream;

public abstract class PurchaseActivityBase extends Activity {

    /**
     * Attached to every dialog built in onCreateDialog.
     */
    protected DialogInterface.OnKeyListener keyListener = new DialogKeyListener(this);
    /**
     * Static, so these values outlive a single activity and are shared by all subclasses;
     * ItemListActivity.onCreate sets them from its intent.
     */
    private static String iconDir = "";
    private static String accessToken = "";
    private static String appId = "";
    /**
     * -1 means no service id has been set.
     */
    private static int serviceId = -1;
    /**
     * Package-visible, and also written directly by finishWithPurchase.
     */
    static String trackingAppId = "";
    private static boolean orientationPortrait = false;
    /**
     * Id of the last dialog built by onCreateDialog.
     */
    int currentDialogId;

    protected static void setAppId(String id)
    {
        appId = id;
    }

    protected static void setAccessToken(String token)
    {
        accessToken = token;
    }

    protected static String getAccessToken()
    {
        return accessToken;
    }

    protected static void setOrientationPortrait(boolean portrait)
    {
        orientationPortrait = portrait;
    }

    protected static void setIconDir(String dir)
    {
        iconDir = dir;
    }

    protected static String getIconDir()
    {
        return iconDir;
    }

    protected static void setServiceId(int id)
    {
        serviceId = id;
    }

    /**
     * Stores the id and starts tracking through ItemSelector; updateTrackingAppId stores it and
     * calls updateTracking instead.
     */
    protected static void setTrackingAppId(String s)
    {
        trackingAppId = s;
        ItemSelector.startTracking(s);
    }

    protected static int getServiceId()
    {
        return serviceId;
    }

    protected static boolean isOrientationPortrait()
    {
        return orientationPortrait;
    }

    /**
     * Returns true when open yields a stream; any exception, including one for a missing asset,
     * gives false.
     */
    private static boolean assetExists(AssetManager assetmanager, String path)
    {
        boolean flag = false;
        InputStream inputstream;
        try
        {
            inputstream = assetmanager.open(path);
            if(inputstream != null)
            {
                flag = true;
            }
        }
        catch(Exception exception)
        {
            flag = false;
        }
        return flag;
    }

    protected static void updateTrackingAppId(String s)
    {
        trackingAppId = s;
        ItemSelector.updateTracking(s);
    }

    protected static String getAppId()
    {
        return appId;
    }

    protected static void resetTracking()
    {
        ItemSelector.resetTracking();
    }

    protected PurchaseActivityBase()
    {
    }

    /**
     * Both finish helpers set the result before calling finish, so the caller's onActivityResult
     * receives it.
     */
    protected void finishWithResult(int resultCode)
    {
        setResult(resultCode);
        finish();
    }

    protected void finishWithResultIntent(int resultCode, Intent data)
    {
        setResult(resultCode, data);
        finish();
    }

    /**
     * Result -1 is RESULT_OK. The id is assigned here and assigned again inside setTrackingAppId,
     * which also starts tracking.
     */
    protected final void finishWithPurchase(Intent intent, String s)
    {
        trackingAppId = s;
        setTrackingAppId(s);
        setResult(-1, intent);
        finish();
    }

    /**
     * A null view is ignored, so callers can pass findViewById results without checking them.
     */
    protected final void fadeIn(View view)
    {
        if(view != null)
        {
            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ggee_fade_in));
        }
    }

    /**
     * Reports the matching error code first so that onCreateDialog can read it, then shows a
     * dialog: 1202 for an access token error, 1001 for no network, and 1205 for parameter, JSON
     * and other errors. Any other result code does nothing.
     */
    protected final void showErrorDialog(com.norratro.shop.ResultCode resultcode)
    {
        switch(resultcode)
        {
        case PARAMETER_ERROR:
            ErrorReporter.report(ErrorReporter.toErrorCode(com.norratro.shop.ResultCode.PARAMETER_ERROR));
            showDialog(1205);
            break;

        case ACCESS_TOKEN_ERROR:
            ErrorReporter.report(ErrorReporter.toErrorCode(com.norratro.shop.ResultCode.ACCESS_TOKEN_ERROR));
            showDialog(1202);
            break;

        case JSON_ERROR_OTHERS:
            ErrorReporter.report(ErrorReporter.toErrorCode(com.norratro.shop.ResultCode.JSON_ERROR_OTHERS));
            showDialog(1205);
            break;

        case NETWORK_NOT_CONNECTED:
            ErrorReporter.report(ErrorReporter.toErrorCode(com.norratro.shop.ResultCode.NETWORK_NOT_CONNECTED));
            showDialog(1001);
            break;

        case OTHER_ERROR:
            ErrorReporter.report(ErrorReporter.toErrorCode(com.norratro.shop.ResultCode.OTHER_ERROR));
            showDialog(1205);
            break;

        default:
            break;
        }
    }

    /**
     * Uses request code 0, so the caller's onActivityResult sees the terms screen close.
     */
    protected final void openTerms()
    {
        Intent intent = new Intent(getApplicationContext(), TermsActivity.class);
        startActivityForResult(intent, 0);
    }

    protected final void fadeOut(View view)
    {
        if(view != null)
        {
            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ggee_fade_out));
        }
    }

    @Override
    public boolean onKeyLongPress(int i, KeyEvent keyevent)
    {
        boolean flag;
        // Long presses of the camera and search keys are swallowed
        switch(keyevent.getKeyCode())
        {
        default:
            flag = super.onKeyLongPress(i, keyevent);
            break;

        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_SEARCH:
            flag = true;
            break;
        }
        return flag;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        boolean flag;
        // Both the down and the up action of the camera and search keys are consumed so they never
        // reach the default handling; other actions and other keys take the normal path.
        if(KeyEvent.ACTION_UP == keyevent.getAction() || keyevent.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch(keyevent.getKeyCode())
            {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_SEARCH:
                flag = true;
                break;

            default:
                flag = super.dispatchKeyEvent(keyevent);
                break;
            }
        } else
        {
            flag = super.dispatchKeyEvent(keyevent);
        }
        return flag;
    }

    /**
     * Builds the base path iconDir + itemCode; for example "icons/" and "A1" give "icons/A1". It
     * returns that base with the first extension that matches, tried in the order .png, .PNG,
     * .jpg, .JPG, .jpeg, .JPEG. Assets are checked first when AssetPaths maps the base, then plain
     * files. The returned string is always the base plus an extension, never the mapped asset
     * path, and an empty string means no image was found.
     */
    protected final String findItemImagePath(String itemCode)
    {
        String s1 = "";
        String s2 = (new StringBuilder(String.valueOf(iconDir))).append(itemCode).toString();
        Logger.debug((new StringBuilder("filePathBase:")).append(s2).toString());
        // AssetPaths gives the name used to open the asset, while the returned value keeps the
        // unmapped form.
        if(AssetPaths.getAssetPath(s2) != null)
        {
            String s3 = AssetPaths.getAssetPath(s2);
            AssetManager assetmanager = getResources().getAssets();
            if(assetExists(assetmanager, (new StringBuilder(String.valueOf(s3))).append(".png").toString()))
            {
                return (new StringBuilder(String.valueOf(s2))).append(".png").toString();
            }
            if(assetExists(assetmanager, (new StringBuilder(String.valueOf(s3))).append(".PNG").toString()))
            {
                return (new StringBuilder(String.valueOf(s2))).append(".PNG").toString();
            }
            if(assetExists(assetmanager, (new StringBuilder(String.valueOf(s3))).append(".jpg").toString()))
            {
                return (new StringBuilder(String.valueOf(s2))).append(".jpg").toString();
            }
            if(assetExists(assetmanager, (new StringBuilder(String.valueOf(s3))).append(".JPG").toString()))
            {
                return (new StringBuilder(String.valueOf(s2))).append(".JPG").toString();
            }
            if(assetExists(assetmanager, (new StringBuilder(String.valueOf(s3))).append(".jpeg").toString()))
            {
                return (new StringBuilder(String.valueOf(s2))).append(".jpeg").toString();
            }
            if(assetExists(assetmanager, (new StringBuilder(String.valueOf(s3))).append(".JPEG").toString()))
            {
                return (new StringBuilder(String.valueOf(s2))).append(".JPEG").toString();
            }
        }
        // Reached when no mapping exists or no asset matched; the file system is checked with the
        // same extension order.
        if(new File((new StringBuilder(String.valueOf(s2))).append(".png").toString()).exists())
        {
            s1 = (new StringBuilder(String.valueOf(s2))).append(".png").toString();
        } else
        if(new File((new StringBuilder(String.valueOf(s2))).append(".PNG").toString()).exists())
        {
            s1 = (new StringBuilder(String.valueOf(s2))).append(".PNG").toString();
        } else
        if(new File((new StringBuilder(String.valueOf(s2))).append(".jpg").toString()).exists())
        {
            s1 = (new StringBuilder(String.valueOf(s2))).append(".jpg").toString();
        } else
        if(new File((new StringBuilder(String.valueOf(s2))).append(".JPG").toString()).exists())
        {
            s1 = (new StringBuilder(String.valueOf(s2))).append(".JPG").toString();
        } else
        if(new File((new StringBuilder(String.valueOf(s2))).append(".jpeg").toString()).exists())
        {
            s1 = (new StringBuilder(String.valueOf(s2))).append(".jpeg").toString();
        } else
        if(new File((new StringBuilder(String.valueOf(s2))).append(".JPEG").toString()).exists())
        {
            s1 = (new StringBuilder(String.valueOf(s2))).append(".JPEG").toString();
        }
        // File.getPath never returns null, so this fallback returns the base plus ".png" whenever
        // BufferHolder.hasBuffer is true, and leaves the empty string otherwise.
        if(s1.length() == 0)
        {
            if(new File((new StringBuilder(String.valueOf(s2))).append(".png").toString()).getPath() != null && BufferHolder.hasBuffer())
            {
                s1 = (new StringBuilder(String.valueOf(s2))).append(".png").toString();
            } else
            if(new File((new StringBuilder(String.valueOf(s2))).append(".PNG").toString()).getPath() != null && BufferHolder.hasBuffer())
            {
                s1 = (new StringBuilder(String.valueOf(s2))).append(".PNG").toString();
            } else
            if(new File((new StringBuilder(String.valueOf(s2))).append(".jpg").toString()).getPath() != null && BufferHolder.hasBuffer())
            {
                s1 = (new StringBuilder(String.valueOf(s2))).append(".jpg").toString();
            } else
            if(new File((new StringBuilder(String.valueOf(s2))).append(".JPG").toString()).getPath() != null && BufferHolder.hasBuffer())
            {
                s1 = (new StringBuilder(String.valueOf(s2))).append(".JPG").toString();
            } else
            if(new File((new StringBuilder(String.valueOf(s2))).append(".jpeg").toString()).getPath() != null && BufferHolder.hasBuffer())
            {
                s1 = (new StringBuilder(String.valueOf(s2))).append(".jpeg").toString();
            } else
            if(new File((new StringBuilder(String.valueOf(s2))).append(".JPEG").toString()).getPath() != null && BufferHolder.hasBuffer())
            {
                s1 = (new StringBuilder(String.valueOf(s2))).append(".JPEG").toString();
            }
        }
        return s1;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Keeps the screen on while a purchase screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(ItemSelector.getBackgroundDrawable());
    }

    /**
     * Returns null while the activity is finishing, so no dialog is attached to a closing window.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog alertdialog;
        if(!isFinishing())
        {
            currentDialogId = id;
            // Read here so that a code reported just before showDialog decides which message
            // appears.
            int errorCode = ErrorReporter.getErrorCode();
            String s;
            AlertDialog.Builder builder;
            Button button;
            // These error codes all get the same generic message
            if(0x7FC00001 != errorCode && 0x7FC00002 != errorCode && 0x7FC00003 != errorCode && 0x7FC00005 != errorCode && 0x7FC00007 != errorCode && 0x7FC00008 != errorCode && 0x7FC00009 != errorCode && 0x7FC00010 != errorCode)
            {
                // The last digit of the id picks the text: 0 communication error, 1 connection
                // error, 2 login error, 3 billing time-out, 4 purchase limit, 5 other error, and
                // unknown ids get an empty message. For example, 1205 gives the other-error text
                // filled in with the service name.
                switch(id)
                {
                default:
                    s = "";
                    break;

                case 1002:
                    s = getString(R.string.ggee_error_dialog_msg_login_error, new Object[] {
                        getString(R.string.ggee_service_name)
                    });
                    break;

                case 1003:
                    s = getString(R.string.ggee_error_dialog_msg_in_app_billing_time_out);
                    break;

                case 1000:
                case 1100:
                case 1200:
                    s = getString(R.string.ggee_error_dialog_msg_comm_error);
                    break;

                case 1001:
                case 1101:
                case 1201:
                    s = getString(R.string.ggee_error_dialog_msg_conn_error);
                    break;

                case 1102:
                case 1202:
                    s = getString(R.string.ggee_error_dialog_msg_login_error, new Object[] {
                        getString(R.string.ggee_service_name)
                    });
                    break;

                case 1103:
                case 1203:
                    s = getString(R.string.ggee_error_dialog_msg_in_app_billing_time_out);
                    break;

                case 1004:
                case 1104:
                case 1204:
                    s = getString(R.string.ggee_error_dialog_msg_purchase_limit_exceeded);
                    break;

                case 1005:
                case 1105:
                case 1205:
                    s = getString(R.string.ggee_error_dialog_msg_other_error, new Object[] {
                        getString(R.string.ggee_service_name)
                    });
                    break;
                }
            } else
            {
                s = getString(R.string.ggee_error_dialog_msg_google);
            }
            // The layout shows the message together with the reported error code in hexadecimal.
            builder = new AlertDialog.Builder(this);
            View view = ((LayoutInflater)getSystemService("layout_inflater")).inflate(R.layout.ggee_purchase_error_dialog, (ViewGroup)findViewById(R.id.ggee_purchase_error_dialog_root));
            ((TextView)view.findViewById(R.id.ggee_error_message)).setText(s);
            ((TextView)view.findViewById(R.id.ggee_error_code)).setText(String.format(getString(R.string.ggee_error_code), new Object[] {
                Integer.toHexString(ErrorReporter.getErrorCode())
            }));
            button = (Button)view.findViewById(R.id.ggee_ok_button);
            // The hundreds digit picks what OK does: 11xx gets DismissDialogClickListener, 12xx
            // SelectOneClickListener and 10xx SelectZeroClickListener; any other id leaves OK with
            // no listener.
            switch(id)
            {
            case 1100:
            case 1101:
            case 1102:
            case 1103:
            case 1104:
            case 1105:
                button.setOnClickListener(new DismissDialogClickListener(this));
                break;

            case 1200:
            case 1201:
            case 1202:
            case 1203:
            case 1204:
            case 1205:
                button.setOnClickListener(new SelectOneClickListener(this));
                break;

            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
                button.setOnClickListener(new SelectZeroClickListener(this));
                break;

            default:
                break;
            }
            ((Button)view.findViewById(R.id.ggee_contact_button)).setOnClickListener(new SupportMailClickListener(this));
            builder.setView(view);
            // Back cannot cancel the dialog; key events go to keyListener.
            builder.setCancelable(false);
            builder.setOnKeyListener(keyListener);
            alertdialog = builder.create();
        } else
        {
            alertdialog = null;
        }
        return alertdialog;
    }
}
