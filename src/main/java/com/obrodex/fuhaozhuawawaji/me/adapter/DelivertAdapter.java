/*
 * Lists delivery addresses with the consignee name, contact number and full address, and ticks the
 * checkbox of the address marked as default.
 */
package com.obrodex.fuhaozhuawawaji.me.adapter;

import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.login.bean.AddressInfoPage;

public final class DelivertAdapter extends BaseQuickAdapter<AddressInfoPage.AddressInfo, BaseViewHolder> {
    public DelivertAdapter() {
        super(R.layout.item_delivert_address);
    }

    /**
     * Every row's checkbox shares this listener, and it only writes to the log, so toggling a box
     * changes neither the bean nor any other row.
     */
    private static void logSelectionChanged(CompoundButton buttonView, boolean isChecked) {
        Log.i("test", isChecked ? "被选中。。。" : "未被选中。。。");
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, AddressInfoPage.AddressInfo addressInfo) {
        ((TextView) baseViewHolder.getView(R.id.acct_name)).setText(addressInfo.getConsigneeName());
        ((TextView) baseViewHolder.getView(R.id.acct)).setText(addressInfo.getContactNO());
        ((TextView) baseViewHolder.getView(R.id.dtl_address)).setText(addressInfo.getFullAddress());
        CheckBox checkBox = baseViewHolder.getView(R.id.make_common_checkbox);
        boolean isChk = false;
        // Only the exact string "YES" ticks the box, and null or any other value leaves it clear.
        if ("YES".equals(addressInfo.isDefault())) {
            isChk = true;
        }
        // The state is set before the listener is replaced, so on a recycled row the earlier
        // listener may fire and log once.
        checkBox.setChecked(isChk);
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> logSelectionChanged(compoundButton, isChecked));
    }
}
