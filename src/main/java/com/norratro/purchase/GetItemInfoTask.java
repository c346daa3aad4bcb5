/*
 * Loads an item and the user's coin balance for ItemInfoActivity in the background, then shows
 * them or an error on the UI thread. doInBackground calls the item-info WebAPI. Only if that
 * succeeds does it store the item on the activity and call the coin-balance WebAPI, and the
 * JsonResult of the last call made goes to onPostExecute. onPostExecute stores the coin balance
 * and checks both values before calling showItemInfo, so the activity's itemCode must be set
 * before the task runs.
 */
package com.norratro.purchase;

import android.os.AsyncTask;

import com.norratro.shop.CoinBalanceData;
import com.norratro.shop.ItemInfoData;
import com.norratro.shop.JsonResult;
import com.norratro.shop.ResultCode;
import com.norratro.shop.StoreApi;
import com.norratro.utils.common.Logger;

import org.json.JSONException;

/**
 * 商品情報取得(非同期処理)。
 */
final class GetItemInfoTask extends AsyncTask
{
    //----- インスタンス変数 -----

    /** {@link ItemInfoActivity}と参照関係をもつ。 */
    final ItemInfoActivity activity;

    //----- インスタンス・コンストラクタ -----

    /**
     * インスタンスを初期化する。
     *
     * @param shopActivity このインスタンスと参照関係をもつActivity。
     */
    GetItemInfoTask(final ItemInfoActivity shopActivity)
    {
        activity = shopActivity;
    }

    //----- インスタンス・メソッド -----

    @Override
    protected Object doInBackground(@SuppressWarnings("unused") final Object[] params)
    {
        //WebApiを呼び出して商品情報を取得する。
        JsonResult result = StoreApi.runItemGetInfo(
                activity.getApplicationContext(), PurchaseActivityBase.getAccessToken(), activity.itemCode);

        //WebApiの呼び出しに成功した場合は、保有コイン情報を取得する。
        if (ResultCode.RESULT_OK == result.getStatus())
        {
            //商品情報をインスタンス変数に格納する。
            activity.item = ((ItemInfoData) result.getData()).getItemInfo();

            //保有コイン情報を取得する。
            result = StoreApi.runUserGetCoinBalance(
                    activity.getApplicationContext(), PurchaseActivityBase.getAccessToken());
        }

        //WebApi結果をonPostExecuteへ渡す。
        return result;
    }

    /**
     * The status seen here is that of the coin-balance call if the item call succeeded, otherwise
     * that of the failed item call. For example, item OK but balance HTTP 500 lands in the HTTP
     * branch, with the item already set on the activity.
     */
    @Override
    protected void onPostExecute(final Object resultObj)
    {
        //Activity終了済みの場合はWebApiから取得した情報を破棄し、処理を終了する。
        if (activity.isFinishing())
        {
            Logger.log("GetPurchaseOptionsTask:isFinishing()==true");
            return;
        }

        final JsonResult result = (JsonResult) resultObj;
        Logger.log("GetItemInfoTask: result=" + result);

        switch (result.getStatus())
        {
            case RESULT_OK:
                // The cast to CoinBalanceData holds because RESULT_OK here can only come from the
                // second, coin-balance call.
                activity.coinBalance = ((CoinBalanceData) result.getData()).getCoinBalance();

                //データが空でないか確認する。
                if ((activity.item == null)
                        || (activity.coinBalance == null)
                        || (activity.coinBalance.length() == 0))
                {
                    // An empty coin balance string counts as missing data, the same as a null item
                    // or a null balance.
                    Logger.log("GetItemInfoTask: Some JSON elements are empty. ");

                    //エラーレポート送信
                    ErrorReporter.report(ErrorReporter.toErrorCode(ResultCode.JSON_ERROR_OTHERS));

                    //エラーメッセージダイアログを表示する。
                    activity.showDialog(1205);
                    break;
                }

                //アイテム情報を表示する。
                activity.showItemInfo();
                break;
            // All three HTTP statuses share one path: the report is chosen from the raw HTTP code
            // and dialog 1000 is shown.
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
                    // If the error message cannot be read from the JSON, a generic JSON error is
                    // reported instead; dialog 1205 is shown either way.
                    ErrorReporter.report(ErrorReporter.toErrorCode(
                            ResultCode.JSON_ERROR_OTHERS));
                }

                //エラーメッセージダイアログを表示する。
                activity.showDialog(1205);
                break;
            // Any other status is passed to the activity's showErrorDialog to choose the message.
            default:
                activity.showErrorDialog(result.getStatus());
        }
    }
}
