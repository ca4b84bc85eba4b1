package com.obrodex.fuhaozhuawawaji.play;

/**
 * Base of the coin-pusher room: play.BaseActivity's context and hooks, run in its order
 * (getLayoutId, initData, initToolbar, initPresenter, initView, initRequest, initEvent).
 */
public abstract class BasePlayActivity extends BaseActivity {
}
