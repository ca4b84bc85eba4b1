/*
 * Shows a titled screen whose ViewPager hosts a single DollListFragment opened with filter 1.
 * setContentLayout picks activity_mall. initViews then sets the title, hides the logout view,
 * wires the back button to finish, and builds the pager. All view lookups go through
 * findCachedView, whose map is created in the constructor so that it exists before initViews runs.
 */
package com.obrodex.fuhaozhuawawaji.hpage;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.me.bean.SignDtlBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import base.BaseLayoutActivity;

import adapter.TitlePagerAdapter;

/**
 * 商城
 */
public final class MallActivity extends BaseLayoutActivity {

    private TitlePagerAdapter pagerAdapter;
    private ArrayList<String> titles = new ArrayList<>();

    private ArrayList<Fragment> fragments = new ArrayList<>();

    private ArrayList<SignDtlBean.SignDtl> signDtls;

    private void initData() {
    }

    /**
     * Fragments are added before the adapter is built from that same list. With only one page, the
     * offscreen limit of 3 means the page is never torn down.
     */
    private final void setupPager() {
        fragments.add(DollListFragment.newInstance(1, "兑换"));

        FragmentManager fragmentManager = getSupportFragmentManager();

        pagerAdapter = new TitlePagerAdapter(fragmentManager, fragments, titles);
        ((ViewPager) findCachedView(R.id.hp_page)).setAdapter(pagerAdapter);
        ((ViewPager) findCachedView(R.id.hp_page)).
                setOffscreenPageLimit(3);
    }

    private static final void onBackClick(MallActivity b, View it) {
        b.finish();
    }

    @Override
    public void initViews() {
        super.initViews();

        ((TextView) findCachedView(R.id.tv_mine_title)).
                setText("商城");
        findCachedView(R.id.mine_tv_loginout).
                setVisibility(View.GONE);
        ((TextView) findCachedView(R.id.iv_mine_back)).
                setOnClickListener(view -> {
                    onBackClick(MallActivity.this, view);
                });

        signDtls = new ArrayList<SignDtlBean.SignDtl>();

        initData();
        setupPager();
    }

    @Override
    public void setLayout() {
        setContentLayout(R.layout.activity_mall);
    }

    public MallActivity() {
        super();
        viewCache = new LinkedHashMap<Integer, View>();
    }

    public Map<Integer, View> viewCache;

    /**
     * Looks a view up once with findViewById and remembers it by id. A missing view returns null
     * and is not stored, so the next call tries findViewById again.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
