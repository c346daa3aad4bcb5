package com.norratro.purchase;

import android.webkit.JavascriptInterface;

import com.norratro.utils.common.Logger;
import com.norratro.utils.NoProguardInterface;

class TermsActivity$JsObj implements NoProguardInterface
{

    final TermsActivity activity;

    TermsActivity$JsObj(TermsActivity termsactivity)
    {
        activity = termsactivity;
    }

    @JavascriptInterface
    public void close()
    {
        Logger.debug("JsObj:close()");
        activity.finish();
    }

}
