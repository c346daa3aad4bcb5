/*
 * Handles a tap on a share-dialog entry. It builds a message from string resources, the dialog's
 * title and the market URL for appId, then sends the message as a plain-text SEND intent to the
 * tapped entry's package through a chooser.
 */
package com.norratro.utils.net;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.norratro.R;
import com.norratro.config.ServiceSettings;

final class ShareClickListener implements DialogInterface.OnClickListener {
    final ShareDialog shareDialog;

    ShareClickListener(ShareDialog dialog) {
        this.shareDialog = dialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        try {
            String shareUrl = ServiceSettings.getInstance().getExternalMarketUrl(this.shareDialog.context, this.shareDialog.appId);
            // The replacements run in the order written, so the result reads "<title><msg>
            // #<service name> <url> [<search>]". Any placeholder that appears inside an earlier
            // inserted value is replaced again by a later call.
            String shareMessage = "$title$$msg$ $tag$ $url$ $search$".replace("$search$", "[" + this.shareDialog.context.getString(R.string.ggee_share_search) + "]").replace("$tag$", "#" + this.shareDialog.context.getString(R.string.ggee_service_name)).replace("$msg$", this.shareDialog.context.getString(R.string.ggee_share_msg)).replace("$title$", this.shareDialog.title).replace("$url$", shareUrl);
            Context context = this.shareDialog.context;
            // i is the tapped row, which matches the index in resolveInfos because ShareDialog's
            // adapter is built from that same list.
            ResolveInfo resolveInfo = (ResolveInfo) this.shareDialog.resolveInfos.get(i);
            String msg = shareMessage;
            // Packages that start with either of these two prefixes receive only the bare URL, not
            // the full message.
            if (resolveInfo.activityInfo.packageName.startsWith("com.facebook") || resolveInfo.activityInfo.packageName.startsWith("jp.gree.")) {
                msg = shareUrl;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            // Setting the package limits the chooser to that one package's activities.
            intent.setPackage(resolveInfo.activityInfo.packageName);
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", msg);
            intent.putExtra("android.intent.extra.SUBJECT", context.getString(R.string.ggee_share_subject));
            // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any exception in this handler is swallowed, so a failed share shows nothing.
            this.shareDialog.context.startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
        }
    }
}
