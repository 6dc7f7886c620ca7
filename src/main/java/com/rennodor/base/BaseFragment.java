/*
 * Stores the host as a BaseActivity so the tabs reach its database and apiFactory.
 */
package com.rennodor.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the list tabs: activity is the BaseActivity the fragment is attached to.
 */
public class BaseFragment extends Fragment {
    protected BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException for any other host.
        activity = (BaseActivity) context;
    }
}
