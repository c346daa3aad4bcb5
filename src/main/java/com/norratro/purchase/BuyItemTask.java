/*
 * Runs an item purchase for ItemInfoActivity in the background. onPreExecute shows the in-process
 * display. doInBackground first checks the item's purchase limit against the payment history, then
 * starts a coin purchase. When the server answers with next step 1, it also fetches a payment ID,
 * sends completion and refreshes the coin balance. onPostExecute reads the returned status
 * together with the exceededLimit and nextStep fields set during the background step, and picks a
 * success screen, a carrier charge flow or a dialog. Those fields are written only in
 * doInBackground and read only after it, so each instance serves one execution.
 */
package com.norratro.purchase;

import android.os.AsyncTask;

import com.norratro.shop.CoinBalanceData;
import com.norratro.shop.CoinPurchaseStartData;
import com.norratro.shop.ItemPaymentIdData;
import com.norratro.shop.JsonResult;
import com.norratro.shop.PaymentHistoryData;
import com.norratro.shop.PurchaseRecord;
import com.norratro.shop.ResultCode;
import com.norratro.shop.StoreApi;
import com.norratro.shop.XmlResult;
import com.norratro.utils.common.Logger;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;

//CHECKSTYLE:JAVADOC-OFF
final class BuyItemTask extends AsyncTask {
// アイテムを購入するタスク

    // 呼び出し元ItemInfoActivity画面の参照
    final ItemInfoActivity activity;

    // 購入処理の次のステップを示す
    int nextStep;

    // 購入上限を超えたかどうかのフラグ (false:上限超えず / true:上限超えた)
    boolean exceededLimit =
        false;

    // コンストラクタ
    BuyItemTask(final ItemInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * 購入上限チェック関数.
     *
     * @return STOREAPIのレスポンス情報
     */
    private XmlResult checkPurchaseLimit() {
        // Starts as OK so that an item with no options, or without the limit option, passes the
        // check without any network call.
        XmlResult result = new XmlResult();
        result.setStatus(ResultCode.RESULT_OK);

        // アイテムの購入上限回数以内かどうかチェック
        // Option string example: GGEE_QUANTITATIVE_RESTRICTIONS=5
        String options = this.activity.item.getOptions();
        Logger.log("option5purchaseLimit:" + options);
        String purchaseLimit =
            "";
        String purchaseLimitNum =
            "";
        int purchaseLimitNumInt;

        // The literal text "null" is treated like a missing value, so such options skip the limit
        // check.
        if (options == null || options.length() == 0 || options.equals("null")) {
            // null or empty string or "null"
            purchaseLimit =
                "";
        } else {
            // Options are comma separated. The loop stops at the first token with the limit prefix
            // and clears the variable for every other token, so afterwards it holds either the
            // matching token or an empty string. For example,
            // "A=1,GGEE_QUANTITATIVE_RESTRICTIONS=5,B=2" stops at the second token.
            StringTokenizer tokenizer = new StringTokenizer(options, ",");
            while (tokenizer.hasMoreTokens()) {
                purchaseLimit = tokenizer.nextToken();
                if (purchaseLimit.startsWith("GGEE_QUANTITATIVE_RESTRICTIONS=")) {
                    break;
                } else {
                    purchaseLimit =
                        "";
                    continue;
                }
            }
            if (purchaseLimit == null || purchaseLimit.length() == 0) {
                // GGEE_QUANTITATIVE_RESTRICTIONS was not found
                return result;  // RESULT_OK
            }

            // Purchase limit option was found.
            // 31 = "GGEE_QUANTITATIVE_RESTRICTIONS=".length()
            purchaseLimitNum = purchaseLimit
                .substring(31);
            // Parsing, the history call and the record counting all sit inside one catch-all. A
            // non-numeric limit such as "=abc", a failed cast or an exception from the API call
            // therefore all end with status OK and exceededLimit left false.
            try {
                purchaseLimitNumInt = Integer.parseInt(purchaseLimitNum);

                Logger.log("purchaseLimitNumInt:" + purchaseLimitNumInt);
                // 購入履歴を取得
                result = StoreApi.runItemGetItemPaymentHistory(
                    this.activity.getApplicationContext(),
                    PurchaseActivityBase.getAccessToken(),
                    this.activity.itemCode, null, true);
                // When the history call returns a non-OK status, no count is made and that status
                // goes back to doInBackground, which then ends the task with it.
                if (ResultCode.RESULT_OK == result.getStatus()) {
                    // 購入履歴の取得に成功した場合

                    // アイテムの購入回数を算出する
                    PaymentHistoryData data = (PaymentHistoryData) result.getXmlData();
                    // Counts quantities rather than records, and only for records flagged as
                    // purchased: two purchased records of quantity 2 and 3 give 5.
                    int purchasedNum = 0;
                    ArrayList records = data.getRecords();
                    // With a null record list no comparison is made, so the limit counts as not
                    // reached.
                    if (records != null) {
                        for (Object object : records) {
                            PurchaseRecord item =
                                (PurchaseRecord) object;
                            purchasedNum =
                                item.isPurchased() ? purchasedNum + item.getQuantity() : purchasedNum;
                        }

                        // 購入回数が上限を超えているかどうかをチェック
                        Logger.log("purchaseLimitNumInt: " + purchaseLimitNumInt
                                + " purchasedNum: " + purchasedNum);
                        // The test is inclusive, so with a limit of 5 and 5 already bought the
                        // next purchase is refused. A limit of 0 or below counts as reached even
                        // with no history.
                        if (purchasedNum >= purchaseLimitNumInt) {
                            this.exceededLimit =
                                true;
                            Logger.log("isExceededPurchaseLimit: true");
                        }
                    }

                }
                // 購入履歴の取得に失敗した場合は、購入回数が上限を超えたかどうかをチェックせずに
                // 強制的に上限を超えていないものとして購入処理を続行する
            } catch (Exception e) {
                // 上限値が数値でない場合などは、上限を超えていないものとして購入処理を続行する
                result.setStatus(ResultCode.RESULT_OK);
                return result;  // RESULT_OK
            }
        }

        return result;
    }

    @Override
    protected Object doInBackground(final Object[] args) {
        JsonResult result = new JsonResult();
        // The limit check runs before any purchase call, so a refused or failed check never starts
        // a coin purchase.
        XmlResult purchaseLimitResult = this.checkPurchaseLimit();
        // When the limit was reached, the copied status is still OK. onPostExecute therefore
        // enters its OK branch and detects the limit through exceededLimit rather than through the
        // status.
        if (
            this.exceededLimit || ResultCode.RESULT_OK != purchaseLimitResult.getStatus()) {
            // アイテム購入上限チェックの結果、エラーの場合はすぐにエラー状態をセットしてタスク終了
            result.setStatus(purchaseLimitResult.getStatus());
            return result;
        }

        // コイン購入開始 (GGEE_APIコール)
        result =
            StoreApi.runPurchaseCoinPurchaseStart(this.activity.getApplicationContext(),
                PurchaseActivityBase.getAccessToken(), this.activity.itemCode);

        // コイン購入開始に失敗した場合はすぐにタスク終了
        if (ResultCode.RESULT_OK != result.getStatus()) {
            return result;
        }

        // 次のアクションを取得
        this.nextStep = ((CoinPurchaseStartData) result.getData()).getNextStep();
        // Only step 1 completes the purchase here. For any other step the coin-purchase-start
        // result is returned unchanged, and onPostExecute acts on nextStep.
        if (1 == this.nextStep) {
            // 状態をリセットする
            ItemInfoActivity.resetTracking();

            // 決済IDを取得 (GGEE_APIコール)
            result =
                StoreApi.runItemGetPaymentId(this.activity.getApplicationContext(),
                    PurchaseActivityBase.getAccessToken(), this.activity.itemCode);
            // 決済ID取得に失敗した場合はすぐにタスク終了
            if (ResultCode.RESULT_OK != result.getStatus()) {
                return result;
            }

            // 決済順ID
            String paymentId = ((ItemPaymentIdData) result.getData()).getPaymentId();

            // 決済IDを保持/キャッシュする
            ItemInfoActivity.updateTrackingAppId(paymentId);

            // 購入完了OKを送信 (GGEE_APIコール)
            result =
                StoreApi.runItemPurchaseComplete(this.activity.getApplicationContext(),
                    PurchaseActivityBase.getAccessToken(), this.activity.itemCode, paymentId);
            // 購入完了OK送信に失敗した場合はすぐにタスク終了
            if (ResultCode.RESULT_OK != result.getStatus()) {
                // On this failure the task ends after updateTrackingAppId has been given the
                // payment ID but before setTrackingAppId is called.
                return result;
            }

            // 購入完了OKを送信したことを記録する
            ItemInfoActivity.setTrackingAppId(paymentId);

            // コイン残高を取得する
            result =
                StoreApi.runUserGetCoinBalance(this.activity.getApplicationContext(),
                    PurchaseActivityBase.getAccessToken());
            // The balance result becomes the task's result, so a failed balance fetch is reported
            // through the status switch even though completion was already sent. In that case the
            // activity's balance is set to an empty string.
            if (ResultCode.RESULT_OK == result.getStatus()) {
                this.activity.coinBalance = ((CoinBalanceData) result.getData()).getBalance();
            }
            else {
                this.activity.coinBalance = "";
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(final Object result) {

        // The cast holds because every path of doInBackground returns a JsonResult.
        JsonResult jsonResult = (JsonResult) result;

        // When the activity is already finishing, no dialog or screen is shown and the result is
        // dropped.
        if (this.activity.isFinishing()) {
            Logger.log("GetPurchaseOptionsTask:isFinishing()==true");
            return;
        }
        else {
            Logger.log("PurchaseTask: result="
                    + jsonResult
            );
        }

        switch (jsonResult.getStatus()) {
        case JSON_RESULT_ERROR:
            // apiがエラーを返した場合は、エラーを表示する
            try {
                // The server's error message is passed through fromJsonError. If it cannot be read
                // as JSON, a generic JSON error code is reported instead, and dialog 1205 is shown
                // either way.
                ErrorReporter.report(ErrorReporter.fromJsonError(jsonResult.getData().getErrorMessage()));
            }
            catch (JSONException e) {
                ErrorReporter.report(ErrorReporter.toErrorCode(ResultCode.JSON_ERROR_OTHERS));
            }
            this.activity.showDialog(1205);
            break;

        case RESULT_OK: // コイン購入開始API返却値

            // The limit case arrives here with status OK, so it must be tested before nextStep.
            // nextStep still holds its initial 0 because no coin purchase was started.
            if (this.exceededLimit) { // 購入上限回数に達した場合
                ErrorReporter.report(ErrorReporter.limitExceeded());
                this.activity.showDialog(1004);
                break;
            }

            // The values come from the coin-purchase-start response. Step 1 has already completed
            // the purchase in the background, so only the completion screen is left to show.
            switch (this.nextStep) {
            case 1:
                // 購入成功
                // 購入完了画面を表示する
                this.activity.showSuccess();
                break;

            case 2:
                // キャリア決済
                ItemInfoActivity.startChargeCoin(this.activity);
                break;

            case 3:
                // 未対応

                // エラー
                ErrorReporter.report(ErrorReporter.unknownKind());
                this.activity.showDialog(1205);
                break;

            default:
                // 未対応の次の遷移先が指定された場合は今のところ何もしない
                break;
            }
            break;

        // All three HTTP failure kinds share one report built from the HTTP code, followed by
        // dialog 1000.
        case HTTP_OTHER_RESPONSE_CODE:
        case HTTP_CLIENT_ERROR:
        case HTTP_SERVER_ERROR:
            // レスポンスコードが400番台以上の場合はエラーとする
            ErrorReporter.report(ErrorReporter.fromHttpCode(jsonResult.getHttpCode()));
            this.activity.showDialog(1000);
            break;

        default:
            // その他
            this.activity.showErrorDialog(jsonResult.getStatus());
            break;
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts, so the in-process display is up
        // during all network calls.
        ItemInfoActivity.showUnderProcess(this.activity);
    }

}

//CHECKSTYLE:JAVADOC-ON
