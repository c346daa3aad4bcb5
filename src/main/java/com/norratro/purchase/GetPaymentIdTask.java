/*
 * Fetches a payment ID for the activity's itemCode in the background and, on success, starts
 * binding to the billing service. doInBackground resets tracking and calls the WebAPI. On
 * RESULT_OK it stores the ID in activity.paymentId and passes it to the tracking update.
 * onPostExecute then reports errors and either shows a dialog or finishes the activity with a
 * result code.
 */
package com.norratro.purchase;

import android.os.AsyncTask;

import com.norratro.shop.ItemPaymentIdData;
import com.norratro.shop.JsonResult;
import com.norratro.shop.ResultCode;
import com.norratro.shop.StoreApi;
import com.norratro.utils.common.Logger;

import org.json.JSONException;

/**
 * 購入ID取得(非同期処理)。
 */
final class GetPaymentIdTask extends AsyncTask
{
    //----- インスタンス変数 -----

    /** {@link InAppBillingActivity}と参照関係をもつ。 */
    final InAppBillingActivity activity;

    //----- インスタンス・コンストラクタ -----

    /**
     * インスタンスを初期化する。
     *
     * @param inAppBillingActivity このインスタンスと参照関係をもつActivity。
     */
    GetPaymentIdTask(final InAppBillingActivity inAppBillingActivity)
    {
        activity = inAppBillingActivity;
    }

    //----- インスタンス・メソッド -----

    @Override
    protected Object doInBackground(@SuppressWarnings("unused") final Object[] params)
    {
        // Tracking is reset first on every run; it is updated again only when a payment ID is
        // obtained.
        InAppBillingActivity.resetTracking();

        JsonResult result = StoreApi.runItemGetPaymentId(
                activity.getApplicationContext(), PurchaseActivityBase.getAccessToken(), activity.itemCode);

        //WebApiの呼び出しに成功した場合は、購入IDを保存する。
        if (ResultCode.RESULT_OK == result.getStatus())
        {
            activity.paymentId = ((ItemPaymentIdData) result.getData()).getPaymentId();

            InAppBillingActivity.updateTrackingAppId(activity.paymentId);
        }

        //WebApi呼び出し結果をonPostExecuteに渡す。
        return result;
    }

    @Override
    protected void onPostExecute(final Object resultObj)
    {
        //Activity終了済みの場合はWebApiから取得した情報を破棄し、処理を終了する。
        if (activity.isFinishing())
        {
            Logger.log("InAppBillingActivity:isFinishing()==true");
            return;
        }

        final JsonResult result = (JsonResult) resultObj;

        Logger.log("GetPaymentIdTask: result.getResultCode()=" + result.getStatus());

        switch (result.getStatus())
        {
            case HTTP_CLIENT_ERROR:
            case HTTP_SERVER_ERROR:
            case HTTP_OTHER_RESPONSE_CODE:
                //エラーレポート送信
                ErrorReporter.report(ErrorReporter.fromHttpCode(result.getHttpCode()));

                //HTTP通信エラーダイアログを表示する。
                activity.showDialog(1000);
                break;
            case JSON_RESULT_ERROR:
                //エラーコードからエラーレポート種類を選択して送信
                try
                {
                    ErrorReporter.report(ErrorReporter.fromJsonError(
                            result.getData().getErrorMessage()));
                }
                catch (final JSONException jsonEx)
                {
                    // A JSON error whose message cannot be read is reported with the same code as
                    // the default branch.
                    ErrorReporter.report(ErrorReporter.fromCode(16385));
                }

                //エラーメッセージダイアログを表示する。
                activity.showDialog(1205);
                break;
            case RESULT_OK:
                // Only a successful payment-ID fetch moves on to the billing service, so paymentId
                // is already set when binding starts.
                InAppBillingActivity.bindToService(activity);
                break;
            // Unlike the other tasks, an unlisted status does not show a dialog; it ends the
            // activity with result 110.
            default:
                //エラーレポート送信
                ErrorReporter.report(ErrorReporter.fromCode(16385));

                //エラーコード「未知のAPIエラー」を設定してActivityを終了する。
                activity.finishWithResult(110);
                break;
        }
    }
}
