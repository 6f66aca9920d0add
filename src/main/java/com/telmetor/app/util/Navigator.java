package com.telmetor.app.util;

import android.support.v4.app.FragmentManager;

import com.telmetor.app.fragments.BaseFragment;

/**
 * Swaps the fragment shown in one container of the activity.
 */
public class Navigator {
    private final FragmentManager mFragmentManager;
    private final int mContainerId;

    public Navigator(FragmentManager fragmentManager, int containerId) {
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
    }

    /**
     * Replaces the container's fragment and clears the back stack, so the given fragment is the
     * only one left.
     */
    public void setRootFragment(BaseFragment fragment) {
        mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mFragmentManager.beginTransaction().replace(mContainerId, fragment).commit();
    }
}
