/*
 * Shows a speak overlay. Each start creates a new WidgetHandlerSpeak and, unless
 * DetectHomeScreen.isSpeakRunning reports true, shows it with the avatarId, ID, user and Resource
 * extras. The textChat extra goes into a public static field but is not passed to the overlay.
 * Destroying the service hides the overlay of the most recent handler.
 */
package com.telmetor.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceWidgetSpeak extends Service{
	private static Timer timer = new Timer();
	public static String textChat;
	private WidgetHandlerSpeak widgetHandler;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		try {
			System.out.println("Masuk ke dalam serviceWidgetChat");
			widgetHandler = new WidgetHandlerSpeak(this);
			 // Assigned on every start, before the running check, so the static field changes even
			 // when nothing is shown.
			 textChat = intent.getStringExtra("textChat");
			 String ID = intent.getStringExtra("ID");
			 String user = intent.getStringExtra("user");
			 String avatarID = intent.getStringExtra("avatarId");
			 String Resource = intent.getStringExtra("Resource");
			 
			 // Any exception from reading extras or from this check is caught and logged below, so
			 // onStart returns normally and no overlay appears.
			 boolean Running = DetectHomeScreen.isSpeakRunning(getApplicationContext());
			 if(!Running){
				 System.out.println("MMMMMMM Masuk ke dalam service Speak "+Resource);
			widgetHandler.ShowWidget(avatarID,ID,user,Resource);
			 }
		} catch (Exception er) {
			System.out.println("Errrrrooo widget Speak "+er.getMessage());
		}
	}
	
	private class mainTask extends TimerTask {
		public void run() {
			widgetHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onDestroy() {
		widgetHandler.HideWidget();
	}

}
