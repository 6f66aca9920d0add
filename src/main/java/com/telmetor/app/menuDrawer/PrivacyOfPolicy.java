/*
 * Shows a web page in a WebView when ServiceConnect.stateConnect is 1, with a cancelable progress
 * dialog shown at once and dismissed when a page finishes loading. For any other state it shows a
 * toast instead and loads nothing. Links followed inside the page load in the same WebView through
 * myWebClient. The back key and the back area both restart DrawerActivity in a cleared task.
 */
package com.telmetor.app.menuDrawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telmetor.app.DrawerActivity;
import com.telmetor.app.R;
import com.telmetor.app.service.ServiceConnect;

public class PrivacyOfPolicy extends Activity {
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
        // The dialog is shown before any load starts; when the state is not 1 no page loads, so
        // onPageFinished never dismisses it and only the user cancelling it closes it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Connecting...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        System.out.println("Showiingg....");
        pDialog.show();

        // The client is set before loadUrl so the first load and every later navigation go through
        // it.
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
                Intent pindah = new Intent(PrivacyOfPolicy.this,DrawerActivity.class);
                // CLEAR_TASK with NEW_TASK removes the current task first, so DrawerActivity
                // starts alone instead of on top of this screen.
                pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(pindah);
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

            // Loading the url in the same view and returning true keeps every link and redirect
            // inside this WebView instead of handing it to another app.
            view.loadUrl(url);
            System.out.println("Page Ovveriding....");
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("Page Finished....");
            // Runs after every finished page, including later link loads; dismissing a dialog that
            // is already closed has no effect.
            pDialog.dismiss();

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted and consumed; every other key goes to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent pindah = new Intent(PrivacyOfPolicy.this,DrawerActivity.class);
            pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(pindah);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
