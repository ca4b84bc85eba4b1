/*
 * Shows diamond transaction rows with the order name, the raw creation time and a signed diamond
 * amount.
 */
package com.obrodex.fuhaozhuawawaji.me.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.me.bean.DiamondDtlPageBean;

public final class OfferRecordAdapter extends BaseQuickAdapter<DiamondDtlPageBean.DiamondDtlBean, BaseViewHolder> {
    public OfferRecordAdapter() {
        super(R.layout.offer_record_item);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DiamondDtlPageBean.DiamondDtlBean diamondDtlBean) {
        // The creation time string is shown as received, with no formatting.
        int type = diamondDtlBean.getOrderType();
        String time = diamondDtlBean.getCrtTime();
        ((TextView) baseViewHolder.getView(R.id.type)).setText(diamondDtlBean.getOrderName());
        ((TextView) baseViewHolder.getView(R.id.time)).setText(time);
        TextView diamondCount = baseViewHolder.getView(R.id.diamond_count);
        // Order type 1 shows as a gain and every other type as a spend, so 30 diamonds read "+30"
        // for type 1 and "-30" for type 2. The sign is only prefixed, and the amount is printed
        // unchanged.
        if (type == 1) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append('+');
            stringBuilder.append(diamondDtlBean.getDiamonds());
            diamondCount.setText(stringBuilder.toString());
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('-');
        stringBuilder.append(diamondDtlBean.getDiamonds());
        diamondCount.setText(stringBuilder.toString());
    }
}
