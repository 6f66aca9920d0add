/*
 * Manages a floating approval overlay drawn over other apps through WindowManager. The constructor
 * inflates the layout and builds the window parameters. ShowWidget fills in the name and message,
 * wires the close, skip and approve buttons, and attaches the view; HideWidget detaches it.
 * Approving runs SetUserNotificationStatus, which posts the nid with status "approved" to the web
 * service and hides the overlay unless the request failed. isChatHeadDisplayed is the shared flag
 * that keeps add and remove calls matched, and handleMessage can also attach or detach the view
 * depending on DetectHomeScreen.isSpeakRunning.
 */
package com.telmetor.app.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Extending Handler means messages sent to it run handleMessage on the looper of the thread that
 * built it.
 */
public class WidgetHandlerApprovalAdding extends Handler {
	private Context context;
	/**
	 * True while the view is attached; every add and remove of the view updates it.
	 */
	private boolean isChatHeadDisplayed = false;
	/**
	 * ShowWidget sets this to the requester's name and pop_up_user_approval to the message text.
	 */
	TextView pop_up_text_chat;
	CircleImageView imageUser;
	WindowManager manager;
	ImageView closePopChat;
	private WindowManager.LayoutParams params;	
	private WindowManager windowManager;
	View view;
	/**
	 * Holds the name from the latest ShowWidget call.
	 */
	String namaDiapprove;
	Button buttonApproval;
	Button buttonSkipApproval;
	TextView pop_up_user;
	TextView pop_up_user_approval;
	public WidgetHandlerApprovalAdding(Context ctx) {
		// Inflated with a null parent, so the view has no layout parameters of its own; params
		// supplies them when the view is added to the window.
		view = ((LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_widget_approval_adding, null);
		manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		imageUser = (CircleImageView) view.findViewById(R.id.ImageProfileApproval);
		pop_up_text_chat = (TextView) view.findViewById(R.id.pop_up_text_chat);
		pop_up_user_approval = (TextView) view.findViewById(R.id.pop_up_user_approval);
		closePopChat = 	(ImageView) view.findViewById(R.id.closePopChat);
		buttonApproval = (Button) view.findViewById(R.id.buttonApproval);
		buttonSkipApproval = (Button) view.findViewById(R.id.buttonSkipApproval);
		
		// TYPE_SYSTEM_ALERT draws above other apps and needs the overlay permission.
		// FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL keep key focus away from the overlay and let
		// touches outside it reach the window below.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
			
		 
		// Places the overlay against the right edge, halfway down the screen, with no x or y
		// offset.
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		// Kept for the speak check in isSpeak and for the toast in onPostExecute.
		context = ctx;
	}

	/**
	 * Adds the view when the speak check is false and it is not attached, and removes it when the
	 * check is true and it is attached. In the other two cases the flag makes the message do
	 * nothing.
	 */
	@Override
	public void handleMessage(Message msg) {
		try {
			if (!isSpeak()) {
				if (!isChatHeadDisplayed) {
					manager.addView(view, params);
					System.out.println("MUNCUL");
					isChatHeadDisplayed = true;
				}

			} else {
				if (isSpeak() && isChatHeadDisplayed) {
					System.out.println("HILANG");
					manager.removeView(view);
					isChatHeadDisplayed = false;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Printed only; the view stays as it was.
			e.printStackTrace();
		}
	}

	/**
	 * Each call sets new listeners, replacing the earlier ones, so the approve button posts the
	 * nid, Auth and idSocket from the most recent call.
	 */
	public void ShowWidget(final String nid, final String nama,String message,final String idSocket,final String Auth) {
		try {
			namaDiapprove = nama;
			pop_up_text_chat.setText(nama);
			pop_up_user_approval.setText(message);
			closePopChat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HideWidget();
				}
			});
			buttonApproval.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Arguments go in order nid, status, Auth, idSocket, and doInBackground reads
					// them as params 0 to 3.
					new SetUserNotificationStatus().execute(nid,"approved",Auth,idSocket);
				}
			});
			
			buttonSkipApproval.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HideWidget();
				}
			});
			
			
			// Adds without checking the flag. If the view is already attached, WindowManager
			// throws and the catch below only logs it.
			manager.addView(view, params);			
			isChatHeadDisplayed = true;
			System.out.println("MUNCUL");	
	    } catch (Exception er) {
		  System.out.println("Errorr di WIdget " + er.getMessage());
	   }
    }

	/**
	 * Removes the view if it is attached.
	 */
	public void HideWidget() {
		// removeView on a view that is not attached throws, so the flag guards it. This makes
		// repeat calls from close, skip and onPostExecute harmless.
		if (isChatHeadDisplayed) {
			manager.removeView(view);
			isChatHeadDisplayed = false;
		}
	}

	/**
	 * Passes its declared NameNotFoundException on to the caller, which is why handleMessage
	 * catches it.
	 */
	private boolean isSpeak() throws PackageManager.NameNotFoundException {
		return DetectHomeScreen.isSpeakRunning(context);
	}
	
	/**
	 * Posts the notification status. The result is always null. onPostExecute hides the overlay
	 * once the request went through, and otherwise keeps it and tells the user.
	 */
	private class SetUserNotificationStatus extends AsyncTask<String, Void, String> {
        
		    String result ;
	     
	        String us;
	        String ps;
	        /**
	         * Set to "RTO" only when building, sending or opening the request throws; otherwise it
	         * stays null, which onPostExecute treats as success.
	         */
	        String Resultcek;
	        String versi,donlot;
	        
			InputStream is = null;
			JSONObject jObj = null;
		    String json = "";
		    ProgressDialog pDialog;
	   
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			try {               
				DefaultHttpClient httpClient = new DefaultHttpClient();
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
	            		    nameValuePairs.add(new BasicNameValuePair("nid", params[0]));
		           			nameValuePairs.add(new BasicNameValuePair("status", params[1]));
		        		    
		           
	                URLEncodedUtils.format(nameValuePairs, "utf-8");
	                // The path is appended to SplashActivity.webservice with no separator, so the
	                // base URL must end in a slash.
	                HttpPost httpPost = new HttpPost(SplashActivity.webservice + "api/v1/setUserNotificationStatus");
	                System.out.println(SplashActivity.webservice + "api/v1/setUserNotificationStatus");
	                // params[2] goes in the Authorization header and params[3] in the second
	                // header as named here.
	                httpPost.addHeader("Authorization",params[2]);
	                httpPost.addHeader("Iorization",params[3]);
	                System.out.println("nid "+params[0] );
	                System.out.println("status "+params[1] );
	                // The form body carries only nid and status, UTF-8 encoded; Auth and idSocket
	                // travel only as headers.
	                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	                HttpResponse httpResponse = httpClient.execute(httpPost);
	                HttpEntity httpEntity = httpResponse.getEntity();               
	                is = httpEntity.getContent();           
	                
	                // Errors while reading or parsing the body are logged here and leave Resultcek
	                // null, so onPostExecute still hides the overlay.
	                try {

		            	// Reads the body as ISO-8859-1 and joins lines without their line breaks,
		            	// so a body of "{\"ok\":1" and "}" on two lines becomes "{\"ok\":1}"
		            	// before parsing.
		            	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
		                StringBuilder sb = new StringBuilder();
		                String line = null;
		                while ((line = reader.readLine()) != null) {
		                    sb.append(line);
		                }
		                is.close();
						json = sb.toString();
						System.out.println("hasil request setUserNotif "+json);
		                jObj = new JSONObject(json);                
		                                      
		      	
		            } catch (Exception e) {
		                Log.e("Buffer Error", "Error converting result " + e.toString());
		      
		            }
			       
			
			} catch (Exception e) {
				
				Resultcek = "RTO";	
			
			}
			// The outcome reaches onPostExecute only through Resultcek.
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {      
		}

		@Override
		protected void onPostExecute(String hasil) {
			// onPostExecute runs on the main thread, where both the window removal and the Toast
			// are done.
			try {
				// A request that failed keeps the overlay, so the user can approve again.
				if ("RTO".equals(Resultcek)) {
					Toast.makeText(context, "Please check your connection", Toast.LENGTH_LONG).show();
				} else {
					HideWidget();
				}
			} catch (Exception k) {
				System.out.println("Erro post excute balidate user "+k.getMessage());
			}
		}
       
	}
}
