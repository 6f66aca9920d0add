package com.telmetor.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import com.telmetor.app.database.DatabaseHelper;

/**
 * Checks the network every 30 seconds. It stores the result in the static stateConnect, which the
 * terms screens read, and writes it to the database.
 */
public class ServiceConnect extends Service {
	
	
	Handler handlerConnect = new Handler();
	Runnable pingConnect = null;

	Handler handlerSignIN = new Handler();
	Runnable pingSignIN = null;
	/**
	 * 0 means no network, 1 connected, 2 available but not connected. If the network is neither
	 * connected nor available, the previous value stays.
	 */
	public static int stateConnect = 0; // state tidak ada koneksi
	String user;

	@Override
	public void onDestroy() {
		/*
		 * Untuk memberi tahu servis telah di hentikan
		 * 
		 * */
		System.out.println("Destroy  service Connect ");
		handlerConnect.removeCallbacks(pingConnect);

	}

	@Override
	public void onCreate() {
		/*
		 * Untuk memberi tahu servis telah mulai dinjalankan
		 * 
		 * */
	

		System.out.println("Service Connect onCreate");
		/*
		 * 
		 * Looping menggunakan
		 * Handler handlerConnect
		 * dan databse eksternal
		 * */

		pingConnect = new Runnable() {

			@Override
			public void run() {
				// The next run is scheduled before the check, so the loop continues even when the
				// check below throws.
				handlerConnect.postDelayed(pingConnect, 30000); // ulangi setiap 30 detik
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());
				// The database is opened with ServiceData.user on every run. It is closed at the
				// end of each run, including after a caught exception.
				db.openDataBase(ServiceData.user);
				try {
					/*
					 * 
					 * mendeteksi connection user
					 * */
						ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext()
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = conMgr.getActiveNetworkInfo();
						if (info == null) {
							/*
							 * Tidak ada sambungan network 
							 *
							 * */
							System.out
									.println("Status >> NOtt connect ");
							stateConnect = 0;
						} else if (info.isConnected()) {
							/*
							 * Ada sambungan network 
							 *
							 * */
							
							System.out.println("Status >> CONNECT");
							stateConnect = 1;
						} else if (info.isAvailable()) {
							/*
							 * Ada sambungan network tapi lemah 
							 *
							 * */
							stateConnect = 2;
							System.out
									.println("Status >> Low Connection ");
						}
					// nilai disimpan kedalam DataBase
					db.insertConnect(stateConnect, ServiceData.pass,ServiceData.user);
				} catch (Exception e) {
					System.out.println("Status >> Erro di service Connect ");
				}
				db.close();

			}
		};
		// The first check runs at once; later checks follow every 30 seconds.
		handlerConnect.post(pingConnect);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/*
		 * Untuk memberi tahu servis sudah mulai jalankan dengan START_STICKY
		 * agar dapat berjalan kembali setelah di matikan
		 * */
		System.out.println("Service onStartCommand Service Connect");
		// A start from MyWakefulReceiver holds a wake lock until its intent is handed back.
		if (intent != null) {
			MyWakefulReceiver.completeWakefulIntent(intent);
		}

		// START_STICKY lets the system recreate the service after it is killed. onCreate then
		// starts the loop again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is unsupported; the service is only started.
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
