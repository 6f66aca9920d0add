/*
 * Shows an approval overlay for an add request. Each start reads the nid, nama, message, idSocket
 * and Auth extras and passes them to a new WidgetHandlerApprovalAdding, which attaches its own
 * overlay view. The previous handler's overlay is hidden first, so a new request replaces the one
 * on screen. Destroying the service hides the latest overlay.
 */
package com.telmetor.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceWidgetApprovalAdding extends Service{
	private static Timer timer = new Timer();

	private WidgetHandlerApprovalAdding widgetHandler;

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; bindService gets no interface.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		try {
			System.out.println("Masuk ke dalam serviceWidgetChat");
			// Each start hides the previous overlay and builds a new handler with its own overlay
			// view. Any exception here is only logged.
			if (widgetHandler != null) {
				widgetHandler.HideWidget();
			}
			widgetHandler = new WidgetHandlerApprovalAdding(this);
			// An extra the intent lacks arrives as null and is passed on unchanged. A null intent
			// makes these reads throw, which the catch below only logs.
			String nid = intent.getStringExtra("nid");
			String nama = intent.getStringExtra("nama");
			String message = intent.getStringExtra("message");
			String idSocket = intent.getStringExtra("idSocket");
			String Auth = intent.getStringExtra("Auth");
			widgetHandler.ShowWidget(nid,nama,message,idSocket,Auth);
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
