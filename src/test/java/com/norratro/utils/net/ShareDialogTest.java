/*
 * Checks the share targets that ShareDialog lists and the text each one receives. Two ACTION_SEND
 * text/plain handlers are registered with the package manager, and the dialog lists them in that
 * order. Clicking a row starts an intent whose EXTRA_INTENT is the SEND intent aimed at that row's
 * package. Service 1 is selected first and 0 is set back at the end, because ServiceSettings is a
 * shared singleton.
 */
package com.norratro.utils.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;
import com.norratro.R;
import com.norratro.config.ServiceSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    /**
     * Builds only the fields the dialog reads: the package on both activityInfo and
     * applicationInfo, the class as package + ".Share", and a nonLocalizedLabel so the label needs
     * no resource lookup.
     */
    private static ResolveInfo target(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void listsTargetsAndSendsTheShare() {
        ServiceSettings.getInstance().setService(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, target("com.example.mail", "Mail"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, target("com.facebook.katana", "Facebook"));

        new ShareDialog(activity, "https://ap.playnet.example/", "Zombie Toss").showShareDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Each row's label sits in the view with id ggee_finish_dialog_title; row 0 is the first
        // handler registered.
        TextView label = dialog.getListView().getAdapter().getView(0, null, null).findViewById(R.id.ggee_finish_dialog_title);
        assertEquals("Mail", label.getText().toString());

        // The expected link is this app's store details page, not the URL passed to the
        // ShareDialog constructor.
        String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        shadowOf(dialog).clickOnItem(0);
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", sent.getPackage());
        // Other targets get the app name, fixed text, the link and a trailing " [Search]", along
        // with a fixed subject.
        assertEquals("Zombie Toss is fun! #GGEE " + url + " [Search]", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Game recommendation", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // facebook gets the bare link
        shadowOf(dialog).clickOnItem(1);
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, sent.getStringExtra(Intent.EXTRA_TEXT));
        // Service 0 is set back so later tests sharing the singleton don't see service 1.
        ServiceSettings.getInstance().setService(0);
    }
}
