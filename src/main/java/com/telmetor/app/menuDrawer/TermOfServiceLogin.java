/*
 * Shows the terms page in a WebView when ServiceConnect.stateConnect is 1, and otherwise a toast
 * for a slow (2) or lost (any other value) connection. A progress dialog is shown first, and the
 * inner WebViewClient dismisses it once a page finishes; links stay in the same WebView. Leaving,
 * by the backspace control or the back key, goes through onBackPressed. By default that finishes
 * this activity and returns to the screen that started it.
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

public class TermOfServiceLogin extends Activity{

	LinearLayout backspace;
	WebView webViewTermOfService;
	private ProgressDialog pDialog;
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_of_service);
        backspace		= (LinearLayout)findViewById(R.id.backspace);
        webViewTermOfService = (WebView) findViewById(R.id.webViewTermOfService);	
        webViewTermOfService.getSettings().setJavaScriptEnabled(true);
        pDialog = new ProgressDialog(this);
		pDialog.setMessage("Connecting...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		System.out.println("Showiingg....");
		pDialog.show();
		webViewTermOfService.setWebViewClient(new myWebClient());
		webViewTermOfService.getSettings().setJavaScriptEnabled(true);
		// Read once at creation: 1 loads the page, 2 toasts slow, and 0 or any other value toasts
		// lost.
		if(ServiceConnect.stateConnect == 1)
          webViewTermOfService.loadUrl("https://www.chatapp.example/tou.html");
		else if(ServiceConnect.stateConnect == 2)
			Toast.makeText(getApplicationContext(), "Your connection is slowly", Toast.LENGTH_LONG).show();
		else 
			Toast.makeText(getApplicationContext(), "Your connection is lost", Toast.LENGTH_LONG).show();
		backspace.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Uses the normal back behaviour rather than starting another activity, so the
				// caller's screen is shown again.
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
	           
	               // Returning true after loading the link here keeps navigation inside this
	               // WebView.
	               view.loadUrl(url);
	               System.out.println("Page Ovveriding....");
	               return true;            
	            }

	           @Override
	           public void onPageFinished(WebView view, String url) {
	                            System.out.println("Page Finished....");
	                            // pDialog belongs to the outer activity, reachable because this is
	                            // a non-static inner class.
	                            pDialog.dismiss();
	                    }
	       }

		 @Override
		    public boolean onKeyDown(int keyCode, KeyEvent event)  {
		        // Routes the back key through onBackPressed and returns true, so super handles
		        // only the other keys.
		        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		        	onBackPressed();
		            return true;
		        }
		        return super.onKeyDown(keyCode, event);
		    }
}
