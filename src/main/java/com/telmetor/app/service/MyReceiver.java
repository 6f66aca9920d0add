/*
 * Starts ServiceData for any broadcast this receiver gets. A failed start is caught and only
 * logged.
 */
package com.telmetor.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			Intent myIntent = new Intent(context, ServiceData.class);
			context.startService(myIntent);
			
			System.out.println("masuk ek receive");
			
		} catch (Exception yg) {
			System.out.println("Error MyReceive "+yg.getMessage());

		}
	}

}
