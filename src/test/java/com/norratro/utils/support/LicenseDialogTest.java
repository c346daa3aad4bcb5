/*
 * Checks that LicenseDialog shows the licenses.txt asset in steps of 5000 characters. The first
 * step shows characters 0 to 4999, each Next click shows more, and once the whole file is shown
 * the button is gone.
 */
package com.norratro.utils.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenseDialogTest {

    @Test
    public void pagesThroughTheLicences() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The "\\A" delimiter makes Scanner return the whole stream as one token, i.e. the full
        // file.
        String text = new Scanner(activity.getAssets().open("licenses.txt"), "UTF-8").useDelimiter("\\A").next();
        new LicenseDialog(activity).show();
        // The dialog's view holds one group whose children are the text view and then the Next
        // button.
        ViewGroup page = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        TextView textView = (TextView) page.getChildAt(0);
        Button next = (Button) page.getChildAt(1);
        assertEquals(text.substring(0, 5000), textView.getText().toString());
        assertEquals("Next", next.getText().toString());
        // The loop is capped at 100 clicks so a button that never hides can't loop forever; with
        // 5000 characters per step that covers a file of up to 505,000 characters.
        for (int i = 0; i < 100 && next.getVisibility() == View.VISIBLE; i++) {
            next.performClick();
        }
        assertEquals(text, textView.getText().toString());
        assertEquals(View.GONE, next.getVisibility());
    }
}
