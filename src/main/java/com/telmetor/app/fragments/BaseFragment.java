package com.telmetor.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmetor.app.DrawerActivity;
import com.telmetor.app.R;

/**
 * A page hosted by DrawerActivity: it names its layout, its title and whether it brings its own
 * toolbar.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getTitle();

    protected abstract int getLayout();

    public abstract boolean hasCustomToolbar();

    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    public DrawerActivity getDrawerActivity() {
        return (DrawerActivity) getActivity();
    }
}
