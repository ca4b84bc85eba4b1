/*
 * Catch-record screen with three tabs (all, successful, failed) over a ViewPager. Each page is a
 * CatchRecordFragment built with its tab position. initViews first sets up the title bar, then the
 * tabs and pager. The fragments and titles lists are handed to TitlePagerAdapter, and TabLayout is
 * linked to the pager, so swiping and tapping a tab stay in sync. Views are found through
 * findViewCached.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrodex.fuhaozhuawawaji.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import adapter.TitlePagerAdapter;

import base.BaseLayoutActivity;

/*
    抓取记录
 */
public final class CatchRecordActivity extends BaseLayoutActivity {

    /**
     * Page order must match titles: the entry at index i is shown under titles[i].
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Built in setupTabsAndPager and shared with the adapter, which reads page titles from it.
     */
    private ArrayList<String> titles;
    private TitlePagerAdapter pagerAdapter;

    private void setupTabsAndPager() {
        this.titles = new ArrayList<>();
        // The "all" title is padded with a space on each side; the other two titles are not.
        this.titles.add(" " + this.getResources().getString(R.string.all) + ' ');
        this.titles.add(this.getResources().getString(R.string.catch_suc));
        this.titles.add(this.getResources().getString(R.string.catch_fail));

        // Adds one tab per title, in list order (indices 0 to 2).
        for(int i = 0; i <= this.titles.size() - 1; ++i) {
            ((TabLayout) this.findViewCached(R.id.catch_record_tabLayout)).addTab(((TabLayout) this.findViewCached(R.id.catch_record_tabLayout)).newTab().setText(this.titles.get(i)));
        }

        // The argument 0, 1 or 2 is the same index as the matching title, so the fragment at each
        // position shows the records for that tab.
        this.fragments.add(CatchRecordFragment.newInstance(0));
        this.fragments.add(CatchRecordFragment.newInstance(1));
        this.fragments.add(CatchRecordFragment.newInstance(2));
        FragmentManager fragmentManager = this.getSupportFragmentManager();

        // The adapter gets the same fragment and title lists, so it has three pages.
        this.pagerAdapter = new TitlePagerAdapter(fragmentManager, this.fragments, this.titles);
        ((ViewPager) this.findViewCached(R.id.record_page)).setAdapter(this.pagerAdapter);
        ((ViewPager) this.findViewCached(R.id.record_page)).setOffscreenPageLimit(3);
        ((TabLayout) this.findViewCached(R.id.catch_record_tabLayout)).setupWithViewPager((ViewPager) this.findViewCached(R.id.record_page));
    }
    /**
     * Static helper that receives the activity explicitly and closes it.
     */
    private static  void onBackClick(
            CatchRecordActivity activity, View it) {
        activity.finish();
    }

    /**
     * Sets the catch-record title, blanks the right-hand text and makes the back text finish the
     * screen.
     */
    private void initTitleBar() {
        ((TextView) this.findViewCached(R.id.tv_mine_title)).setText(this.getResources().getString(R.string.catch_record));
        ((TextView) this.findViewCached(R.id.mine_tv_loginout)).setText("");
        final CatchRecordActivity that = this;
        ((TextView) this.findViewCached(R.id.iv_mine_back)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                CatchRecordActivity.onBackClick(that, it);
            }
        });
    }

    /**
     * Maps each view id to its view for the life of this activity; setupTabsAndPager looks up the
     * tab layout and pager many times, and these repeated lookups skip findViewById.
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
     * The base initViews runs first, then the title bar, then the tabs and pager.
     */
    @Override
    public void initViews() {
        super.initViews();
        this.initTitleBar();
        this.setupTabsAndPager();
    }

    /**
     * Supplies the content layout whose views initViews looks up.
     */
    @Override
    public void setLayout() {
        this.setContentLayout(R.layout.activity_catch_record);
    }
}
