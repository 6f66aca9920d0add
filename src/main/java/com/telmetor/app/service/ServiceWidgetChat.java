/*
 * Shows a chat overlay. Each start builds a new WidgetHandlerChat and stores the textChat extra in
 * a public static field. It shows the overlay with the text, ID and user extras only when
 * DetectHomeScreen.isSpeakRunning reports false. Destroying the service hides the overlay of the
 * handler from the latest start.
 */
package com.telmetor.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceWidgetChat extends Service{
	private static Timer timer = new Timer();
	public static String textChat;
	private WidgetHandlerChat widgetHandler;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		try {
			System.out.println("Masuk ke dalam serviceWidgetChat");
			widgetHandler = new WidgetHandlerChat(this);
			 // Stored before the running check, so textChat is updated even when no overlay is
			 // shown.
			 textChat = intent.getStringExtra("textChat");
			 String ID = intent.getStringExtra("ID");
			 String user = intent.getStringExtra("user");
			 System.out.println("MMMMMMM Masuk ke dalam service widget "+textChat);
			 System.out.println("DETECK RUNNING APA ENGGA  "+ DetectHomeScreen.isSpeakRunning(getApplicationContext()));
			 boolean Running = DetectHomeScreen.isSpeakRunning(getApplicationContext());
			 // When the check reports true, nothing is shown for this start; exceptions from the
			 // check are caught and only logged below.
			 if(!Running){
				 
			widgetHandler.ShowWidget(textChat,ID,user);
			 }
		} catch (Exception er) {
			System.out.println("Knpa errr "+er.getMessage());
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
