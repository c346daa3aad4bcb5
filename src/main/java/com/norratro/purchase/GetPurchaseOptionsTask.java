/*
 * Loads the purchase options for ChargeCoinActivity and, for each option, its coin list, then
 * builds the activity's views or shows an error. doInBackground fills activity.purchaseOptions and
 * then activity.chargeGroups in order. It calls the coin-list WebAPI once per option with that
 * option's coin ID and the activity's itemCode. onPostExecute checks that both lists are non-empty
 * before calling initViews. When every call succeeds, chargeGroups entries line up by index with
 * purchaseOptions.
 */
package com.norratro.purchase;

import android.os.AsyncTask;

import com.norratro.shop.CoinListData;
import com.norratro.shop.JsonResult;
import com.norratro.shop.PurchaseOption;
import com.norratro.shop.PurchaseOptionsData;
import com.norratro.shop.ResultCode;
import com.norratro.shop.StoreApi;
import com.norratro.utils.common.Logger;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 購入オプション取得・各購入オプション毎の金額刻み情報取得(非同期処理)。
 */
final class GetPurchaseOptionsTask extends AsyncTask
{
    //----- インスタンス変数 -----

    /** {@link ChargeCoinActivity}と参照関係をもつ。 */
    final ChargeCoinActivity activity;

    //----- インスタンス・コンストラクタ -----

    /**
     * インスタンスを初期化する。
     *
     * @param shopActivity このインスタンスと参照関係をもつActivity。
     */
    GetPurchaseOptionsTask(final ChargeCoinActivity shopActivity)
    {
        activity = shopActivity;
    }

    //----- インスタンス・メソッド -----

    @Override
    protected Object doInBackground(@SuppressWarnings("unused") final Object[] params)
    {
        //WebApiを呼び出して購入オプション情報を取得する。
        JsonResult result = StoreApi.runPurchaseGetOptions(
                activity.getApplicationContext(), PurchaseActivityBase.getAccessToken());

        //WebApiの呼び出しに成功した場合は、各購入オプション毎の金額刻み情報を取得する。
        if (ResultCode.RESULT_OK == result.getStatus())
        {
            //購入オプション一覧を格納する。
            activity.purchaseOptions = ((PurchaseOptionsData) result.getData()).getPurchaseOptions();

            //各購入オプション毎の金額刻み情報を格納する配列を作成する。
            activity.chargeGroups = new ArrayList<CoinListGroup>();

            //各購入オプション毎の精算刻み情報を取得する。
            for (final PurchaseOption opt : activity.purchaseOptions)
            {
                //WebApiを呼び出して精算刻み情報を取得する。
                result = StoreApi.runCoinGetList(
                        activity.getApplicationContext(), PurchaseActivityBase.getAccessToken(),
                        activity.itemCode, opt.getCoinId());
                // The loop stops at the first failed coin-list call, and that failed result is
                // returned. For example, with three options where the second fails, chargeGroups
                // holds one entry and onPostExecute sees the second call's error status.
                if (ResultCode.RESULT_OK == result.getStatus())
                {
                    //精算刻み情報を各金額刻み情報を格納する配列に追加する。
                    activity.chargeGroups.add(((CoinListData) result.getData()).getCoinList());
                }
                else
                {
                    break;
                }
            }
        }

        //WebApi呼び出し結果をonPostExecuteに渡す。
        return result;
    }

    /**
     * Runs on the UI thread with whichever JsonResult doInBackground returned last.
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

        Logger.log("GetPurchaseOptionsTask: result=" + result);

        switch (result.getStatus())
        {
            // When there are no options the loop never runs, so the returned result is the options
            // call's RESULT_OK, and this empty check turns it into dialog 1205.
            case RESULT_OK:
                //データが空でないか確認する。
                if ((activity.purchaseOptions == null)
                        || (activity.purchaseOptions.isEmpty())
                        || (activity.chargeGroups == null)
                        || (activity.chargeGroups.isEmpty()))
                {
                    Logger.log("GetPurchaseOptionsTask:Some element of JSON are empty.");

                    //エラーレポート送信
                    ErrorReporter.report(ErrorReporter.toErrorCode(ResultCode.JSON_ERROR_OTHERS));

                    //エラーメッセージダイアログを表示する。
                    activity.showDialog(1205);
                    break;
                }
                //画面の各Viewを初期化する。
                activity.initViews();
                break;
            // HTTP failures from either WebAPI land here, since the loop returns the coin-list
            // result as it is.
            case HTTP_CLIENT_ERROR:
            case HTTP_SERVER_ERROR:
            case HTTP_OTHER_RESPONSE_CODE:
                //エラーレポート送信
                ErrorReporter.report(ErrorReporter.fromHttpCode(result.getHttpCode()));

                //HTTP通信エラーメッセージダイアログを表示する。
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
                    // Falls back to a generic JSON error report when the error message itself
                    // cannot be parsed.
                    ErrorReporter.report(ErrorReporter.toErrorCode(
                            ResultCode.JSON_ERROR_OTHERS));
                }

                //エラーメッセージダイアログを表示する。
                activity.showDialog(1205);
                break;
            // Other statuses are left to the activity's showErrorDialog.
            default:
                activity.showErrorDialog(result.getStatus());
        }
    }
}
