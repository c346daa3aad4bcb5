/*
 * Fetches the item list and coin balance in one server call in the background, then on the UI
 * thread stores both in ItemListActivity and builds its views. Any error status, or a success
 * whose items or balance are empty, is reported through ErrorReporter and ends in a dialog instead
 * of the list.
 */
package com.norratro.purchase;

import android.os.AsyncTask;

import com.norratro.shop.ItemListData;
import com.norratro.shop.JsonResult;
import com.norratro.shop.ResultCode;
import com.norratro.shop.StoreApi;
import com.norratro.utils.common.Logger;

import org.json.JSONException;

// TODO JAVADOC
//CHECKSTYLE:JAVADOC-OFF
final class GetItemListTask extends AsyncTask {

    // 呼び出し元ItemListActivity画面の参照
    final ItemListActivity activity;

    // コンストラクタ
    GetItemListTask(final ItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(final Object[] args) {
        // APIを呼び出す
        return StoreApi.runItemGetList(this.activity.getApplicationContext(), PurchaseActivityBase.getAccessToken());
    }

    @Override
    protected void onPostExecute(final Object result) {

        JsonResult jsonResult = (JsonResult) result;

        // 呼び出し元が終了してないかのチェック
        if (this.activity.isFinishing()) {
            Logger.log("GetItemListTask:isFinishing()==true");
            return;
        }
        else {
            Logger.log("GetItemListTask: result="
                + jsonResult.getStatus()
            );
        }

        // The data is cast before the status is checked. For a JSON error it is read again for its
        // message; its items and balance are used only on OK.
        ItemListData data = (ItemListData) jsonResult.getData();

        switch (jsonResult.getStatus()) {
        case JSON_RESULT_ERROR:
            // apiがエラーを返した場合は、エラーを表示する
            try {
                ErrorReporter.report(ErrorReporter.fromJsonError(((ItemListData) jsonResult.getData())
                    .getErrorMessage()));
            }
            catch (JSONException e) {
                ErrorReporter.report(ErrorReporter.toErrorCode(ResultCode.JSON_ERROR_OTHERS));
            }

            // エラーダイアログを表示
            this.activity.showDialog(1205);
            break;

        case RESULT_OK:
            // 通信に成功

            // 取得したアイテムが無い場合、エラーメッセージを表示
            this.activity.items = data.getItems();
            // Items and balance are written to the activity before validation, so they stay set
            // even when the error dialog is shown.
            this.activity.balance = data.getBalance();
            // Both parts are required: an empty item list or a missing balance string leads to
            // dialog 1205 instead of setUpViews.
            if (this.activity.items == null || this.activity.items.isEmpty()
                    || this.activity.balance == null || this.activity.balance.length() == 0) {
                Logger.log("GetItemListTask: Some JSON elements are empty. ");

                ErrorReporter.report(ErrorReporter.toErrorCode(ResultCode.JSON_ERROR_OTHERS));

                // エラーダイアログを表示
                this.activity.showDialog(1205);
                break;
            }

            // 画面表示
            this.activity.setUpViews();
            break;

        // HTTP failures are reported by their HTTP code, followed by dialog 1000.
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

}
//CHECKSTYLE:JAVADOC-ON
