/*
 * Binds one catch-record row: the machine's image and name, a status line colored by whether the
 * catch succeeded and was sent, the formatted creation time, and a numbered label. Convert reads
 * only the bean passed in, and the adapter keeps no state of its own.
 */
package com.obrodex.fuhaozhuawawaji.me.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.me.MyInvitationCodeActivity;
import com.obrodex.fuhaozhuawawaji.me.bean.CatchRecordPage;

import de.hdodenhof.circleimageview.CircleImageView;

import util.AppConfig;
import util.ImageLoader;
import util.TimeUtils;

public final class CatchRecordAdapter extends BaseQuickAdapter<CatchRecordPage.CatchRecordBean, BaseViewHolder> {
    public CatchRecordAdapter() {
        super(R.layout.catch_record_item);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final CatchRecordPage.CatchRecordBean catchRecordBean) {
        CircleImageView dollImg = baseViewHolder.getView(R.id.doll_img);
        ImageLoader.getInstance().load(mContext, AppConfig.toFullUrl(catchRecordBean.getMachineImage()), dollImg);
        ((TextView) baseViewHolder.getView(R.id.doll_name)).setText(catchRecordBean.getMachineName());
        String suc = "";
        TextView catchStatus = baseViewHolder.getView(R.id.catch_status);
        // Only the exact string "YES" counts as a catch, and any other value, null included, falls
        // to the gray failure text.
        if ("YES".equals(catchRecordBean.isCatch())) {
            suc = "抓取成功";
            // A successful catch keeps the main color while its send state is "NOT_SEND". Any
            // other state, null included, turns green and appends the sent-or-exchanged note.
            if ("NOT_SEND".equals(catchRecordBean.isSend())) {
                catchStatus.setTextColor(this.mContext.getResources().getColor(R.color.main_color));
            } else {
                catchStatus.setTextColor(this.mContext.getResources().getColor(R.color.green3));
                suc = suc + " 已寄送或已兑换";
            }
        } else {
            suc = "抓取失败";
            catchStatus.setTextColor(this.mContext.getResources().getColor(R.color.text_gray));
        }
        catchStatus.setText(suc);
        // After the time, the id label is filled, and a click on it passes the id as a string to
        // MyInvitationCodeActivity.start with the adapter's context.
        String time = TimeUtils.formatTime(catchRecordBean.getCrtTime());
        ((TextView) baseViewHolder.getView(R.id.catch_time)).setText(time);
        ((TextView) baseViewHolder.getView(R.id.shensu_btn)).setText("编号：" + catchRecordBean.getId());
        ((TextView) baseViewHolder.getView(R.id.shensu_btn)).setOnClickListener(v -> MyInvitationCodeActivity.start(String.valueOf(catchRecordBean.getId()), CatchRecordAdapter.this.mContext));
    }
}
