/*
 * Renders a chat history row by row, telling the user's own messages from customer service by
 * sender id. User messages sit right-aligned on a green bubble with a red unread or gray read
 * marker. Service messages sit left-aligned on white with the marker hidden. When the build tag
 * and a stored flag match, a service message matching a set phrase has its text replaced in the
 * bean before it is shown.
 */
package com.obrodex.fuhaozhuawawaji.me.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.ResetApplication;
import com.obrodex.fuhaozhuawawaji.http.common.CommonApi;
import com.obrodex.fuhaozhuawawaji.me.bean.ChatDtlPageBean;

import kotlin.text.StringsKt;

public final class ChatAdapter extends BaseQuickAdapter<ChatDtlPageBean.ChatDtlBean, BaseViewHolder> {
    public ChatAdapter() {
        super(R.layout.chat_record_item);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ChatDtlPageBean.ChatDtlBean chatDtlBean) {
        // A null item leaves the row's views as an earlier binding set them.
        if (chatDtlBean != null) {
            ((TextView) baseViewHolder.getView(R.id.time)).setText(chatDtlBean.getCrtTime());
            // The replacement runs only while the stored flag reads "0", which is also the default
            // passed when nothing is stored. The phrase match is case-sensitive, and setMsg writes
            // into the list's own bean, so later binds find the new text already in place.
            if (StringsKt.contains(CommonApi.tabdot, "588995", false)) {
                String vivoListOpen = ResetApplication.loadString("vivo_open_yinliu", "0");
                if ("0".equals(vivoListOpen)) {
                    if (StringsKt.contains(chatDtlBean.getMsg(), "官方微信（找首页", false)) {
                        chatDtlBean.setMsg("机器不动、不计等问题可以找我如果我长时间没回复可以添加官方微信或电话联系高级客服");
                    }
                }
            }
            ((TextView) baseViewHolder.getView(R.id.type)).setText(chatDtlBean.getMsg());
            // sender id 2 is customer service, any other sender is the user
            if (chatDtlBean.getSendmemberid() != 2) {
                ((TextView) baseViewHolder.getView(R.id.kefu)).setVisibility(View.GONE);
                ((LinearLayout) baseViewHolder.getView(R.id.ll_kefu)).setGravity(Gravity.RIGHT);
                ((TextView) baseViewHolder.getView(R.id.wo)).setVisibility(View.VISIBLE);
                ((TextView) baseViewHolder.getView(R.id.type)).setBackgroundColor(Color.parseColor("#95ec69"));
                // A null or empty modification time marks the message as unread.
                if (chatDtlBean.getMdfTime() == null || chatDtlBean.getMdfTime().length() <= 0) {
                    ((TextView) baseViewHolder.getView(R.id.yidu)).setTextColor(Color.RED);
                    ((TextView) baseViewHolder.getView(R.id.yidu)).setText("未读");
                } else {
                    ((TextView) baseViewHolder.getView(R.id.yidu)).setTextColor(Color.GRAY);
                    ((TextView) baseViewHolder.getView(R.id.yidu)).setText("已读");
                }
                ((TextView) baseViewHolder.getView(R.id.yidu)).setVisibility(View.VISIBLE);
                // Both branches set every view's visibility, gravity and background, so a recycled
                // row never keeps the other sender's layout.
                return;
            }
            ((TextView) baseViewHolder.getView(R.id.kefu)).setVisibility(View.VISIBLE);
            ((LinearLayout) baseViewHolder.getView(R.id.ll_kefu)).setGravity(Gravity.LEFT);
            ((TextView) baseViewHolder.getView(R.id.wo)).setVisibility(View.GONE);
            ((TextView) baseViewHolder.getView(R.id.type)).setBackgroundColor(Color.WHITE);
            ((TextView) baseViewHolder.getView(R.id.yidu)).setVisibility(View.GONE);
        }
    }
}
