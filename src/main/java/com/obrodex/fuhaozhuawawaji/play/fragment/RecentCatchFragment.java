/*
 * Shows the recent catch records for one machine. newInstance stores machineId in a Bundle, and
 * readArguments reads it back during onCreateView, before loadData can run. loadData calls
 * successRecord through RetrofitService. The callback replaces the records list, gives it to the
 * adapter and refreshes the ListPageHelper state, on failure as well as on success.
 */
package com.obrodex.fuhaozhuawawaji.play.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.play.adapter.RecentCatchAdapter;
import com.obrodex.fuhaozhuawawaji.play.bean.SuccessRecord;

import java.util.ArrayList;
import java.util.List;

import util.ToastUtils;
import widget.ListPageHelper;

public class RecentCatchFragment extends BaseDollFragment {
    @BindView(R.id.ryl_common)
    RecyclerView rylCommon;
    private RecentCatchAdapter adapter;
    private List<SuccessRecord.VoListBean> records = new ArrayList<>();
    private int machineId;

    public static RecentCatchFragment newInstance(int machineId) {
        RecentCatchFragment fragment = new RecentCatchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("machineId", machineId);
        // The Bundle is handed to setArguments, and readArguments later reads the same
        // "machineId" key.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void readArguments() {
        // Falls back to 1 when the key is absent.
        machineId = getArguments().getInt("machineId", 1);
    }

    @Override
    protected void initView() {
        adapter = new RecentCatchAdapter(records);
        rylCommon.setLayoutManager(new LinearLayoutManager(context));
        rylCommon.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Sends machineId with the fixed values 1 and 20 and takes no paging input, so each call
        // repeats the same request.
        RetrofitService.INSTANCE.createAPINoCache()
                .successRecord(machineId, 1, 20)
                .enqueue(new MyCallback<SuccessRecord, HttpResult<SuccessRecord>>() {

                    @Override
                    public void onAutoLogin() {

                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx errorCtx) {
                        // A null errorCtx or a null message skips the toast, but the state is
                        // still refreshed below.
                        if (errorCtx != null) {
                            if (errorCtx.getErrorMsg() != null)
                                ToastUtils.show(errorCtx.getErrorMsg());
                        }
                        statusLayout.updateState();
                    }

                    @Override
                    public void onSuccess(SuccessRecord successRecord) {
                        // records is replaced by the response's list, and getNetData returns this
                        // new reference.
                        records = successRecord.getVoList();
                        adapter.setNewData(records);
                        statusLayout.updateState();

                    }
                });
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.common_part_ryl, null);
        View noticeView = inflater.inflate(R.layout.layout_no_notice, null);
        statusLayout = new ListPageHelper(getActivity(), noticeView) {
            @Override
            protected View getContentView() {
                return contentView;
            }

            @Override
            protected void onRetry() {
                // Retry simply repeats the same request.
                RecentCatchFragment.this.loadData();
            }

            @Override
            public Object getNetData() {
                return RecentCatchFragment.this.records;
            }

        };
        return statusLayout;
    }


}
