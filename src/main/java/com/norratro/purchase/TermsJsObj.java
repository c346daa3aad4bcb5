/*
 * Lets JavaScript in the terms page close the TermsActivity that holds this object.
 */
package com.norratro.purchase;

import android.webkit.JavascriptInterface;

import com.norratro.utils.common.Logger;
import com.norratro.utils.NoProguardInterface;

class TermsJsObj implements NoProguardInterface
{

    final TermsActivity activity;

    TermsJsObj(TermsActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Page script can call only methods that carry this annotation on recent Android versions.
     */
    @JavascriptInterface
    public void close()
    {
        Logger.debug("JsObj:close()");
        activity.finish();
    }

}
