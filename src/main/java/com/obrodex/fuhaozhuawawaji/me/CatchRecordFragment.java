/*
 * Shows one type of catch record as a paged list with pull-to-refresh and load-more. loadRecords
 * fetches page currentPage, twenty items at a time, for recordType. The response goes to
 * appendRecords, handleEmptyResult or handleLoadError, and each of these acts differently on page
 * 1 than on later pages. Refresh resets to page 1 and replaces the list, while load-more advances
 * the page until totalPages is reached. The list sits inside a ListPageHelper, which shows the
 * status views and reads records as its data.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.me.adapter.CatchRecordAdapter;
import com.obrodex.fuhaozhuawawaji.me.bean.CatchRecordPage;
import com.obrodex.fuhaozhuawawaji.play.fragment.BaseDollFragment;

import java.util.ArrayList;
import java.util.List;

import util.RecyclerDivider;
import util.ToastUtils;
import widget.ListPageHelper;

public class CatchRecordFragment extends BaseDollFragment {

    /**
     * Record type sent to the server, taken from the arguments set by newInstance; a fragment
     * created without newInstance has no arguments to read.
     */
    private int recordType;
    private RecyclerView recyclerView;
    private CatchRecordAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 1-based page to fetch next, reset to 1 on refresh.
     */
    private int currentPage = 1;
    /**
     * Page count from the last response. It stays 0 until one arrives, which makes load-more end
     * at once.
     */
    private int totalPages = 0;
    /**
     * Every record loaded so far, returned by the status layout's getNetData.
     */
    private List<CatchRecordPage.CatchRecordBean> records = new ArrayList<>();

    public static CatchRecordFragment newInstance(int recordType) {
        CatchRecordFragment catchRecordFragment = new CatchRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", recordType);
        catchRecordFragment.setArguments(bundle);
        return catchRecordFragment;
    }

    @Override
    protected void initView() {
        adapter = new CatchRecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecyclerDivider(getActivity(), RecyclerView.VERTICAL, R.drawable.recycler_line_sha, 28));
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        TextView contentView = new TextView(context);
        contentView.setText("数据加载中^_^");
        contentView.setGravity(Gravity.CENTER);
        // Placeholder text the adapter shows while it has no items.
        adapter.setEmptyView(contentView);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadRecords();
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // With totalPages 3 and currentPage 2, page 3 is requested; at currentPage 3 the
                // adapter is told there is no more data.
                if (currentPage < totalPages) {
                    currentPage++;
                    loadRecords();
                } else {
                    adapter.loadMoreEnd();
                }
            }
        }, recyclerView);
        // Library call that turns off load-more when the first items do not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
    }

    @Override
    protected void loadData() {
        loadRecords();
    }

    @Override
    public void readArguments() {
        recordType = getArguments().getInt("type");
    }

    private void loadRecords() {
        RetrofitService.INSTANCE.createAPINoCache().getCatchRecord(currentPage, 20, recordType)
                .enqueue(new MyCallback<CatchRecordPage, HttpResult<CatchRecordPage>>() {
                    @Override
                    public void onSuccess(CatchRecordPage ret) {
                        // totalPages is updated on every success, so it follows the latest server
                        // count.
                        totalPages = ret.getTotalPages();
                        ArrayList<CatchRecordPage.CatchRecordBean> voList = ret.getVoList();

                        if (voList.size() > 0) {
                            appendRecords(voList);
                        } else {
                            handleEmptyResult();
                        }
                    }

                    @Override
                    public void onAutoLogin() {
                        // Only stops the loading indicator; there is no navigation to login here.
                        statusLayout.updateState();
                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx err) {
                        if (err != null && err.getErrorMsg() != null) {
                            ToastUtils.show(err.getErrorMsg());
                        }
                        handleLoadError();
                    }
                });
    }

    private void appendRecords(ArrayList<CatchRecordPage.CatchRecordBean> newRecords) {
        // Page 1 clears records and replaces the adapter contents, while later pages append to
        // both and end the load-more spinner.
        if (1 == currentPage) {
            records.clear();
        }

        records.addAll(newRecords);

        if (1 == currentPage) {
            adapter.setNewData(newRecords);
            finishRefresh();
        } else {
            adapter.addData(newRecords);
            adapter.loadMoreComplete();
        }
    }

    private void finishRefresh() {
        // Ends a pull-to-refresh if one is running. Otherwise the load came from the status
        // layout, which is switched to content.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            statusLayout.updateState();
        }
    }

    private void handleEmptyResult() {
        // An empty first page shows the empty state, while an empty later page ends load-more.
        if (1 == currentPage) {
            statusLayout.updateState();
            finishRefresh();
        } else {
            adapter.loadMoreEnd();
        }
    }

    private void handleLoadError() {
        // A failed first page only ends the refresh, while a failed later page steps currentPage
        // back, so a retry asks for it again, and makes the adapter show its load-more failure view.
        if (1 == currentPage) {
            finishRefresh();
        } else {
            currentPage--;
            adapter.loadMoreFail();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // The inflated layout is wrapped by ListPageHelper, which is returned as the fragment's
        // root view, and errorRetryView is handed to it as well.
        View contentView = inflater.inflate(R.layout.fragment_catch_record, null);
        recyclerView = contentView.findViewById(R.id.catch_record_list);
        swipeRefreshLayout = contentView.findViewById(R.id.swipe_refresh);

        View errorRetryView = inflater.inflate(R.layout.layout_no_notice, null);

        statusLayout = new ListPageHelper(getActivity(), errorRetryView) {
            @Override
            public Object getNetData() {
                return records;
            }

            @Override
            protected void onRetry() {
                loadRecords();
            }

            @Override
            protected View getContentView() {
                return contentView;
            }
        };
        return statusLayout;
    }
}
