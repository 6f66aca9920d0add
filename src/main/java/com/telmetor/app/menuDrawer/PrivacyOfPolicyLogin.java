/*
 * Shows the same web page and progress dialog as PrivacyOfPolicy, using the same layout, with
 * loading only when ServiceConnect.stateConnect is 1 and a toast for any other state. The back
 * area and the back key call onBackPressed, so this screen closes and returns to whichever
 * activity opened it instead of starting DrawerActivity.
 */
package com.telmetor.app.menuDrawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telmetor.app.R;
import com.telmetor.app.service.ServiceConnect;

public class PrivacyOfPolicyLogin extends Activity {

    LinearLayout backspace;
    WebView webViewPrivacy;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_of_policy);
        backspace = (LinearLayout) findViewById(R.id.backspace);
        webViewPrivacy = (WebView) findViewById(R.id.webViewPrivacy);
        webViewPrivacy.getSettings().setJavaScriptEnabled(true);
        // The cancelable dialog is shown before loading; if the state is not 1 no page finishes,
        // so only the user cancelling it closes it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Connecting...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        System.out.println("Showiingg....");
        pDialog.show();

        // The client is set before loadUrl so the first load and all later navigations pass
        // through it.
        webViewPrivacy.setWebViewClient(new myWebClient());
        webViewPrivacy.getSettings().setJavaScriptEnabled(true);
        if (ServiceConnect.stateConnect == 1) {
            webViewPrivacy.loadUrl("https://www.messenger.example/pop.html");

        } else if (ServiceConnect.stateConnect == 2) {
            Toast.makeText(getApplicationContext(), "Your connection is slowly", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "Your connection is lost", Toast.LENGTH_LONG).show();
        }

        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onBackPressed finishes this activity by default, returning to the previous
                // screen in the back stack rather than starting a new task.
                onBackPressed();
            }
        });
    }

    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            System.out.println("Page Started....");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every url loads in this same view and true is returned, so links and redirects stay
            // inside the WebView.
            view.loadUrl(url);
            System.out.println("Page Ovveriding....");
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("Page Finished....");
            // Called after each finished page, including later link loads; a second dismiss on a
            // closed dialog has no effect.
            pDialog.dismiss();

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here and consumed; all other keys fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
