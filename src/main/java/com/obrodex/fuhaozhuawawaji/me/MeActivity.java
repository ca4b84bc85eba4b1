/*
 * Hosts a new MeInfoFragment in R.id.fragment_layout under the tag "meinfo", set up in onCreate on
 * top of the layout chosen by setLayout.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.obrodex.fuhaozhuawawaji.R;

import java.util.LinkedHashMap;
import java.util.Map;

import base.BaseActivity;

public final class MeActivity extends BaseActivity {
    public Map<Integer, View> viewCache;

    public MeActivity() {
        viewCache = new LinkedHashMap<>();
    }

    /**
     * Empty, yet still called first in onCreate.
     */
    private final void initViews() {}

    @Override
    public void onCreate() {
        super.onCreate();

        initViews();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.fragment_layout, new MeInfoFragment(), "meinfo");

        transaction.commit();
    }

    @Override
    public void initLayout() { setContentLayout(R.layout.activity_me); }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs under the tag "test" once the base teardown has run.
        Log.i("test", " MeActivity onDestroy()");
    }
}
