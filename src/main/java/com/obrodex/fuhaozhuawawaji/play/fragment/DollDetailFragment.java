/*
 * Shows one machine's doll details: a header with the doll name and text, followed by the picture
 * list. loadData only refreshes the ListPageHelper state. The data arrives when outside code calls
 * showMachineDetail, which picks the picture URLs, fills the header and hands the list to the
 * adapter. ListPageHelper reads the current pictureUrls through getNetData.
 */
package com.obrodex.fuhaozhuawawaji.play.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.play.adapter.DollDetailAdapter;
import com.obrodex.fuhaozhuawawaji.play.bean.MachineDetailBean;

import java.util.ArrayList;
import java.util.List;

import util.ToastUtils;
import widget.ListPageHelper;

public class DollDetailFragment extends BaseDollFragment {
    @BindView(R.id.ryl_common)
    RecyclerView rylCommon;
    private DollDetailAdapter adapter;
    private View headerView;
    /**
     * Starts empty and is shared with the adapter and with getNetData. showMachineDetail may
     * replace it with the bean's own list.
     */
    private List<String> pictureUrls = new ArrayList<>();

    public static DollDetailFragment newInstance() {
        return new DollDetailFragment();
    }

    @Override
    protected void initView() {
        adapter = new DollDetailAdapter(pictureUrls);
        // The header is inflated without a parent and added above the picture rows, so headerView
        // must exist before showMachineDetail runs.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_doll_message, null);
        adapter.addHeaderView(headerView);
        rylCommon.setLayoutManager(new LinearLayoutManager(context));
        rylCommon.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Only refreshes the state, because the pictures come from showMachineDetail and not from
        // a request here.
        statusLayout.updateState();
    }

    /**
     * Needs initView to have run first, because it uses headerView and adapter. A null dollName
     * would throw at contains.
     */
    public void showMachineDetail(MachineDetailBean machineDetailBean) {
        String dollName = machineDetailBean.getName();
        machineDetailBean.getSize();
        List<String> dollPictureList = machineDetailBean.getDollPicture();
        // The bean's picture list wins whenever it has at least one entry, and the image path is
        // only the fallback.
        if (dollPictureList != null && dollPictureList.size() > 0) {
            pictureUrls = dollPictureList;
        } else {
            String imagePath = machineDetailBean.getImagePath();
            if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
                // A relative path gets a fixed host prefix, while a value starting with "http" is
                // kept as it stands.
                if (!imagePath.startsWith("http")) {
                    imagePath = "http://203.0.113.10:8000/" + imagePath;
                }
                pictureUrls = new ArrayList<>();
                pictureUrls.add(imagePath);
            }
        }
        TextView txtDollName = headerView.findViewById(R.id.txt_doll_name);
        txtDollName.setText(dollName);
        // Only names containing the full-width marker string get the extra text in txt_daizhua.
        // Other names leave that view as the layout set it.
        if (dollName.contains("（兑换")) {
            TextView textView = headerView.findViewById(R.id.txt_daizhua);
            textView.setText("兑换如不满意还可以兑换回来同等数量币继续抓娃娃或者兑换其他娃娃，兑换失败请联系首页官微，我们将在12-18点之间处理，12小时内未处理联系电话13000000000");
        }

        // Hands the chosen list to the adapter, then refreshes the state so getNetData sees the
        // same list.
        adapter.setNewData(pictureUrls);
        statusLayout.updateState();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView =inflater.inflate(R.layout.common_part_ryl, null);
        View noticeView = inflater.inflate(R.layout.layout_no_notice, null);
        statusLayout = new ListPageHelper(getActivity(), noticeView) {
            @Override
            protected View getContentView() {
                return contentView;
            }

            @Override
            protected void onRetry() {
                // Retry cannot reload the data here. It refreshes the state and shows a toast.
                DollDetailFragment.this.statusLayout.updateState();
                ToastUtils.show("请重新打开页面");
            }

            @Override
            public Object getNetData() {
                return DollDetailFragment.this.pictureUrls;
            }
        };
        return statusLayout;
    }
}
