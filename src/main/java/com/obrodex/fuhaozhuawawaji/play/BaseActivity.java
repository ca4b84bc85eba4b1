/*
 * Template Android activity whose onCreate inflates the subclass layout from getLayoutId, binds
 * ButterKnife views, then calls the init hooks in a fixed order: data, toolbar, presenter, view,
 * request, event.
 */
package com.obrodex.fuhaozhuawawaji.play;

import android.content.Context;
import android.os.Bundle;

import base.AppActivity;
import butterknife.ButterKnife;

public abstract class BaseActivity extends AppActivity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        // Binding must follow setContentView, because the views ButterKnife looks up exist only
        // once the layout is inflated; every hook after it can use bound views.
        ButterKnife.bind(this);
        initData();
        initToolbar();
        initPresenter();
        initView();
        initRequest();
        initEvent();
    }


    protected abstract int getLayoutId();

    protected void initData() {
    }
 protected void initToolbar() {

    }

    protected void initRequest() {

    }

    protected abstract void initView();

    protected void initEvent() {

    }

    protected void initPresenter() {

    }
}
