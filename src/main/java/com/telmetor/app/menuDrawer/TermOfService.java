/*
 * Shows the terms page in a WebView, but only when the connection state kept in
 * ServiceConnect.stateConnect is 1. For state 2 it shows a slow-connection toast, and for any
 * other value a lost-connection toast. A progress dialog is shown before the check, and the inner
 * WebViewClient dismisses it when a page finishes. Links clicked in the page load in the same
 * WebView. Both the on-screen back control and the hardware back key leave by starting
 * DrawerActivity in a cleared task.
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

public class TermOfService extends Activity{
	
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
        // Cancelable so the user can dismiss it: when the state is not 1, no page loads and
        // onPageFinished never runs to dismiss it.
        pDialog = new ProgressDialog(this);
		pDialog.setMessage("Connecting...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		System.out.println("Showiingg....");
		pDialog.show();
		webViewTermOfService.setWebViewClient(new myWebClient());
		webViewTermOfService.getSettings().setJavaScriptEnabled(true);
		// ServiceConnect rewrites this static field every 30 seconds, but it is read only once
		// here, so a later change in connection does not load the page. For example, 0 shows the
		// lost toast and leaves the WebView empty.
		if(ServiceConnect.stateConnect == 1)
          webViewTermOfService.loadUrl("https://www.chatapp.example/tou.html");
		else if(ServiceConnect.stateConnect == 2)
			Toast.makeText(getApplicationContext(), "Your connection is slowly", Toast.LENGTH_LONG).show();
		else 
			Toast.makeText(getApplicationContext(), "Your connection is lost", Toast.LENGTH_LONG).show();
		backspace.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// NEW_TASK together with CLEAR_TASK clears the current task before DrawerActivity
				// starts, so this screen is finished and DrawerActivity becomes the task root.
				Intent pindah = new Intent(TermOfService.this,DrawerActivity.class);
				pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(pindah);
			}
		});   
    }
	
		 /**
		  * Non-static inner class, so it can reach the enclosing activity's pDialog.
		  */
		 public class myWebClient extends WebViewClient
	       {
	           @Override
	           public void onPageStarted(WebView view, String url, Bitmap favicon) {
	               super.onPageStarted(view, url, favicon);
	               System.out.println("Page Started....");
	            }

	           /**
	            * Loading the URL here and returning true keeps every link inside this WebView
	            * instead of handing it to another app.
	            */
	           @Override
	           public boolean shouldOverrideUrlLoading(WebView view, String url) {
	           
	               view.loadUrl(url);
	               System.out.println("Page Ovveriding....");
	               return true;            
	            }

	           @Override
	           public void onPageFinished(WebView view, String url) {
	                            System.out.println("Page Finished....");
	                            // Runs for every finished page, including pages reached through
	                            // links.
	                            pDialog.dismiss();
	                    }
	       }

		 @Override
		    public boolean onKeyDown(int keyCode, KeyEvent event)  {
		        // Uses the same route as the backspace control. Returning true consumes the key,
		        // so the default finish never runs; other keys go to super.
		        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		        	Intent pindah = new Intent(TermOfService.this,DrawerActivity.class);
		        	pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(pindah);
		            return true;
		        }
		        return super.onKeyDown(keyCode, event);
		    }
}
