/*
 * Shows each ResolveInfo in the share dialog's list as one row with the target's label and icon.
 * It inflates the ggee_dialog_title_icon layout only when no recycled row is passed in.
 */
package com.norratro.utils.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratro.R;

import java.util.ArrayList;

final class ShareTargetAdapter extends ArrayAdapter {
    private ArrayList items;
    final ShareDialog shareDialog;
    /**
     * Field initializers run after super() returns, so getContext() already holds the
     * constructor's context here.
     */
    PackageManager packageManager = getContext().getPackageManager();

    public ShareTargetAdapter(ShareDialog dialog, Context context, ArrayList items) {
        super(context, R.layout.ggee_dialog_title_icon, items);
        this.shareDialog = dialog;
        this.items = items;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService("layout_inflater");
            v = vi.inflate(R.layout.ggee_dialog_title_icon, (ViewGroup) null);
        }
        try {
            TextView title = (TextView) v.findViewById(R.id.ggee_finish_dialog_title);
            ImageView icon = (ImageView) v.findViewById(R.id.ggee_finish_dialog_icon);
            // items is the same list that ShareDialog stores in resolveInfos, so row positions
            // match the indexes ShareClickListener reads.
            ResolveInfo ri = (ResolveInfo) this.items.get(position);
            title.setText(ri.loadLabel(this.packageManager));
            icon.setBackgroundDrawable(ri.activityInfo.loadIcon(this.packageManager));
        } catch (Exception e) {
        }
        return v;
    }
}
