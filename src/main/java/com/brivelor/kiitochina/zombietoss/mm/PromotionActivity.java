/*
 * A screen where the player enters user info and a promotion code, which are sent to a remote
 * promotion service. Layout, view and string resource IDs are looked up by name at runtime, once
 * per process, and kept in static fields. The OK button checks both fields, then runs
 * CodeVerificationTask: it shows a progress dialog, calls queryCloud on a background thread, and
 * parses the JSON reply on the UI thread. A verified reply passes its data to Unity's "Store"
 * object through promotion_callback and closes the screen. Otherwise a toast shows the server's
 * message or a generic error string.
 */
package com.brivelor.kiitochina.zombietoss.mm;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionActivity extends Activity {
    final static String TAG = "kii2cn";
    /**
     * The encoded query string is appended directly, so this base must end with '?'.
     */
    final static String URL = "https://payment.promo-service.example/promotion.php?";
    /**
     * The status value that means the code was accepted; any other status shows the server's msg
     * instead.
     */
    final static int CODE_VERIFIED = 10086;

    /**
     * Filled by initIDs through getIdentifier, which returns 0 for a name that does not exist in
     * the package.
     */
    static int layoutMain;
    static int idOK;
    static int idCancel;
    static int idUserInfo;
    static int idCode;
    static int stringLoading;
    static int stringLoaingMsg;
    static int stringEmptyCode;
    static int stringEmptyUserInfo;
    static int stringUnkownError;

    /**
     * Ensures the lookups run only for the first activity instance in the process; later instances
     * reuse the static values.
     */
    private static AtomicBoolean isInitilized = new AtomicBoolean(false);

    ProgressDialogFragment mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because layoutMain stays 0 until the lookup has run.
        initIDs();
        setContentView(layoutMain);

        findViewById(idCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final EditText editUserInfo = (EditText)findViewById(idUserInfo);
        final EditText editCode = (EditText)findViewById(idCode);

        findViewById(idOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userInfo = editUserInfo.getText().toString();
                String code = editCode.getText().toString();
                // User info is checked first, so when both fields are empty only the user-info
                // toast appears.
                if(TextUtils.isEmpty(userInfo)) {
                    showToastMessage(stringEmptyUserInfo);
                } else if(TextUtils.isEmpty(code)) {
                    showToastMessage(stringEmptyCode);
                } else {
                    // A new task is made on each click because an AsyncTask instance can be
                    // executed only once.
                    new CodeVerificationTask().execute(userInfo, code);
                }
            }
        });

        // One dialog fragment is created per activity and shared by every verification task it
        // starts.
        mDialog = ProgressDialogFragment.newInstance();
    }

    void showToastMessage(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    void showToastMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void initIDs() {
        if(isInitilized.compareAndSet(false, true)) {
            Resources res = getResources();
            String packageName = getPackageName();

            layoutMain =
                res.getIdentifier("activity_promotion", "layout", packageName);
            idOK =
                res.getIdentifier("btn_ok", "id", packageName);
            idCancel =
                res.getIdentifier("btn_cancel", "id", packageName);
            idUserInfo =
                res.getIdentifier("edit_user_info", "id", packageName);
            idCode =
                res.getIdentifier("edit_code", "id", packageName);
            stringLoading =
                res.getIdentifier("loading", "string", packageName);
            stringLoaingMsg =
                res.getIdentifier("loading_msg", "string", packageName);
            stringEmptyCode =
                res.getIdentifier("empty_code", "string", packageName);
            stringEmptyUserInfo =
                res.getIdentifier("empty_user_info", "string", packageName);
            stringUnkownError =
                res.getIdentifier("unknown_error", "string", packageName);
        }
    }

    /**
     * Runs on the background thread; it returns the body as text or null if any exception occurs.
     * The HTTP status is not checked, so an error response's body is returned like any other.
     */
    String queryCloud(String userInfo, String code) {
        String responseBody = null;
        try {
            HttpClient client = new DefaultHttpClient();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id", userInfo));
            params.add(new BasicNameValuePair("code", code));

            // format percent-encodes with form rules, e.g. user "a b" and code "X1" give
            // "user_id=a+b&code=X1".
            HttpGet get = new HttpGet(URL + URLEncodedUtils.format(params, "UTF-8"));
            HttpResponse response;
            response = client.execute(get);
            responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return responseBody;
    }

    class CodeVerificationTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mDialog.show(getFragmentManager(), "default");
        }

        @Override
        protected String doInBackground(String... params) {
            // Arguments arrive in the order passed to execute: user info first, then the code.
            return queryCloud(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            mDialog.dismiss();
            // the request failed, so there is no response to parse
            if(result == null) {
                showToastMessage(stringUnkownError);
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(result);
                // optInt gives 0 when status is missing or not numeric, so such replies never
                // count as verified.
                int status = jsonObj.optInt("status");
                // optString gives "" when msg is absent, so the failure toast can be empty.
                String msg = jsonObj.optString("msg");
                String data = jsonObj.optString("data");
                if(status == CODE_VERIFIED) {
                    // If data is a JSON object, optString hands Unity its JSON text.
                    UnityPlayer.UnitySendMessage("Store", "promotion_callback", data);
                    finish();
                } else {
                    showToastMessage(msg);
                }
            } catch (JSONException e) {
                showToastMessage(stringUnkownError);
            }
        }
    }

    /**
     * Kept public static so the framework can recreate it without an outer activity; it reads text
     * through the static string IDs.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        public static ProgressDialogFragment newInstance() {
            return new ProgressDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            // The title takes the resource ID directly, while the message is resolved to text
            // through the activity.
            dialog.setTitle(stringLoading);
            dialog.setMessage(getActivity().getString(stringLoaingMsg));
            return dialog;
        }
    }
}
