/*
 * Builds the item list screen from a JSON string supplied by the caller instead of fetching the
 * list, and fetches only the coin balance from the server. doInBackground parses the string into
 * activity.items. When parsing fails or yields no items, it sets isParseFailed and returns null.
 * onPostExecute checks that flag first; otherwise it dispatches on the balance call's status,
 * storing the balance and calling setUpViews on success.
 */
package com.norratro.purchase;

import android.os.AsyncTask;

import com.norratro.shop.CoinBalanceData;
import com.norratro.shop.JsonItemList;
import com.norratro.shop.JsonPayload;
import com.norratro.shop.JsonResult;
import com.norratro.shop.ResultCode;
import com.norratro.shop.StoreApi;
import com.norratro.utils.common.Logger;

import org.json.JSONException;

// TODO JAVADOC
//CHECKSTYLE:JAVADOC-OFF
final class GetItemListLocalTask extends AsyncTask {

    // 呼び出し元ItemListActivity画面の参照
    final ItemListActivity activity;

    // JSONデータ
    JsonPayload itemListJson;

    // JSONのparseに失敗したかどうかのフラグ true:失敗 / false:成功
    boolean isParseFailed =
        false;

    // コンストラクタ
    GetItemListLocalTask(final ItemListActivity activity) {
        this.activity = activity;
    }

    /**
     * ローカルのJSONからアイテム一覧を読み込む.
     *
     * @param args
     *            アイテム一覧のJSON文字列
     * @return JsonResult
     *            コイン残高取得APIの結果 (解析に失敗した場合はnull)
     */
    private JsonResult loadLocalItemList(final String... args) {
        // Only the first argument is read. An empty argument array throws
        // ArrayIndexOutOfBoundsException here, outside the JSON catch.
        String localItemlistJson = args[0];

        try {
            this.itemListJson = new JsonItemList(localItemlistJson);
            this.itemListJson.parse();

            // Items are written to the activity from the background thread before the balance
            // call, so they stay set even when the balance fetch later fails.
            this.activity.items = ((JsonItemList) this.itemListJson).getItems();

            // An empty list counts as a parse failure. No balance call is made, and onPostExecute
            // reports an argument JSON error.
            if (this.activity.items == null || this.activity.items.isEmpty()) {
                this.isParseFailed = true;
                return null;
            }
        }
        catch (JSONException e) {
            this.isParseFailed = true;
            return null;
        }

        // ローカルで読み込んだデータ: 所有コイン数はコイン残高APIで取得する
        return StoreApi.runUserGetCoinBalance(this.activity.getApplicationContext(),
            PurchaseActivityBase.getAccessToken());
    }

    @Override
    protected Object doInBackground(final Object[] args) {
        // The cast needs the argument array to be a String[] at run time, so the caller must pass
        // a String[] as the varargs array itself.
        return loadLocalItemList((String[]) args);
    }

    @Override
    protected void onPostExecute(final Object result) {

        JsonResult jsonResult = (JsonResult) result;

        // 呼び出し元が終了してないかのチェック
        if (this.activity.isFinishing()) {
            Logger.log("GetItemListLocalTask:isFinishing()==true");
            return;
        }

        // This check must come before any use of jsonResult, which is null whenever parsing
        // failed.
        if (this.isParseFailed) { // レスポンス解析失敗
            ErrorReporter.report(ErrorReporter.toErrorCode(ErrorKind.ARGUMENT_JSON_ERROR));
            this.activity.showDialog(1205);
            return;
        }

        Logger.log("GetItemListLocalTask: result="
                + jsonResult.getStatus()
        );

        switch (jsonResult.getStatus()) {
        case JSON_RESULT_ERROR:
            // apiがエラーを返した場合
            try {
                // The error message is read from the locally parsed item list, not from the
                // balance response that carried the error status.
                ErrorReporter.report(ErrorReporter.fromJsonError(this.itemListJson.getErrorMessage()));
            }
            catch (JSONException e) {
                ErrorReporter.report(ErrorReporter.toErrorCode(ResultCode.JSON_ERROR_OTHERS));
            }

            // エラーダイアログを表示
            this.activity.showDialog(1205);
            break;

        case RESULT_OK: // 残高情報API返却値

            this.activity.balance =
                ((CoinBalanceData) jsonResult.getData()).getBalance();
            // A balance that is null or empty is treated like a malformed response, so the views
            // are never built without a balance.
            if (this.activity.balance == null || this.activity.balance.length() == 0) {
                Logger.log("GetItemListLocalTask:"
                    + "The coin balance of JSON elements is empty.");
                ErrorReporter.report(ErrorReporter.toErrorCode(ResultCode.JSON_ERROR_OTHERS));
                this.activity.showDialog(1205);
                break;
            }

            // 画面表示
            this.activity.setUpViews();
            break;

        // HTTP failures of the balance call are reported by their HTTP code, followed by dialog
        // 1000.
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
