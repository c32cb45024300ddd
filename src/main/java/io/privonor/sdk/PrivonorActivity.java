/*
 * Builds a WebView that fills the screen and loads the offerwall page from the app's files,
 * passing the intent's extras along as URL query parameters. The screen's lifetime is bracketed by
 * opened and closed calls on the shared offerwall listener.
 */
package io.privonor.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.File;

/**
 * The offerwall screen: shows the offerwall page saved at init, with the intent's sub ids and
 * campaign-cutoff flag as query parameters, and tells the offerwall listener when it opens and
 * closes.
 */
public class PrivonorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView page = new WebView(this);
        // Needed because the page is loaded from a file URI inside the app's files folder.
        page.getSettings().setAllowFileAccess(true);
        setContentView(page);
        // The cutoff flag is always appended, as "false" when the extra is missing, while sub ids
        // are added only when present, e.g.
        // index.html?suppress-campaign-cutoff=false&privonor-subid1=abc.
        Uri.Builder url = Uri.fromFile(new File(SdkState.Local.getOfferwallFolder(this), "index.html")).buildUpon()
                .appendQueryParameter("suppress-campaign-cutoff", String.valueOf(getIntent().getBooleanExtra("suppress-campaign-cutoff", false)));
        for (String subId : new String[]{"privonor-subid1", "privonor-subid2"}) {
            if (getIntent().getStringExtra(subId) != null) {
                url.appendQueryParameter(subId, getIntent().getStringExtra(subId));
            }
        }
        page.loadUrl(url.build().toString());
        // The listener is read from a static field at call time, so a listener set after the
        // screen opened still gets the closed call.
        if (BaseClientAPI.offerwallListener != null) {
            BaseClientAPI.offerwallListener.onOfferwallOpened();
        }
    }

    @Override
    protected void onDestroy() {
        if (BaseClientAPI.offerwallListener != null) {
            BaseClientAPI.offerwallListener.onOfferwallClosed();
        }
        super.onDestroy();
    }
}
