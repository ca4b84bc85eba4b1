/*
 * Privacy agreement screen. setLayout supplies the content layout, and initViews, after the base
 * setup, wires the back text to finish, sets the title and blanks the right-hand title-bar text.
 * All view lookups go through findViewCached.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.view.View;
import android.widget.TextView;

import com.obrodex.fuhaozhuawawaji.R;

import java.util.LinkedHashMap;
import java.util.Map;

import base.BaseLayoutActivity;

/**
 * 隐私协议
 */

public final class CatchDollAgreeActivity extends BaseLayoutActivity {

    @Override
    public void setLayout() {
        setContentLayout(R.layout.activity_catch_doll_agree);
    }
    private void setupViews() {
        //返回按钮的点击事件
        final CatchDollAgreeActivity that = this;
        ((TextView) findViewCached(
                R.id.iv_mine_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View it) {
                CatchDollAgreeActivity.onBackClick(that, it);

            }
        });
        ((TextView) findViewCached(R.id.tv_mine_title)).setText("隐私协议");
        ((TextView) findViewCached(R.id.mine_tv_loginout)).setText("");
    }
    /**
     * Static helper that receives the activity explicitly and closes it.
     */
    private static  void onBackClick(
            CatchDollAgreeActivity activity, View it) {
        activity.finish();
    }

    /**
     * Maps each view id to its view for the life of this activity, so repeated lookups skip
     * findViewById.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Returns the cached view, or else looks it up and caches it. Only non-null results are
     * stored, so an id missing from the layout is searched again on every call and returns null.
     */
    public View findViewCached(int id) {
        Map<Integer, View> cache = this.viewCache;
        View result = cache.get(id);

        if (result == null) {
            result = this.findViewById(id);
            if (result != null) {
                cache.put(id, result);
            } else {
                result = null;
            }
        }

        return result;
    }
        /**
         * Calls the base initViews before wiring the title bar.
         */
        @Override
    public void initViews() {
        super.initViews();
        setupViews();
    }
}
