package com.telmetor.app;

import android.app.Activity;

public class SplashActivity extends Activity {
    public static String webservice = System.getProperty("telmetor.webservice", "http://localhost:8080/");
    public static String user;
}
