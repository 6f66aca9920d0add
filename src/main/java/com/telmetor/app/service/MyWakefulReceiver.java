/*
 * Starts ServiceConnect and then ServiceData for any broadcast this receiver gets, through
 * startWakefulService. That call holds a wake lock for each start until the service hands its
 * intent back with completeWakefulIntent, as ServiceConnect does in onStartCommand.
 */
package com.telmetor.app.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class MyWakefulReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("Masuk ke WakeFullBroadcast ");
		// start service ServiceConnect.class
		Intent service = new Intent(context, ServiceConnect.class);
		startWakefulService(context, service);
		// start service ServiceData.class

		Intent serviceData = new Intent(context, ServiceData.class);
		startWakefulService(context, serviceData);
	}

}
