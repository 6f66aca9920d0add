/*
 * Copies the drawer layout and navigation view of a DrawerActivity into its two fields by resource
 * id, casting each found view, and reset sets both fields back to null.
 */
package com.telmetor.app;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

/**
 * This class is responsible to do the view injection in a {@link DrawerActivity}
 */


public class DrawerActivity$$ViewInjector {

    /**
     * The third argument names the target field, so a failed lookup can report which field lacked
     * its view.
     */
    public static void inject(ButterKnife.Finder finder, final DrawerActivity target, Object source) {
        View view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
        target.mDrawerLayout = (DrawerLayout) view;

        view = finder.findRequiredView(source, R.id.navigation_view, "field 'mNavigationView'");
        target.mNavigationView = (NavigationView) view;
    }

    public static void reset(DrawerActivity target) {
        target.mDrawerLayout = null;
        target.mNavigationView = null;
    }


}
