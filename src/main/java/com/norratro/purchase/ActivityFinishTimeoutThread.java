/*
 * Ends an InAppBillingActivity after a timeout. When run, it logs, unbinds the activity from the
 * billing service, sends an unknown-error report, and finishes the activity with the timeout
 * result code 112.
 */
package com.norratro.purchase;

import com.norratro.utils.common.Logger;

/**
 * Activityのfinish処理用Thread。
 */
final class ActivityFinishTimeoutThread extends Thread
{
    //----- インスタンス変数 -----

    /** {@link InAppBillingActivity}と参照関係をもつ。 */
    final InAppBillingActivity activity;

    //----- インスタンス・コンストラクタ -----

    /**
     * インスタンスを初期化する。
     *
     * @param purchaseActivity このインスタンスと参照関係をもつActivity。
     */
    ActivityFinishTimeoutThread(final InAppBillingActivity purchaseActivity)
    {
        activity = purchaseActivity;
    }

    //----- インスタンス・メソッド -----

    @Override
    public void run()
    {
        // The steps run in a fixed order: unbind, then report, then finish. Each acts on the
        // activity passed at construction.
        Logger.log("ActivityFinishTask: Time out. ");

        //InAppBillingServiceとの接続を解除する。
        activity.unbindFromService();

        //エラーレポート送信
        ErrorReporter.report(ErrorReporter.unknownError());

        //タイムアウトのエラーコードを設定してActivityを終了する。
        activity.finishWithResult(112);
    }
}
