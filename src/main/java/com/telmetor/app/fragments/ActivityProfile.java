package com.telmetor.app.fragments;

import com.telmetor.app.DrawerActivity;

public class ActivityProfile extends DrawerActivity {
}
