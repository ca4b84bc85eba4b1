/*
 * Drives the home screen. It builds a tab strip and a ViewPager of DollListPageFragment pages from
 * a comma-separated tag list fetched from the server. It wires buttons to the me, recharge, chat
 * and mall screens, and fetches several configuration values that it stores through
 * ResetApplication or UserSession. Views are reached through getCachedView, which memoizes
 * findViewById results in viewCache. Tab setup is asynchronous: initView calls loadTopTag, and
 * only its success callback fills the title lists, collapses the search bar and then calls
 * setupViewPager, so the pager has no adapter until that reply arrives.
 */
package com.obrodex.fuhaozhuawawaji.hpage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.ResetApplication;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.common.CommonApi;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean;
import com.obrodex.fuhaozhuawawaji.me.ChatActivity;
import com.obrodex.fuhaozhuawawaji.me.MeActivity;
import com.obrodex.fuhaozhuawawaji.me.RechargeActivity;
import com.obrodex.fuhaozhuawawaji.me.bean.PicExchangeRoleBean;
import com.obrodex.fuhaozhuawawaji.me.bean.PicOfflineMachineBean;
import com.obrodex.fuhaozhuawawaji.me.bean.PlayingNoteBean;
import com.obrodex.fuhaozhuawawaji.me.bean.SignDtlBean;
import com.obrodex.fuhaozhuawawaji.me.bean.ToptagBean;
import com.obrodex.fuhaozhuawawaji.me.bean.WechatBean;
import com.obrodex.fuhaozhuawawaji.util.TabPageIndicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import adapter.TitlePagerAdapter;

import base.BaseActivity;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import util.SpUtils;
import util.ToastUtils;
import utils.UserSession;

import permission.PermissionHelper;

import retrofit2.Call;


public final class MainActivity extends BaseActivity {
    private TitlePagerAdapter pagerAdapter;
    private long lastBackPressTime;
    private ArrayList<SignDtlBean.SignDtl> signDtlList;
    /**
     * Memo of views by id, filled lazily by getCachedView. An id whose lookup returns null is
     * never stored, so it is looked up again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private final int permissionRequestCode = 1;
    /**
     * Titles read by both the TitlePagerAdapter and the tab indicator. The tag callback appends
     * the server tags here before setupViewPager builds the pages.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private final int defaultTabIndex = 6;
    private final int mallTabIndex = 9;
    private final int meTabIndex = 10;
    private final int loginRequestCode = 100;
    private final int payRequestCode = 101;
    private final int exchangeRequestCode = 102;
    private boolean firstLaunch = true;
    private int selectedIndex = -1;
    /**
     * Height that setSearchBarVisible(1) restores. It stays 102 until a successful tag load copies
     * the search bar's current layout height into it.
     */
    private int searchHeight = 102;
    private String currentTitle = "";
    /**
     * Latest comma-split tag list from the server; setupViewPager creates one numbered page per
     * entry.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();

    /**
     * These static bridges let the anonymous callbacks and CoinClaimCallback reach this activity's
     * members. CoinClaimCallback calls this one when its request reports auto-login.
     */
    public static final void callRefreshAfterAutoLogin(MainActivity activity) {
        activity.autoLogin();
    }

    public static final ProgressBar getProgressBar(MainActivity activity) {
        return activity.getProgressBar();
    }

    public static final ArrayList<String> getTitleList(MainActivity activity) {
        return activity.titles;
    }

    public static final void callSetupViewPager(MainActivity activity) {
        activity.setupViewPager();
    }

    /**
     * Builds pages in this order: a leading page with index 1 and an empty title, one page per tab
     * title numbered from 2, and a trailing index-1 page titled 兑换. For tags "A,B" that gives
     * (1,""), (2,"A"), (3,"B"), (1,"兑换"). The fragments list is not cleared first, so each call
     * appends to it.
     */
    private final void setupViewPager() {
        this.fragments.add(DollListPageFragment.newInstance(1, ""));
        int i = 1;
        for (String title : this.tabTitles) {
            i++;
            this.fragments.add(DollListPageFragment.newInstance(i, title));
        }
        this.fragments.add(DollListPageFragment.newInstance(1, "兑换"));
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The adapter shares the same fragments and titles lists. The offscreen limit of 3 set
        // right after replaces the title-count limit that the tag callback set just before calling
        // this method.
        this.pagerAdapter = new TitlePagerAdapter(supportFragmentManager, this.fragments, this.titles);
        ((ViewPager) getCachedView(R.id.hp_page)).setAdapter(this.pagerAdapter);
        ((ViewPager) getCachedView(R.id.hp_page)).setOffscreenPageLimit(3);
    }

    /**
     * Fetches the tab tags once. Only a reply with a non-empty value reaches setupViewPager, so a
     * null or empty value leaves the pager without pages.
     */
    private final void loadTopTag() {
        Call<HttpResult<ToptagBean>> topTag;
        MyCallback<ToptagBean, HttpResult<ToptagBean>> myCallback;
        // Channels 588995 and 588994 load their tabs from the alternate endpoint
        if (StringsKt.contains(CommonApi.tabdot, "588995", false) || StringsKt.contains(CommonApi.tabdot, "588994", false)) {
            // Both branches install identical callbacks; only the request differs.
            topTag = RetrofitService.INSTANCE.createAPI().getTopTagVivo();
            myCallback = new MyCallback<ToptagBean, HttpResult<ToptagBean>>() {
                @Override
                public void onSuccess(ToptagBean toptagBean) {
                    if (toptagBean == null) {
                        return;
                    }
                    CharSequence value = toptagBean.getValue();
                    if (value == null || value.length() == 0) {
                        return;
                    }
                    MainActivity mainActivity = MainActivity.this;
                    // Splits on every comma with no limit, so "A,B,C" yields three titles and
                    // "A,,B" yields an empty middle title.
                    List parts = StringsKt.split(value, new String[]{","}, false, 0);
                    mainActivity.setTabTitles((ArrayList) parts);
                    if (MainActivity.this.getTabTitles() == null || MainActivity.this.getTabTitles().size() < 1) {
                        return;
                    }
                    // Appends rather than replaces, adding the new tags after anything already in
                    // the shared title list.
                    for (String str : MainActivity.this.getTabTitles()) {
                        MainActivity.getTitleList(MainActivity.this).add(str);
                    }
                    ((TabPageIndicator) MainActivity.this.getCachedView(R.id.tabLayout)).setTab(MainActivity.getTitleList(MainActivity.this));
                    ((TabPageIndicator) MainActivity.this.getCachedView(R.id.tabLayout)).setViewPager((ViewPager) MainActivity.this.getCachedView(R.id.hp_page));
                    ((ViewPager) MainActivity.this.getCachedView(R.id.hp_page)).setOffscreenPageLimit(MainActivity.getTitleList(MainActivity.this).size());
                    ((TabPageIndicator) MainActivity.this.getCachedView(R.id.tabLayout)).setSliderColor(MainActivity.this.getResources().getColor(R.color.black));
                    ((TabPageIndicator) MainActivity.this.getCachedView(R.id.tabLayout)).setTextSize(13.0f);
                    ((TabPageIndicator) MainActivity.this.getCachedView(R.id.tabLayout)).setSelectTextSize(13.0f);
                    ((TabPageIndicator) MainActivity.this.getCachedView(R.id.tabLayout)).setSelectTextColor(MainActivity.this.getResources().getColor(R.color.black));
                    ((TabPageIndicator) MainActivity.this.getCachedView(R.id.tabLayout)).setUnSelectTextColor(MainActivity.this.getResources().getColor(R.color.black));
                    // Saves the bar's current height for setSearchBarVisible(1) to restore, then
                    // sets the height to zero to hide it.
                    ViewGroup.LayoutParams layoutParams = ((LinearLayout) MainActivity.this.getCachedView(R.id.line_sousuo)).getLayoutParams();
                    MainActivity.this.setSearchHeight(layoutParams.height);
                    layoutParams.height = 0;
                    // The pager is built last, after the titles and indicator are in place.
                    MainActivity.callSetupViewPager(MainActivity.this);
                }

                @Override
                public void onFailed(HttpResult.ErrorCtx errorCtx) {
                    // A null error context returns early and leaves the progress bar as it was.
                    // Otherwise the bar is hidden before any message is shown.
                    if (errorCtx == null) {
                        return;
                    }
                    ProgressBar progressBar = MainActivity.getProgressBar(MainActivity.this);
                    progressBar.setVisibility(View.GONE);
                    if (errorCtx.getErrorMsg() != null) {
                        ToastUtils.show(errorCtx.getErrorMsg());
                    }
                }

                // An auto-login signal for the tag request is ignored.
                @Override
                public void onAutoLogin() {
                }
            };
        } else {
            // Endpoint for every other channel value. Its callback repeats the first branch step
            // for step.
            topTag = RetrofitService.INSTANCE.createAPI().getTopTag();
            myCallback = new MyCallback<ToptagBean, HttpResult<ToptagBean>>() {
                @Override
                public void onSuccess(ToptagBean toptagBean) {
                    if (toptagBean == null) {
                        return;
                    }
                    CharSequence value = toptagBean.getValue();
                    if (value == null || value.length() == 0) {
                        return;
                    }
                    MainActivity mainActivity = MainActivity.this;
                    List parts = StringsKt.split(value, new String[]{","}, false, 0);
                    mainActivity.setTabTitles((ArrayList) parts);
                    if (MainActivity.this.getTabTitles() == null || MainActivity.this.getTabTitles().size() < 1) {
                        return;
                    }
                    for (String str : MainActivity.this.getTabTitles()) {
                        MainActivity.getTitleList(MainActivity.this).add(str);
                    }
                    ((TabPageIndicator) MainActivity.this.getCachedView(R.id.tabLayout)).setTab(MainActivity.getTitleList(MainActivity.this));
                    ((TabPageIndicator) MainActivity.this.getCachedView(R.id.tabLayout)).setViewPager((ViewPager) MainActivity.this.getCachedView(R.id.hp_page));
                    ((ViewPager) MainActivity.this.getCachedView(R.id.hp_page)).setOffscreenPageLimit(MainActivity.getTitleList(MainActivity.this).size());
                    ((TabPageIndicator) MainActivity.this.getCachedView(R.id.tabLayout)).setSliderColor(MainActivity.this.getResources().getColor(R.color.black));
                    ((TabPageIndicator) MainActivity.this.getCachedView(R.id.tabLayout)).setTextSize(13.0f);
                    ((TabPageIndicator) MainActivity.this.getCachedView(R.id.tabLayout)).setSelectTextSize(13.0f);
                    ((TabPageIndicator) MainActivity.this.getCachedView(R.id.tabLayout)).setSelectTextColor(MainActivity.this.getResources().getColor(R.color.black));
                    ((TabPageIndicator) MainActivity.this.getCachedView(R.id.tabLayout)).setUnSelectTextColor(MainActivity.this.getResources().getColor(R.color.black));
                    ViewGroup.LayoutParams layoutParams = ((LinearLayout) MainActivity.this.getCachedView(R.id.line_sousuo)).getLayoutParams();
                    MainActivity.this.setSearchHeight(layoutParams.height);
                    layoutParams.height = 0;
                    MainActivity.callSetupViewPager(MainActivity.this);
                }

                @Override
                public void onFailed(HttpResult.ErrorCtx errorCtx) {
                    if (errorCtx == null) {
                        return;
                    }
                    ProgressBar progressBar = MainActivity.getProgressBar(MainActivity.this);
                    progressBar.setVisibility(View.GONE);
                    if (errorCtx.getErrorMsg() != null) {
                        ToastUtils.show(errorCtx.getErrorMsg());
                    }
                }

                @Override
                public void onAutoLogin() {
                }
            };
        }
        // The request runs asynchronously, so initView carries on and returns before any tabs
        // exist.
        topTag.enqueue(myCallback);
    }

    /**
     * Double-press exit. A press more than 2000 ms after the last recorded one shows a toast and
     * records the time; a press within 2000 ms finishes the activity. With presses at 0 and 1500
     * ms, the second one finishes; at 0 and 2500 ms, the second only toasts again and restarts the
     * window. lastBackPressTime starts at 0, so the first press always toasts.
     */
    private final void handleBackPress() {
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出！", Toast.LENGTH_SHORT).show();
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Opens MeActivity through the base class's openActivity; the view parameter only matches the
     * click-listener shape.
     */
    private static final void openMe(MainActivity activity, View view) {
        activity.openActivity(activity, MeActivity.class);
    }

    private final void setupHeadClick() {
        ((LinearLayout) getCachedView(R.id.img_head)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MainActivity.openMe(MainActivity.this, view);
            }
        });
    }

    /**
     * This opener and the two below start explicit intents with no extras.
     */
    private static final void openRecharge(MainActivity activity, View view) {
        Intent intent = new Intent(activity, (Class<?>) RechargeActivity.class);
        activity.startActivity(intent);
    }

    private static final void openChat(MainActivity activity, View view) {
        Intent intent = new Intent(activity, (Class<?>) ChatActivity.class);
        activity.startActivity(intent);
    }

    private static final void openExchangeMall(MainActivity activity, View view) {
        Intent intent = new Intent(activity, (Class<?>) MallActivity.class);
        activity.startActivity(intent);
    }

    private static final void onDelayedInit() {
    }

    /**
     * Returns the view for an id from viewCache, falling back to findViewById on a miss. Only
     * non-null results are cached. An id absent from the layout returns null, and the callers'
     * casts pass that null on.
     */
    public View getCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            if (view != null) {
                map.put(Integer.valueOf(i), view);
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * When i is 1, shows the bar at the saved height and stores the isAskWritePermission flag as
     * true in SpUtils. Any other value sets the height to zero.
     */
    public final void setSearchBarVisible(int i) {
        ViewGroup.LayoutParams layoutParams = ((LinearLayout) getCachedView(R.id.line_sousuo)).getLayoutParams();
        if (i == 1) {
            layoutParams.height = this.searchHeight;
            SpUtils.putBoolean("isAskWritePermission", true);
        } else {
            layoutParams.height = 0;
        }
    }

    /**
     * Starts the head click and the tag load first, then the button listeners, then five
     * independent configuration requests whose replies can arrive in any order.
     */
    @Override
    public void initView() {
        super.initView();
        this.signDtlList = new ArrayList<>();
        setupHeadClick();
        loadTopTag();
        ((LinearLayout) findViewById(R.id.btnExchangMall)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MainActivity.openExchangeMall(MainActivity.this, view);
            }
        });
        ((LinearLayout) findViewById(R.id.btnkefu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MainActivity.openChat(MainActivity.this, view);
            }
        });
        ((LinearLayout) findViewById(R.id.img_chongzhi)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MainActivity.openRecharge(MainActivity.this, view);
            }
        });
        RetrofitService service = RetrofitService.INSTANCE;
        service.createAPI().getWechat().enqueue(new MyCallback<WechatBean, HttpResult<WechatBean>>() {
            @Override
            public void onSuccess(WechatBean wechatBean) {
                if (wechatBean == null) {
                    return;
                }
                // Store one of the comma-separated account ids, or a default one
                List list = StringsKt.split(wechatBean.getValue(), new char[]{','}, false, 0);
                // The random pick works like this: shuffling 1..size and taking the first value
                // gives a 1-based position, and subtracting 1 makes it an index. With three ids
                // the stored value is list[0], list[1] or list[2]. The fixed fallback is stored
                // only when the list is empty.
                ResetApplication.saveString("wechat_official",
                        list.size() > 0
                        ? (String) list.get(((Number) CollectionsKt.first(CollectionsKt.shuffled(new IntRange(1,
                        list.size())))).intValue() - 1) : "sample_official");
            }

            @Override
            public void onAutoLogin() {
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
            }
        });
        // The note is stored as returned, with no empty check, unlike the two picture values
        // below.
        service.createAPI().getPlayingNote().enqueue(new MyCallback<PlayingNoteBean, HttpResult<PlayingNoteBean>>() {
            @Override
            public void onSuccess(PlayingNoteBean playingNoteBean) {
                if (playingNoteBean == null) {
                    return;
                }
                ResetApplication.saveString("playing_note", playingNoteBean.getValue());
            }

            @Override
            public void onAutoLogin() {
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
            }
        });
        service.createAPI().getPicExchangeRole().enqueue(new MyCallback<PicExchangeRoleBean, HttpResult<PicExchangeRoleBean>>() {
            @Override
            public void onSuccess(PicExchangeRoleBean picExchangeRoleBean) {
                // A null or empty value is skipped, so an earlier stored value is not overwritten.
                if (picExchangeRoleBean == null || picExchangeRoleBean.getValue() == null || picExchangeRoleBean.getValue().length() < 1) {
                    return;
                }
                ResetApplication.saveString("pic_exchange_role", picExchangeRoleBean.getValue());
            }

            @Override
            public void onAutoLogin() {
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
            }
        });
        service.createAPI().getPicOfflineMachine().enqueue(new MyCallback<PicOfflineMachineBean, HttpResult<PicOfflineMachineBean>>() {
            @Override
            public void onSuccess(PicOfflineMachineBean picOfflineMachineBean) {
                // This uses the same skip rule as the exchange picture above.
                if (picOfflineMachineBean == null || picOfflineMachineBean.getValue() == null || picOfflineMachineBean.getValue().length() < 1) {
                    return;
                }
                ResetApplication.saveString("pic_offline_machine", picOfflineMachineBean.getValue());
            }

            @Override
            public void onAutoLogin() {
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
            }
        });
        // Any failure reported for this request clears the whole UserSession, while a non-null
        // success replaces the stored user.
        service.createAPI().getPersonalInfo().enqueue(new MyCallback<PersonalBean, HttpResult<PersonalBean>>() {
            @Override
            public void onSuccess(PersonalBean personalBean) {
                UserSession userSession = UserSession.INSTANCE;
                // A null body leaves the session as it is.
                if (personalBean == null) {
                    return;
                }
                userSession.saveUser(personalBean);
            }

            @Override
            public void onAutoLogin() {
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
                UserSession.INSTANCE.clear();
            }
        });
        // The no-argument Handler uses the calling thread's looper, so onDelayedInit runs on that
        // thread about 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                MainActivity.onDelayedInit();
            }
        }, 100L);
    }

    @Override
    public void initLayout() {
        // The layout must supply every id this class casts: hp_page, tabLayout, line_sousuo,
        // img_head, btnExchangMall, btnkefu and img_chongzhi.
        setContentLayout(R.layout.activity_main);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // Close a duplicate instance started again from the launcher
        if (!isTaskRoot() && intent != null && intent.hasCategory("android.intent.category.LAUNCHER") && intent.getAction() != null && intent.getAction().equals("android.intent.action.MAIN")) {
            // finish() does not leave onCreate; the activity closes after this method and the base
            // class's work have completed.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key counts, and returning
        // true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final ArrayList<String> getTabTitles() {
        return this.tabTitles;
    }

    /**
     * Passes i to the indicator unchecked, so it must be a valid tab position.
     */
    public final void selectTab(int i) {
        ((TabPageIndicator) getCachedView(R.id.tabLayout)).setCurrentPosition(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public final void setSearchHeight(int i) {
        this.searchHeight = i;
    }

    /**
     * Stores the given list reference as is; loadTopTag passes the list produced by split.
     */
    public final void setTabTitles(ArrayList<String> arrayList) {
        this.tabTitles = arrayList;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which the platform sends when the request is interrupted, returns
        // without reaching the base class.
        if (grantResults.length < 1) {
            return;
        }
        if (requestCode == this.permissionRequestCode) {
            // Only the first result is checked, and a
            // grant needs no further action.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // A denial for request code 1 is always reported as READ_EXTERNAL_STORAGE,
                // whichever permissions were actually requested.
                PermissionHelper.onPermissionDenied(this, "android.permission.READ_EXTERNAL_STORAGE");
                return;
            }
            return;
        }
        // Results for any other request code go to the base implementation.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
