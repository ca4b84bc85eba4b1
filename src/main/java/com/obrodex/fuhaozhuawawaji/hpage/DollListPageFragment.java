/*
 * Shows a two-column grid of doll machines filtered by a category text, fetched ten rooms per
 * request and extended page by page as the user scrolls. Every load goes through loadDolls, which
 * sets pageNo, calls the room list service and hands the reply to showDolls, showNoMoreData or
 * onLoadFailed; these end the swipe refresh, the ListPageHelper state or the adapter's load-more
 * footer. An empty filterText marks the home page, where the header with search box, banner,
 * category buttons and WeChat button is shown. On that page banner images, banner links, the video
 * address, invite info and notices are also fetched. pageNo, totalPages, filterText and dollList
 * are shared by the refresh, load-more and button callbacks, and initView relies on the views
 * found in createContentView and the filter read in readArguments.
 */
package com.obrodex.fuhaozhuawawaji.hpage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.ResetApplication;
import com.obrodex.fuhaozhuawawaji.bean.DollBean;
import com.obrodex.fuhaozhuawawaji.bean.DollRoomBean;
import com.obrodex.fuhaozhuawawaji.hpage.adpater.DollGridAdapter;
import com.obrodex.fuhaozhuawawaji.hpage.bean.SystemBulletin;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.me.AddWechatActivity;
import com.obrodex.fuhaozhuawawaji.me.SearchActivity;
import com.obrodex.fuhaozhuawawaji.me.TopDetailActivity;
import com.obrodex.fuhaozhuawawaji.me.bean.MyInvitationInfoBean;
import com.obrodex.fuhaozhuawawaji.me.bean.ToptagBean;
import com.obrodex.fuhaozhuawawaji.me.bean.VideoIPBean;
import com.obrodex.fuhaozhuawawaji.play.CatchDollKotlinCustomActivity;
import com.obrodex.fuhaozhuawawaji.play.CatchDollKotlinCustomExchangeActivity;
import com.obrodex.fuhaozhuawawaji.play.CatchDollKotlinCustomTuiActivity;
import com.obrodex.fuhaozhuawawaji.play.fragment.BaseDollFragment;
import com.obrodex.fuhaozhuawawaji.widget.VerticalSwipeRefreshLayout;
import com.obrodex.fuhaozhuawawaji.widget.banner.BannerLayout;

import java.util.ArrayList;

import widget.ListPageHelper;
import util.ToastUtils;
import utils.UserSession;

/**
 * Each path that changes the filter or refreshes (header button, swipe, retry) reloads from page
 * 1, so pageNo and the adapter never mix rows from two filters.
 */
public class DollListPageFragment extends BaseDollFragment {

    private RecyclerView dollRecycler;
    private VerticalSwipeRefreshLayout refreshLayout;

    //添加微信
    private LinearLayout wechatButton;
    /**
     * Bulletin list from the last successful loadNotices, replaced as a whole on each success.
     */
    private ArrayList<DollBean> notices;

    //数据加载的页面的机制 有数据和无数据的UI
    //真正的页面是一个View 没有数据的页面是另一个View
    private ListPageHelper listHelper;
    //数据
    private ArrayList<DollBean> dollList = new ArrayList<>();
    /**
     * Owns the rows on screen plus the header view; the load-more footer state is driven through
     * it.
     */
    private DollGridAdapter gridAdapter;
    /**
     * Page last requested, starting at 1; load-more raises it before the request and onLoadFailed
     * lowers it again, so a failed later page is requested again on the next load-more.
     */
    public int pageNo = 1;
    /**
     * Copied from each successful reply; it stays 0 until the first reply, so a load-more before
     * then ends the list because 1 < 0 is false.
     */
    private int totalPages = 0;

    /**
     * Gets its image URLs and click listener from the getBannerImg and getBannerLink callbacks in
     * loadBanners.
     */
    private BannerLayout bannerLayout;

    //列表头部view（搜索框、banner、分类按钮）
    private View headView;

    private TextView invitationText;

    /**
     * Sent as the room type; the empty string means the home page and is replaced by "一元" only in
     * the request. Header category buttons overwrite it.
     */
    public String filterText;
    /**
     * Read from the "filter" argument.
     */
    private int filterType = 0;

    /**
     * Stays "" until getVideoIP succeeds; an exchange item opened before that gets "" as its
     * VideoIP extra.
     */
    private String videoIP = "";

    /**
     * Cast from activity in initView; the category buttons call selectTab on it with their own
     * index.
     */
    private MainActivity mainActivity;

    /**
     * Ten button and label pairs; pair n is looked up and bound only when tabTitles has more than
     * n-1 entries, so with 4 titles pairs 5 to 10 stay null.
     */
    private LinearLayout btn1Layout;    //分类按钮
    private TextView txt1Label;    //分类标题
    private LinearLayout btn2Layout;    //分类按钮
    private TextView txt2Label;    //分类标题
    private LinearLayout btn3Layout;    //分类按钮
    private TextView txt3Label;    //分类标题
    private LinearLayout btn4Layout;    //分类按钮
    private TextView txt4Label;    //分类标题
    private LinearLayout btn5Layout;    //分类按钮
    private TextView txt5Label;    //分类标题
    private LinearLayout btn6Layout;    //分类按钮
    private TextView txt6Label;    //分类标题
    private LinearLayout btn7Layout;    //分类按钮
    private TextView txt7Label;    //分类标题
    private LinearLayout btn8Layout;    //分类按钮
    private TextView txt8Label;    //分类标题
    private LinearLayout btn9Layout;    //分类按钮
    private TextView txt9Label;    //分类标题
    private LinearLayout btn10Layout;   //分类按钮
    private TextView txt10Label;    //分类标题

    /**
     * Stores the type under "filter" and the text under "strfilter", the keys readArguments reads
     * back.
     */
    public static DollListPageFragment newInstance(int type, String content) {
        DollListPageFragment f = new DollListPageFragment();
        //构建一个Bundle的类 用来当做复制物
        Bundle args = new Bundle();
        //Bundle 复制相关参数列表
        args.putInt("filter", type);
        // Passing "" as content makes the fragment the home page with the header shown.
        args.putString("strfilter", content);
        //通过这个类进行页面传值
        //当fragment还没有展现在界面上时可以调用此方法
        f.setArguments(args);
        return f;
    }

    @Override
    public void readArguments() {
        // getArguments is only filled when the fragment was built through newInstance.
        Bundle args = getArguments();
        filterType = args.getInt("filter", 0);
        // The "" default means a missing text also gives the home page.
        filterText = args.getString("strfilter", "");
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Inflated without a parent and returned from getContentView so the helper can place it.
        View view = inflater.inflate(R.layout.fragment_doll, null);
        dollRecycler = view.findViewById(R.id.doll_recycler_list);
        refreshLayout = view.findViewById(R.id.refresh);
        Log.i("DollListPageFragment", "setContentView()");

        // The no-data layout is handed to ListPageHelper next to the content view.
        View emptyView = inflater.inflate(R.layout.layout_no_notice, null);
        listHelper = new ListPageHelper(getActivity(), emptyView) {
            @Override
            protected View getContentView() {
                return view;
            }

            @Override
            protected void onRetry() {
                //首页刷新时重新加载banner和公告
                if ("".equals(filterText)) {
                    loadBanners();
                    bindWechatButton();
                }
                //刷新页面时加载娃娃机数据列表
                loadDolls(1);
            }

            @Override
            public Object getNetData() {
                // Returns the same list showDolls fills, so it holds the rows of every page loaded
                // since the last page 1.
                return dollList;
            }
        };
        // The helper, not the inflated layout, becomes the fragment's view.
        return listHelper;
    }

    /**
     * 首次加载数据
     */
    @Override
    protected void loadData() {
        // The first load always starts at page 1 with the filter read from the arguments.
        loadDolls(1);
    }

    @Override
    protected void initView() {
        gridAdapter = new DollGridAdapter();
        // Two columns, scrolling vertically, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        dollRecycler.setLayoutManager(layoutManager);
        // Scrolling stays with the RecyclerView itself rather than being shared with a scrolling
        // parent.
        dollRecycler.setNestedScrollingEnabled(false);
        dollRecycler.setAdapter(gridAdapter);

        // Inflated once without a parent; it becomes the adapter's header further down, above the
        // grid rows.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.main_head_view, null);
        //标签搜索的editText
        EditText soukeyEdt = headView.findViewById(R.id.edt_soukey);
        soukeyEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reads the current text when the keyboard action fires; toString never returns
                // null, so only the length test matters.
                EditText edt = (EditText) headView.findViewById(R.id.edt_soukey);
                String keyName = edt.getText().toString();
                // A non-empty keyword opens SearchActivity with it under "parm" inside a bundle
                // stored as "data"; an empty one only shows a toast and clears the box.
                if (keyName != null && keyName.length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("parm", keyName);

                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("data", bundle);
                    startActivity(intent);
                } else {
                    ToastUtils.show("请输入商品名称");
                    edt.setText("");
                }
                // Returning false leaves the default handling of the editor action in place.
                return false;
            }
        });
        bannerLayout = headView.findViewById(R.id.banner);

        wechatButton = headView.findViewById(R.id.dtl_btn);

        //点击tab页，切换到其它tab页面
        mainActivity = (MainActivity) activity;       //获得Activity对象
        ArrayList<String> tabTitles = mainActivity.getTabTitles();     //获得tabTitles
        // Each block below binds one header button only if the title list reaches its index.
        if (tabTitles != null && tabTitles.size() > 0) {
            txt1Label = (TextView) headView.findViewById(R.id.dtl_txt1);
            txt1Label.setText(tabTitles.get(0));
            btn1Layout = (LinearLayout) headView.findViewById(R.id.dtl_btn1);
            btn1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // filterText is set before loadDolls so the request uses the chosen title; the
                    // header stays visible and the banners are not reloaded.
                    filterText = tabTitles.get(0);
                    loadDolls(1);                    //加载第一页数据
                    mainActivity.selectTab(0);
                }
            });
        }
        if (tabTitles != null && tabTitles.size() > 1) {
            txt2Label = (TextView) headView.findViewById(R.id.dtl_txt2);
            txt2Label.setText(tabTitles.get(1));
            btn2Layout = (LinearLayout) headView.findViewById(R.id.dtl_btn2);
            btn2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterText = tabTitles.get(1);
                    loadDolls(1);                    //加载第一页数据
                    mainActivity.selectTab(1);
                }
            });
        }
        if (tabTitles != null && tabTitles.size() > 2) {
            txt3Label = (TextView) headView.findViewById(R.id.dtl_txt3);
            txt3Label.setText(tabTitles.get(2));
            btn3Layout = (LinearLayout) headView.findViewById(R.id.dtl_btn3);
            btn3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterText = tabTitles.get(2);
                    loadDolls(1);                    //加载第一页数据
                    mainActivity.selectTab(2);
                }
            });
        }
        if (tabTitles != null && tabTitles.size() > 3) {
            txt4Label = (TextView) headView.findViewById(R.id.dtl_txt4);
            txt4Label.setText(tabTitles.get(3));
            btn4Layout = (LinearLayout) headView.findViewById(R.id.dtl_btn4);
            btn4Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterText = tabTitles.get(3);
                    loadDolls(1);                    //加载第一页数据
                    mainActivity.selectTab(3);
                }
            });
        }
        if (tabTitles != null && tabTitles.size() > 4) {
            txt5Label = (TextView) headView.findViewById(R.id.dtl_txt5);
            txt5Label.setText(tabTitles.get(4));
            btn5Layout = (LinearLayout) headView.findViewById(R.id.dtl_btn5);
            btn5Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterText = tabTitles.get(4);
                    loadDolls(1);                    //加载第一页数据
                    mainActivity.selectTab(4);
                }
            });
        }
        if (tabTitles != null && tabTitles.size() > 5) {
            txt6Label = (TextView) headView.findViewById(R.id.dtl_txt6);
            txt6Label.setText(tabTitles.get(5));
            btn6Layout = (LinearLayout) headView.findViewById(R.id.dtl_btn6);
            btn6Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterText = tabTitles.get(5);
                    loadDolls(1);                    //加载第一页数据
                    mainActivity.selectTab(5);
                }
            });
        }
        if (tabTitles != null && tabTitles.size() > 6) {
            txt7Label = (TextView) headView.findViewById(R.id.dtl_txt7);
            txt7Label.setText(tabTitles.get(6));
            btn7Layout = (LinearLayout) headView.findViewById(R.id.dtl_btn7);
            btn7Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterText = tabTitles.get(6);
                    loadDolls(1);                    //加载第一页数据
                    mainActivity.selectTab(6);
                }
            });
        }
        if (tabTitles != null && tabTitles.size() > 7) {
            txt8Label = (TextView) headView.findViewById(R.id.dtl_txt8);
            txt8Label.setText(tabTitles.get(7));
            btn8Layout = (LinearLayout) headView.findViewById(R.id.dtl_btn8);
            btn8Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterText = tabTitles.get(7);
                    loadDolls(1);                    //加载第一页数据
                    mainActivity.selectTab(7);
                }
            });
        }
        if (tabTitles != null && tabTitles.size() > 8) {
            txt9Label = (TextView) headView.findViewById(R.id.dtl_txt9);
            txt9Label.setText(tabTitles.get(8));
            btn9Layout = (LinearLayout) headView.findViewById(R.id.dtl_btn9);
            btn9Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterText = tabTitles.get(8);
                    loadDolls(1);                    //加载第一页数据
                    mainActivity.selectTab(8);
                }
            });
        }
        if (tabTitles != null && tabTitles.size() > 9) {
            txt10Label = (TextView) headView.findViewById(R.id.dtl_txt10);
            txt10Label.setText(tabTitles.get(9));
            btn10Layout = (LinearLayout) headView.findViewById(R.id.dtl_btn10);
            btn10Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterText = tabTitles.get(9);
                    loadDolls(1);                    //加载第一页数据
                    mainActivity.selectTab(9);
                }
            });
        }

        //头部view默认不可见
        headView.setVisibility(View.GONE);
        //添加头部view
        gridAdapter.addHeaderView(headView);

        //只有首页需要展示公告+列表
        if ("".equals(filterText)) {
            headView.setVisibility(View.VISIBLE);
            loadBanners();
            bindWechatButton();
        } else if ("兑换".equals(filterText)) {
            headView.setVisibility(View.GONE);
        }

        // A swipe reloads page 1 with the current filterText, then sets the search bar to 0 and
        // selects tab 0; filterText itself is not reset.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDolls(1);

                MainActivity mainActivity = (MainActivity) activity;       //获得Activity对象
                mainActivity.setSearchBarVisible(0);
                mainActivity.selectTab(0);
            }
        });

        gridAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // With pageNo 2 and totalPages 3 the next page 3 is requested; with pageNo 3 and
                // totalPages 3 the footer shows the end instead.
                if (pageNo < totalPages) {
                    ++pageNo;
                    loadDolls(2);
                } else {
                    gridAdapter.loadMoreEnd();
                }

                MainActivity mainActivity = (MainActivity) activity;       //获得Activity对象
                // Past page 1 every filter except "兑换" sets the search bar to 1, so the home
                // branch below is reached only while pageNo is 1, setting it to 0.
                if (pageNo > 1 && !"兑换".equals(filterText)) {
                    mainActivity.setSearchBarVisible(1);
                } else if ("".equals(filterText)) {
                    mainActivity.setSearchBarVisible(0);
                }
            }
        }, dollRecycler);

        //不满一页不显示footview
        gridAdapter.disableLoadMoreIfNotFullPage();
        //列表点击事件
        gridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = null;

                // The name picks the screen: a name containing "（兑换" goes to exchange even if it
                // also contains "推币", since that test comes first.
                String name = gridAdapter.getData().get(position).getName();

                //若名字中包含代表可兑换的名称
                if (name.contains("（兑换")) {
                    //跳转到兑换界面
                    intent = new Intent(getActivity(), CatchDollKotlinCustomExchangeActivity.class);
                    //向下个界面传递数据
                    intent.putExtra("machineId", gridAdapter.getData().get(position).getMachineId());
                    intent.putExtra("imagePath", gridAdapter.getData().get(position).getImagePath());
                    // The exchange screen gets the video address instead of the two stream keys.
                    intent.putExtra("VideoIP", videoIP);
                } else if (name.contains("推币")) {
                    intent = new Intent(getActivity(), CatchDollKotlinCustomTuiActivity.class);
                    //向下个界面传递数据
                    intent.putExtra("machineId", gridAdapter.getData().get(position).getMachineId());
                    intent.putExtra("imagePath", gridAdapter.getData().get(position).getImagePath());
                    // The coin-pusher screen also gets machine number, coin and name on top of the
                    // stream keys.
                    intent.putExtra("newFrontStreamKeyFull", gridAdapter.getData().get(position).getNewFrontStreamKeyFull());
                    intent.putExtra("newSideStreamKeyFull", gridAdapter.getData().get(position).getNewSideStreamKeyFull());
                    intent.putExtra("machineNo", gridAdapter.getData().get(position).getMachineNo());
                    intent.putExtra("coin", gridAdapter.getData().get(position).getCoin());
                    intent.putExtra("name", gridAdapter.getData().get(position).getName());
                } else {    //不可兑换
                    //跳转到抓娃娃界面
                    intent = new Intent(getActivity(), CatchDollKotlinCustomActivity.class);
                    intent.putExtra("machineId", gridAdapter.getData().get(position).getMachineId());
                    intent.putExtra("imagePath", gridAdapter.getData().get(position).getImagePath());
                    intent.putExtra("newFrontStreamKeyFull", gridAdapter.getData().get(position).getNewFrontStreamKeyFull());
                    intent.putExtra("newSideStreamKeyFull", gridAdapter.getData().get(position).getNewSideStreamKeyFull());
                }

                // One of the three branches always sets intent, so it is never null here.
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("DollListPageFragment", "onResume()");
    }

    /**
     * 展示娃娃列表
     */
    private void showDolls(ArrayList<DollBean> res) {
        //如果是第一页 先移除界面上原来的数据 再进行数据的添加
        if (pageNo == 1) {
            dollList.clear();
        }
        //进行数据的添加
        dollList.addAll(res);

        // Page 1 gives the adapter the reply list itself and ends the refresh; later pages are
        // appended and only the footer is told the load completed.
        if (pageNo == 1) {
            gridAdapter.setNewData(res);
            stopRefresh();
        } else {
            gridAdapter.addData(res);
            gridAdapter.loadMoreComplete();
        }
    }

    /**
     * 载入公告
     */
    private void loadNotices() {
        //获取公告
        RetrofitService.INSTANCE.createAPI().getSystemBannerList()
                //retrofit需要的回调接口 有两个泛型 一个是data类型 一个是code message等信息的类型
                .enqueue(new MyCallback<SystemBulletin, HttpResult<SystemBulletin>>() {
                    @Override
                    public void onSuccess(SystemBulletin res) {
                        //拿到数据 将数据设置到页面
                        notices = res.getVoList();
                        int cnt = res.getVoList().size();

                        for (int i = 0; i < cnt; ++i) {
                            LayoutInflater inflater = LayoutInflater.from(activity);
                            View view= inflater.inflate(R.layout.flipper_content, null);
                            TextView textView=(TextView)view.findViewById(R.id.flipper_text);
                            textView.setText(notices.get(i).getName());
                        }
                    }

                    @Override
                    public void onAutoLogin() {
                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx errorCtx) {
                    }
                });
    }

    /**
     * loadType 1 starts over at page 1; any other value uses pageNo as load-more already raised
     * it.
     */
    private void loadDolls(int loadType) {
        //首先判断加载方式 是新加载还是点击的更多数据
        if (loadType == 1) {
            pageNo = 1;
        }

        // An empty filter asks for "一元" rooms; filterText itself stays empty, so later checks
        // still see the home filter.
        String type = filterText;
        if (type.equals("")) {
            type = "一元";
        }
        // Arguments are 0, "", the type, the page number and a page size of 10.
        RetrofitService.INSTANCE.createAPINoCache().getRoomList(0, "", type, pageNo, 10)
                //retrofit需要的回调接口 有两个泛型 一个是data类型 一个是code message等信息的类型
                .enqueue(new MyCallback<DollRoomBean, HttpResult<DollRoomBean>>() {
                    @Override
                    public void onSuccess(DollRoomBean res) {
                        //拿到数据 将数据设置到页面
                        totalPages = res.getTotalPages();
                        ArrayList<DollBean> dolls = res.getVoList();
                        // An empty page 1 empties dollList and the adapter as any page 1 replaces
                        // them; an empty later page marks the list as finished.
                        if (dolls.size() > 0 || pageNo == 1) {
                            showDolls(dolls);
                        } else {
                            showNoMoreData();
                        }
                    }

                    @Override
                    public void onAutoLogin() {
                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx errorCtx) {
                        // The page counter and spinner are restored before the message is shown,
                        // so a retry requests the same page.
                        onLoadFailed();
                        if (null != errorCtx && null != errorCtx.getErrorMsg()) {
                            ToastUtils.show(errorCtx.getErrorMsg());
                        }
                    }
                });
    }

    /**
     * Starts three independent requests plus invite info when logged in; their callbacks can
     * finish in any order and each touches only its own state.
     */
    private void loadBanners() {
        if (UserSession.INSTANCE.isLoggedIn()) {
            loadInviteInfo();
        } else {
            if (invitationText != null) {
                invitationText.setText("可获得超多奖励");
            }
        }

        RetrofitService.INSTANCE.createAPI().getBannerImg().enqueue(new MyCallback<ToptagBean, HttpResult<ToptagBean>>() {
            @Override
            public void onSuccess(ToptagBean bean) {
                if (null == bean) {
                    return;
                }

                String url_images = bean.getValue();
                if (null == url_images || url_images.isEmpty()) {
                    return;
                }

                // Splits the comma list; split drops trailing empty entries but keeps inner ones.
                String[] strArrayImg = url_images.split(",");
                if (null == strArrayImg || strArrayImg.length < 1) {
                    return;
                }

                String configImg = null;
                ArrayList<String> imgs = new ArrayList<>();
                for (int i = 0; i < strArrayImg.length; i++) {
                    configImg = strArrayImg[i];
                    // Empty entries, as from "a,,b", skip the prefix and are still added, so the
                    // banner keeps one slot per entry.
                    if (null != configImg && !TextUtils.isEmpty(configImg)) {
                        //相对路径补全服务器地址
                        if (!strArrayImg[i].startsWith("http")) {
                            // A relative path such as "a.jpg" becomes the fixed server base
                            // followed by "a.jpg"; entries starting with "http" stay as they are.
                            strArrayImg[i] = "http://203.0.113.10:8000/" + strArrayImg[i];
                        }
                    }
                    imgs.add(strArrayImg[i]);
                }

                // Set only when at least one entry was found; every early return above leaves the
                // banner as it was.
                bannerLayout.setImageUrls(imgs);
            }

            @Override
            public void onAutoLogin() {
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
            }
        });

        RetrofitService.INSTANCE.createAPI().getBannerLink().enqueue(new MyCallback<ToptagBean, HttpResult<ToptagBean>>() {
            @Override
            public void onSuccess(ToptagBean bean) {
                if (null == bean)
                    return;

                String links = bean.getValue();
                if (null == links || links.isEmpty()) {
                    return;
                }

                // Links pair with images by position, so link n opens for image n only when both
                // lists come in the same order.
                String[] strArrayLink = links.split(",");
                if (null == strArrayLink || strArrayLink.length < 1) {
                    return;
                }

                final ArrayList<String> linkList = new ArrayList<>();
                for (int i = 0; i < strArrayLink.length; ++i) {
                    linkList.add(strArrayLink[i]);
                }
                //banner添加OnBannerItemClickListener事件，点击图片进入广告展示页面
                bannerLayout.setOnBannerItemClickListener(new BannerLayout.BannerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = null;

                        intent = new Intent(getActivity(), TopDetailActivity.class);
                        // position indexes linkList directly and must be less than the number of
                        // links.
                        intent.putExtra("parm", linkList.get(position));      //传递了对应banner图片对应的链接，即图片对应的广告
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onAutoLogin() {
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
            }
        });

        RetrofitService.INSTANCE.createAPI().getVideoIP().enqueue(new MyCallback<VideoIPBean, HttpResult<VideoIPBean>>() {
            @Override
            public void onSuccess(VideoIPBean bean) {
                if (null == bean) {
                    return;
                }

                // Replaced with whatever the reply holds, which the next exchange item click
                // passes on.
                videoIP = bean.getValue();
            }

            @Override
            public void onAutoLogin() {
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
            }
        });
    }

    /**
     * Each call replaces the WeChat button's click listener and fetches notices again.
     */
    private void bindWechatButton() {
        //加入微信按钮 加入微信按钮的点击事件
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                //更善用Intent管理页面之间的关系
                Intent intent = new Intent(getActivity(), AddWechatActivity.class);
                //按照逻辑 不同的页面可能需要传递多个参数 此时可以用包 多个包的时候就连用
                intent.putExtra("wechatid", 1);
                getActivity().startActivity(intent);
            }
        });
        //拿页面公告
        loadNotices();
    }

    /**
     * An empty page 1 only ends the refresh; an empty later page marks the list as finished.
     */
    private void showNoMoreData() {
        if (pageNo == 1) {
            stopRefresh();
        } else {
            gridAdapter.loadMoreEnd();
        }
    }

    /**
     * A failed page 1 only stops the refresh and keeps the rows already shown.
     */
    private void onLoadFailed() {
        if (pageNo == 1) {
            stopRefresh();
        } else {
            // the failed page is asked for again on the retry
            --pageNo;
            gridAdapter.loadMoreFail();
        }
    }

    /**
     * A swipe refresh is ended by turning off its spinner; a load not started by a swipe (first
     * load or retry) lets listHelper update its state instead.
     */
    private void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        } else {
            listHelper.updateState();
        }
    }

    /**
     * On success stores the invitation code, count and total in ResetApplication; a failure shows
     * the server message when there is one.
     */
    private void loadInviteInfo() {
        RetrofitService.INSTANCE.createAPINoCache().myInvitationInfo()
                //retrofit需要的回调接口 有两个泛型 一个是data类型 一个是code message等信息的类型
                .enqueue(new MyCallback<MyInvitationInfoBean, HttpResult<MyInvitationInfoBean>>() {
                    @Override
                    public void onSuccess(MyInvitationInfoBean res) {
                        ResetApplication.setSceneWidth(res.getInvitationCode());
                        ResetApplication.setSceneHeight(res.getInvitationCount());
                        ResetApplication.setSceneDepth(res.getSumInvite());
                        //拿到数据 将数据设置到页面
                        if (invitationText != null) {
                            // A count of 3 and a total of 30 show "已邀请3人获30币".
                            invitationText.setText("已邀请" + res.getInvitationCount() + "人获" + res.getSumInvite() + "币");
                        }
                    }

                    @Override
                    public void onAutoLogin() {
                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx errorCtx) {
                        if (null != errorCtx && null != errorCtx.getErrorMsg()) {
                            ToastUtils.show(errorCtx.getErrorMsg());
                        }
                    }
                });
    }
}
