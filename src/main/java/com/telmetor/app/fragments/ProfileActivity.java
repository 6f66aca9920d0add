/*
 * Shows the current user's profile as a fragment with its own toolbar. onActivityCreated fills the
 * photo from ServiceData.photoProfile and the name, status and post time from the row returned by
 * getUser. It also wires the views to open the drawer, the avatar change screen and the profile
 * edit screen. The remaining overrides give BaseFragment the layout, title string and toolbar id.
 */
package com.telmetor.app.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetor.app.R;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceData;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity extends BaseFragment {

    public static ProfileActivity newInstance() {
        return new ProfileActivity();
    }
    CircleImageView profile_image_page;
    TextView textUsername,titleProfile,textStatus,textPostAt;
    LinearLayout layoutEdit;
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super .  onActivityCreated(savedInstanceState);
        // getView() is usable here because a fragment's view is created before onActivityCreated
        // runs.
        LinearLayout drawerButton = (LinearLayout)getView().findViewById(R.id.layoutDrawer);
        profile_image_page = (CircleImageView)getView().findViewById(R.id.profile_image_page); 
        textUsername = (TextView)getView().findViewById(R.id.textUsername); 
        textStatus = (TextView)getView().findViewById(R.id.textStatus); 
        textPostAt = (TextView)getView().findViewById(R.id.textPostAt); 
        titleProfile = (TextView)getView().findViewById(R.id.titleProfile); 
        layoutEdit = (LinearLayout)getView().findViewById(R.id.layoutEdit); 
        drawerButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDrawerActivity()
                                .openDrawer();
            }
        });
        // If anything in this block throws, it is swallowed. Views filled before the failure keep
        // their values, and the rest stay as laid out.
        try {
             profile_image_page.setImageBitmap (ServiceData.photoProfile);
             DatabaseHelper db = new DatabaseHelper (getActivity().getApplicationContext());
             db.openDataBase(ServiceData.user); 
             Cursor userRow  =db.getUser();
             // Column 0 fills both the name text and the page title, 15 the status and 16 the post
             // time. With several rows, the last one wins.
             if (userRow.moveToFirst()) {
                   do {
                       textUsername.setText (userRow.getString(0));
                       titleProfile.setText (userRow.getString(0));
                      textStatus.setText(userRow.getString(15));
                      textPostAt.setText(userRow.getString(16));
                   } while (userRow.moveToNext());
                 }
             userRow.close();
             db.close();
           } catch (Exception er) {
           }
        profile_image_page.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                startActivity (new Intent (getActivity(), ChangeAvatarActivity.class));
            }
        });
        layoutEdit.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                Intent pindah = new Intent (getActivity(), EditProfile.class);
                startActivity (pindah);
            }
        });
    }
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
    }

    @Override
    protected int getTitle() {
        return R.string.tabs_menu_title;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public boolean hasCustomToolbar() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_profile;
    }
}
