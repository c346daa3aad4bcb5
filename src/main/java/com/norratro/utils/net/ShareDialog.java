package com.norratro.utils.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.norratro.R;
import com.norratro.utils.support.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a chooser dialog listing every activity that accepts a plain-text SEND intent, then
 * shares the market URL of appId and title through the entry the user picks.
 */
public final class ShareDialog {
    Context context;
    ArrayList resolveInfos;
    String title;
    String appId;

    public ShareDialog(Context c, String appId, String t) {
        this.context = c;
        this.resolveInfos = null;
        this.appId = appId;
        this.title = t;
    }

    public final void showShareDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            DialogUtils.blockSearchKey(builder);
            builder.setTitle(R.string.ggee_share_title);
            DialogInterface.OnClickListener listener = new ShareClickListener(this);
            PackageManager pm = this.context.getPackageManager();
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            // MATCH_DEFAULT_ONLY keeps only activities that accept the default category.
            List targets = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // The listener and the adapter both index this list by dialog position, so it must
            // hold the same order as the query result.
            this.resolveInfos = new ArrayList();
            for (int i = 0; i < targets.size(); i++) {
                this.resolveInfos.add(targets.get(i));
            }
            builder.setAdapter(new ShareTargetAdapter(this, this.context, this.resolveInfos), listener);
            builder.show();
        } catch (Exception e) {
        }
    }
}
