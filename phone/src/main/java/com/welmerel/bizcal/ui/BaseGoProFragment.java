/*
 * Base for GoProActivity-hosted fragments: onCreate casts and caches the host, failing for other
 * hosts; subclasses supply init.
 */
package com.welmerel.bizcal.ui;

import android.os.Bundle;

public abstract class BaseGoProFragment extends BaseAnalyticsFragment {

    protected GoProActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = (GoProActivity) getActivity();
    }

    public abstract void init();

}
