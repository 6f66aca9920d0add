package com.telmetor.app.fragments;

import android.content.Intent;
import android.view.MenuItem;

import com.telmetor.app.DrawerActivity;
import com.telmetor.app.R;

/**
 * The profile page: the drawer screen with ProfileActivity as its page. Its home item goes back
 * to DrawerActivity.
 */
public class ActivityProfile extends DrawerActivity {

    @Override
    protected BaseFragment getRootFragment() {
        return ProfileActivity.newInstance();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.standard_app_bar_menu_item) {
            startActivity(new Intent(this, DrawerActivity.class));
            finish();
            return false;
        }
        return super.onNavigationItemSelected(menuItem);
    }
}
