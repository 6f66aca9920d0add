package com.telmetor.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

public class Chating extends Activity {
    public static String descriptionGroup, memberGroup;
    public static ImageView imageProfileId;
    public static Dialog showingImage;
}
