/*
 * Fills each recent-catch row from a SuccessRecord.VoListBean: the head image, the user name and
 * the catch time passed through TimeUtils.formatTime. A head image path that is relative gets
 * AppConfig's base URL in front before ImageLoader loads it into the row.
 */
package com.obrodex.fuhaozhuawawaji.play.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.play.bean.SuccessRecord;

import java.util.List;

import util.ImageLoader;
import util.TimeUtils;
import util.AppConfig;

public class RecentCatchAdapter extends BaseQuickAdapter<SuccessRecord.VoListBean, BaseViewHolder> {
    public RecentCatchAdapter(List<SuccessRecord.VoListBean> list) {
        super(R.layout.item_recent_catch, list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SuccessRecord.VoListBean catchBean) {
        ImageView imgCatchHead = baseViewHolder.getView(R.id.img_catch_head);
        String headImage = catchBean.getHeadImage();
        // A null or empty head image skips loading. For example, "a/1.png" becomes the base URL
        // followed by "a/1.png", while any value starting with "http", https included, is used as
        // it stands.
        if (headImage != null && !TextUtils.isEmpty(headImage)) {
            if (!headImage.startsWith("http")) {
                headImage = AppConfig.getImageBaseUrl() + headImage;
            }
            ImageLoader.getInstance().load(mContext, headImage, imgCatchHead);
        }
        baseViewHolder.setText(R.id.txt_catch_nickname, catchBean.getUserName());
        baseViewHolder.setText(R.id.txt_catch_time, TimeUtils.formatTime(catchBean.getCrtTime()));
    }
}
