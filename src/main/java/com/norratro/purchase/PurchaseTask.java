/*
 * Runs the purchase of `activity.itemCode` off the UI thread and finishes the activity with the
 * outcome. `doInBackground` makes up to three store calls in order: it fetches a payment token,
 * completes the purchase with it, then reads the coin balance. Each step runs only when the one
 * before returned `RESULT_OK`. `onPostExecute` turns the last result's status into an error report
 * and a finish code, or into a success `Intent` carrying the balance.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.norratro.R;
import com.norratro.shop.CoinBalanceData;
import com.norratro.shop.ItemPaymentIdData;
import com.norratro.shop.JsonResult;
import com.norratro.shop.ResultCode;
import com.norratro.shop.StoreApi;

import org.json.JSONException;

final class PurchaseTask extends AsyncTask {

    final WebPurchaseActivity activity;

    /**
     * Holds the payment token from the first call, not the user's access token, which comes from
     * `PurchaseActivityBase`.
     */
    String accessToken;
    String coinBalance;

    PurchaseTask(final WebPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        activity.findViewById(R.id.ggee_progressbar_area)
                .setVisibility(View.VISIBLE);
        activity.webView.setVisibility(View.GONE);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        JsonResult rc = null;
        WebPurchaseActivity.resetTracking();
        rc = StoreApi.runItemGetPaymentId(
                activity.getApplicationContext(),
                PurchaseActivityBase.getAccessToken(),
                activity.itemCode);
        // `rc` is overwritten by each call that is made, so the returned status is that of the
        // first failing step, or of the balance call when all steps succeed.
        if (ResultCode.RESULT_OK == rc.getStatus()) {
            accessToken = ((ItemPaymentIdData) rc.getData()).getPaymentToken();
            WebPurchaseActivity.updateTrackingAppId(accessToken);
            rc = StoreApi.runItemPurchaseComplete(
                    activity.getApplicationContext(),
                    PurchaseActivityBase.getAccessToken(),
                    activity.itemCode,
                    accessToken);
            if (ResultCode.RESULT_OK == rc.getStatus()) {
                rc = StoreApi.runUserGetCoinBalance(
                        activity.getApplicationContext(),
                        PurchaseActivityBase.getAccessToken());
                if (ResultCode.RESULT_OK == rc.getStatus()) {
                    coinBalance = ((CoinBalanceData) rc.getData()).getCoinBalance();
                }
            }
        }
        return rc;
    }

    @Override
    protected final void onPostExecute(final Object jsonResult) {
        JsonResult rc = (JsonResult) jsonResult;

        switch (rc.getStatus()) {
        case RESULT_OK:
            Intent data = new Intent();
            data.putExtra("coinBalance", coinBalance); //$NON-NLS-1$
            activity.finishWithPurchase(data, accessToken);
            break;
        case HTTP_CLIENT_ERROR:
        case HTTP_SERVER_ERROR:
        case HTTP_OTHER_RESPONSE_CODE:
            int result = rc.getHttpCode();
            ErrorReporter.report(ErrorReporter.fromHttpCode(result));

            activity.finishWithResult(203);
            break;
        case JSON_RESULT_ERROR:
            // If the error code cannot be read from the JSON, it is reported as an other-API error
            // and the activity finishes with 205 instead of 204.
            try {
                ErrorReporter.report(ErrorReporter.fromJsonError(
                        rc.getData().getErrorCode()));
            } catch (JSONException e) {
                ErrorReporter.report(ErrorReporter.toErrorCode(
                        PurchaseFailure.GGEE_WEB_API_OTHER_ERROR));
                activity.finishWithResult(205);
                break;
            }
            activity.finishWithResult(204);
            break;
        case PARAMETER_ERROR:
        case ACCESS_TOKEN_ERROR:
        case JSON_ERROR_OTHERS:
            ErrorReporter.report(ErrorReporter.toErrorCode(
                    PurchaseFailure.GGEE_WEB_API_OTHER_ERROR));
            activity.finishWithResult(205);
            break;
        case NETWORK_NOT_CONNECTED:
            ErrorReporter.report(ErrorReporter.toErrorCode(
                    PurchaseFailure.NETWORK_CONNECTION));
            activity.finishWithResult(202);
            break;
        default:
            ErrorReporter.report(ErrorReporter.toErrorCode(
                    PurchaseFailure.UNKNOWN_ERROR));
            activity.finishWithResult(205);
        }
    }
}
