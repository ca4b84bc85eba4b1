/*
 * Shows doll rooms in a two-column grid with pull-to-refresh and paged loading. createContentView
 * finds the list and refresh views and wraps them in a ListPageHelper, and it must run before
 * initView, which uses those views. loadData makes the first request. Every load goes through
 * loadRoomList, whose callback sends results to onDataLoaded, handleEmptyResult or onLoadFailed.
 * Each of these branches on pageNo, so page 1 replaces the grid and later pages append. pageNo and
 * totalPages are the shared paging state: a refresh resets pageNo to 1, each load-more request
 * raises it by one, and a failed one lowers it again.
 */
package com.obrodex.fuhaozhuawawaji.hpage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.bean.DollBean;
import com.obrodex.fuhaozhuawawaji.bean.DollRoomBean;
import com.obrodex.fuhaozhuawawaji.hpage.adpater.DollGridAdapter;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.play.CatchDollKotlinCustomActivity;
import com.obrodex.fuhaozhuawawaji.play.CatchDollKotlinCustomExchangeActivity;
import com.obrodex.fuhaozhuawawaji.play.fragment.BaseDollFragment;
import com.obrodex.fuhaozhuawawaji.widget.VerticalSwipeRefreshLayout;

import java.util.ArrayList;

import util.ToastUtils;

import widget.ListPageHelper;

public class DollListFragment extends BaseDollFragment {
    private RecyclerView recyclerView;
    private DollGridAdapter gridAdapter;
    private VerticalSwipeRefreshLayout swipeRefresh;
    private String filterName;
    /**
     * Mirrors everything shown in the grid; the state helper reads it through getNetData.
     */
    private ArrayList<DollBean> dollList = new ArrayList();
    public int pageNo = 1;
    private int totalPages = 0;
    private int filterType = 0;
    private String videoIp = "";
    private ListPageHelper stateHelper;

    /**
     * Stores filter under "filter" and the fixed label 兑换 under "strfilter", for readArguments to
     * read back.
     */
    public static DollListFragment newInstance(int filter, String strfilter) {
        DollListFragment fragment = new DollListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("filter", filter);
        bundle.putString("strfilter", "兑换");
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Type 1 means a fresh first page and resets pageNo. Any other value keeps the pageNo that a
     * load-more request has already advanced. Each request asks for ten items of page pageNo,
     * filtered by filterName.
     */
    private void loadRoomList(int type) {
        if (type == 1) {
            pageNo = 1;
        }

        RetrofitService.INSTANCE.
                createAPINoCache().
                getRoomList(0, 
                "", filterName, pageNo, 10)
                .enqueue(new MyCallback<DollRoomBean, HttpResult<DollRoomBean>>() {
                @Override
                public void onSuccess(DollRoomBean bean) {
                    totalPages = bean.getTotalPages();
                    ArrayList<DollBean> list = bean.getVoList();
                    if (list.size() > 0) {
                        onDataLoaded(bean.getVoList());
                    }  else {
                        handleEmptyResult();
                    }
                }

                @Override
                public void onAutoLogin() {
                }

                @Override
                public void onFailed(HttpResult.ErrorCtx err) {
                    onLoadFailed();
                    if (err != null && err.getErrorMsg() != null) {
                        ToastUtils.show(err.getErrorMsg());
                    }
                }
            });
    }

    /**
     * An empty page 1 ends the refresh state, while an empty later page tells the adapter there is
     * nothing more to load.
     */
    private void handleEmptyResult() {
        if (pageNo == 1) {
            stopRefreshing();
        } else {
            gridAdapter.loadMoreEnd();
        }
    }

    /**
     * Stops the pull-to-refresh spinner if it is showing; otherwise asks the state helper to show
     * its empty view.
     */
    private void stopRefreshing() {
        if (swipeRefresh.isRefreshing()) {
             swipeRefresh.setRefreshing(false);
        } else {
            stateHelper.updateState();
        }
    }

    /**
     * A failure on page 1 ends refreshing, and a failure on a later page steps pageNo back, so a
     * retry asks for the same page, and marks the adapter's load-more as failed.
     */
    private void onLoadFailed() {
        if (pageNo == 1) {
            stopRefreshing();
        } else {
            pageNo -= 1;
            gridAdapter.loadMoreFail();
        }
    }

    /**
     * dollList is cleared only on page 1, so it always matches the grid: page 1 replaces the
     * adapter data, while later pages append and close the load-more footer. For example, with 10
     * items shown, a page 2 of 10 leaves both at 20.
     */
    private void onDataLoaded(ArrayList<DollBean> list) {
        if (pageNo == 1) {
            dollList.clear();
        }
        dollList.addAll(list);
        if (pageNo == 1) {
            gridAdapter.setNewData(list);
            stopRefreshing();
        } else {
            gridAdapter.addData(list);
            gridAdapter.loadMoreComplete();
        }
    }

    @Override
    protected void initView() {
        gridAdapter = new DollGridAdapter();
        GridLayoutManager layoutmgr = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutmgr);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setAdapter(gridAdapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                filterName = "兑换";

                loadRoomList(1);
            }
        });

        // Example: after page 1 reports totalPages 3, reaching the end requests page 2 and then
        // page 3. At pageNo 3 the check fails and load-more ends.
        gridAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        if (pageNo < totalPages) {
                            pageNo += 1;
                            loadRoomList(2);
                        } else {
                            gridAdapter.loadMoreEnd();
                        }
                    }
                }, recyclerView);

        // Keeps load-more from firing when the first page does not fill the visible area.
        gridAdapter.disableLoadMoreIfNotFullPage();

        gridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        Intent intent;
                        // Items whose name contains the full-width （兑换 marker open the exchange
                        // play screen and all others open the normal one. Both are given the
                        // machine id, the image path and videoIp, which this class leaves empty.
                        if (gridAdapter.getData().get(position).getName().contains("（兑换")) {
                            intent = new Intent(getContext(), CatchDollKotlinCustomExchangeActivity.class);
                        } else {
                            intent = new Intent(getContext(), CatchDollKotlinCustomActivity.class);
                        }
                        intent.putExtra("machineId", gridAdapter.getData().get(position).getMachineId());
                        intent.putExtra("imagePath", gridAdapter.getData().get(position).getImagePath());
                        intent.putExtra("VideoIP", videoIp);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("DollListPageFragment", "onResume()");
    }

    @Override
    protected void loadData() {
        // filterName is set here and in both refresh paths just before each first-page load, so
        // the request uses that label whatever readArguments stored.
        filterName = "兑换";
        loadRoomList(1);
    }

    @Override
    public void readArguments() {
        Bundle bundle = getArguments();
        filterType = bundle.getInt("filter", 0);
        filterName = bundle.getString("strfilter", "兑换");
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Inflated without a parent, because the ListPageHelper returned below becomes the view
        // that holds it.
        View contentView = inflater.inflate(R.layout.fragment_doll, null);
        recyclerView = contentView.findViewById(R.id.doll_recycler_list);
        swipeRefresh = contentView.findViewById(R.id.refresh);
        Log.i("DollListPageFragment", "setContentView()");

        View emptyView = inflater.inflate(R.layout.layout_no_notice, null);
        // The state page wraps the content view and is itself the fragment's root view
        return stateHelper = new ListPageHelper(getContext(), emptyView) {
            @Override
            public Object getNetData() {
                return dollList;
            }

            @Override
            protected void onRetry() {
                filterName = "兑换";
                loadRoomList(1);
            }

            @Override
            protected View getContentView() {
                return contentView;
            }
        };
    }
}
