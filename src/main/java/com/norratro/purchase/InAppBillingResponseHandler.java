/*
 * Receives messages on the thread whose Looper the handler was created with, and turns
 * billing-service and WebAPI outcomes into the next purchase step or a finished activity. It
 * dispatches on msg.what: a successful support check calls requestPurchase, and a successful
 * purchase request launches the returned PendingIntent. A success message ends the activity with
 * the coin balance and paymentId. The error paths send an ErrorReporter report and call
 * finishWithResult with their own code, except a user cancel, which finishes with 0 and no report.
 * The billingResponse field only holds the most recently converted response code.
 */
package com.norratro.purchase;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norratro.purchase.google.PurchaseResult;
import com.norratro.purchase.google.ResponseCode;
import com.norratro.shop.ResultCode;
import com.norratro.utils.common.Logger;

/**
 * 課金API呼び出し結果取得用ハンドラ。
 */
final class InAppBillingResponseHandler extends Handler
{
    //----- インスタンス変数 -----

    /** {@link InAppBillingActivity}と参照関係をもつ。 */
    final InAppBillingActivity activity;

    /** 課金API呼び出しレスポンスコード */
    private ResponseCode billingResponse;

    //----- インスタンス・コンストラクタ -----

    /**
     * インスタンスを初期化する。
     *
     * @param purchaseActivity このインスタンスと参照関係をもつActivity。
     */
    InAppBillingResponseHandler(final InAppBillingActivity purchaseActivity)
    {
        activity = purchaseActivity;
    }

    //----- インスタンス・メソッド -----

    @Override
    public void handleMessage(final Message msg)
    {
        Logger.log("InAppBillingResponseHandler: message.what=" + msg.what);

        switch (msg.what)
        {
            //[IN] 課金API対応確認結果受信
            case 8193:
                Logger.log("MSG_CHECK_BILLING_SUPPOTED");

                //Bundleからレスポンスコードを取得する。
                billingResponse = InAppBillingActivity.getResponseCode(
                        msg.getData());
                Logger.log("isSupported=" + (ResponseCode.RESULT_OK == billingResponse));

                // Here the response comes from the Bundle through getResponseCode, unlike the
                // response-code message below, which reads msg.arg1. Unlisted codes, such as a
                // user cancel, are reported as -1 and end with 115.
                switch (billingResponse)
                {
                    case RESULT_OK:
                        Logger.log("responseCode=RESULT_OK");
                        // Support confirmed: only this branch moves the flow on, by sending the
                        // purchase request.
                        InAppBillingActivity.requestPurchase(activity);
                        break;
                    // Reports use the enum's ordinal as the code, so reordering the ResponseCode
                    // constants changes what is reported.
                    case RESULT_BILLING_UNAVAILABLE:
                        Logger.log("responseCode=RESULT_BILLING_UNAVAILABLE");
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromCode(
                                ResponseCode.RESULT_BILLING_UNAVAILABLE.ordinal()));

                        activity.finishWithResult(102);
                        break;
                    case RESULT_ERROR:
                        Logger.log("responseCode=RESULT_ERROR");
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromCode(
                                ResponseCode.RESULT_ERROR.ordinal()));

                        activity.finishWithResult(104);
                        break;
                    case RESULT_DEVELOPER_ERROR:
                        Logger.log("responseCode=RESULT_DEVELOPER_ERROR");
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromCode(
                                ResponseCode.RESULT_DEVELOPER_ERROR.ordinal()));

                        activity.finishWithResult(105);
                        break;
                    default:
                        Logger.log("responseCode=default");
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromCode(-1));

                        activity.finishWithResult(115);
                        break;
                }
                break;

            //[IN] 購入リクエスト結果受信
            case 8194:
                Logger.log("MSG_REQUEST_PURCHASE");

                //Bundleからレスポンスコードを取得する。
                final Bundle bundle = msg.getData();
                // The same Bundle is read again below for the PendingIntent, so it is kept in a
                // local.
                billingResponse = InAppBillingActivity.getResponseCode(bundle);

                switch (billingResponse)
                {
                    // The PendingIntent under the key PURCHASE_INTENT is handed to
                    // launchPendingIntent. RESULT_BILLING_UNAVAILABLE is not listed in this switch
                    // and so ends with 115.
                    case RESULT_OK:
                        Logger.log("responseCode=RESULT_OK");
                        //課金APIから購入オプション選択UIを取得する。
                        final PendingIntent purchaseIntent = (PendingIntent) bundle.getParcelable(
                                "PURCHASE_INTENT");

                        //課金APIから受け取ったPendingIntentを発行する。
                        InAppBillingActivity.launchPendingIntent(activity, purchaseIntent);
                        break;
                    case RESULT_ERROR:
                        Logger.log("responseCode=RESULT_ERROR");
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromCode(
                                ResponseCode.RESULT_ERROR.ordinal()));

                        //エラーコード「IABクライアントエラー」を設定してActivityを終了する。
                        activity.finishWithResult(104);
                        break;
                    case RESULT_DEVELOPER_ERROR:
                        Logger.log("responseCode=RESULT_DEVELOPER_ERROR");
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromCode(
                                ResponseCode.RESULT_DEVELOPER_ERROR.ordinal()));

                        //エラーコード「デベロッパーエラー」を設定してActivityを終了する。
                        activity.finishWithResult(105);
                        break;
                    default:
                        Logger.log("responseCode=default");
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromCode(-1));

                        activity.finishWithResult(115);
                        break;
                }
                break;

            //[IN] InAppBillingServiceへのリクエスト失敗
            case 8256:
                Logger.log("MSG_BILLING_REQUEST_ERROR");
                //エラーレポート送信
                ErrorReporter.report(ErrorReporter.fromCode(8256));

                // A failed service request and a remote exception both end with result 111, but
                // each is reported with its own message code.
                activity.finishWithResult(111);
                break;

            //[IN] Serviceからのレスポンスコード受信
            case 8200:
                Logger.log("MSG_RESPONSE_CODE_RECEIVED");
                //レスポンスコードを変換。
                billingResponse = ResponseCode.fromOrdinal(msg.arg1);

                Logger.log("responseCode=" + billingResponse);

                // This switch also covers user cancel and service or item unavailability; a
                // RESULT_OK here only logs and leaves the activity running.
                switch (billingResponse)
                {
                    case RESULT_OK:
                        Logger.log("responseCode=RESULT_OK");
                        break;
                    case RESULT_BILLING_UNAVAILABLE:
                        Logger.log("responseCode=RESULT_BILLING_UNAVAILABLE");
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromCode(
                                ResponseCode.RESULT_BILLING_UNAVAILABLE.ordinal()));

                        // Unavailable billing ends with 102 here and in the support-check branch,
                        // so the result code alone does not tell which message produced it.
                        activity.finishWithResult(102);
                        break;
                    case RESULT_ERROR:
                        Logger.log("responseCode=RESULT_ERROR");
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromCode(
                                ResponseCode.RESULT_ERROR.ordinal()));

                        activity.finishWithResult(104);
                        break;
                    case RESULT_DEVELOPER_ERROR:
                        Logger.log("responseCode=RESULT_DEVELOPER_ERROR");
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromCode(
                                ResponseCode.RESULT_DEVELOPER_ERROR.ordinal()));

                        activity.finishWithResult(105);
                        break;
                    case RESULT_USER_CANCELED:
                        Logger.log("responseCode=RESULT_USER_CANCELED");

                        // A cancel is a normal outcome: result 0 and no error report.
                        activity.finishWithResult(0);
                        break;
                    case RESULT_SERVICE_UNAVAILABLE:
                        Logger.log("responseCode=RESULT_SERVICE_UNAVAILABLE");
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromCode(
                                ResponseCode.RESULT_SERVICE_UNAVAILABLE.ordinal()));

                        // Service and item unavailability each get their own result, 101 and 103,
                        // and are reported by ordinal like the other codes.
                        activity.finishWithResult(101);
                        break;
                    case RESULT_ITEM_UNAVAILABLE:
                        Logger.log("responseCode=RESULT_ITEM_UNAVAILABLE");
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromCode(
                                ResponseCode.RESULT_ITEM_UNAVAILABLE.ordinal()));

                        activity.finishWithResult(103);
                        break;
                    default:
                        Logger.log("responseCode=default");
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromCode(-1));

                        activity.finishWithResult(115);
                        break;
                }
                break;

            //[IN] 購入成功通知受信
            case 8196:
                Logger.log("MSG_BILLING_SUCCEED");

                //Bundleから保有コイン数を取得する。
                final String coinBalance = msg.getData().getString("coinBalance");

                // The coin balance string from the message Bundle is passed back unchanged in the
                // result Intent under the same key, coinBalance. Bundle.getString gives null if
                // the key is absent.
                final Intent intent = new Intent();
                intent.putExtra("coinBalance", coinBalance);

                // stopScheduler is called only on this success path, before finishWithPurchase,
                // which also receives the paymentId stored by GetPaymentIdTask.
                activity.stopScheduler();
                activity.finishWithPurchase(intent, activity.paymentId);
                break;

            //[IN] 課金アイテム購入後検証エラー通知受信
            case 8208:
                // msg.arg1 carries a PurchaseResult ordinal, converted back with fromOrdinal to
                // choose the report.
                Logger.log("MSG_BILLING_VERIFY_ERROR");
                //エラーレポート送信
                ErrorReporter.report(ErrorReporter.fromPurchaseResult(PurchaseResult.fromOrdinal(msg.arg1)));

                //エラーコード「購入検証エラー」を設定してActivityを終了する。
                activity.finishWithResult(107);
                break;

            //[IN] 課金APIサービスから切断通知受信
            case 8320:
                // A service disconnect is reported under its own message code and ends with 113.
                Logger.log("MSG_SERVICE_DISCONNECTED");
                //エラーレポート送信
                ErrorReporter.report(ErrorReporter.fromCode(8320));

                activity.finishWithResult(113);
                break;

            //[IN] InAppBillingServiceからの例外（RemoteException）通知受信
            case 8224:
                Logger.log("MSG_REMOTE_EXCEPTION");
                //エラーレポート送信
                ErrorReporter.report(ErrorReporter.fromCode(8224));

                activity.finishWithResult(111);
                break;

            //----- WebAPI応答受信Message -----

            case 16385:
                Logger.log("MSG_GGEE_WEB_API_ERROR");

                // For WebAPI errors, msg.arg1 holds the ResultCode index, msg.arg2 the HTTP
                // status, and the Bundle key ggeeWebApiJsonError the JSON error message.
                final ResultCode webApiResult = ResultCode.fromIndex(msg.arg1);

                Logger.log("WebApiImplResultCode=" + webApiResult);

                switch (webApiResult)
                {
                    // Every HTTP-class status ends the activity with 108, unlike the tasks, which
                    // show dialog 1000 for the same statuses.
                    case HTTP_CLIENT_ERROR:
                    case HTTP_SERVER_ERROR:
                    case HTTP_OTHER_RESPONSE_CODE:
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromHttpCode(msg.arg2));

                        //HTTP通信エラーコードを設定してActivityを終了する。
                        activity.finishWithResult(108);
                        break;
                    case JSON_RESULT_ERROR:
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromJsonError(
                                msg.getData().getString("ggeeWebApiJsonError")));

                        //JSON解析処理用エラーコードを設定してActivityを終了する。
                        activity.finishWithResult(109);
                        break;
                    // Any other WebAPI status is reported under this message's code and ends with
                    // 110, the same code GetPaymentIdTask uses for unlisted statuses.
                    default:
                        //エラーレポート送信
                        ErrorReporter.report(ErrorReporter.fromCode(16385));

                        activity.finishWithResult(110);
                        break;
                }
                break;
			// Unknown message codes are dropped after the entry log line.
			default:
				break;
        }
    }
}
