/*
 * Opens a mail app addressed to the support address from ServerUrls, with the app ID as subject.
 * The body ends in a block carrying the static tracking payment ID and the code from
 * ErrorReporter.getErrorCode.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norratro.R;
import com.norratro.config.ServerUrls;

//CHECKSTYLE:JAVADOC-OFF
/**
 * サポートメールクリックリスナー.
 *
 */
final class SupportMailClickListener implements View.OnClickListener {

    final PurchaseActivityBase activity;

    SupportMailClickListener(final PurchaseActivityBase activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View view) {
        // 本文の末尾に付加するテキスト
        String mailTextToAppend =
            "\n\n\n" + this.activity.getString(R.string.ggee_support_mail_do_not_delete_this_section)
                + "\n";
        // The payment ID is read from the static trackingAppId at click time.
        mailTextToAppend +=
            this.activity.getString(R.string.ggee_support_mail_payment_id,
                PurchaseActivityBase.trackingAppId) + "\n";
        // The error code is written in lowercase hexadecimal: 255 becomes "ff", and a negative
        // code such as -1 becomes "ffffffff".
        mailTextToAppend +=
            this.activity.getString(R.string.ggee_support_mail_error_code, Integer
                .toHexString(ErrorReporter.getErrorCode()));

        Uri uri =
            Uri.parse("mailto:" + ServerUrls.getInstance().getSupportEmailAddress());
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail addresses.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, PurchaseActivityBase.getAppId());
        emailIntent.putExtra(Intent.EXTRA_TEXT, mailTextToAppend);
        // NEW_TASK lets the mail app start in its own task.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            this.activity.startActivity(emailIntent);
        }
        catch (Exception e) {
            // メーラーを起動できない場合は何もしない
        }
    }
};
//CHECKSTYLE:JAVADOC-ON
