/*
 * Binds one shipping-order row: the first doll's image and name, the order id, a shipping status,
 * and the tracking number and logistics text parsed from a single expressNo field. Every view
 * lookup is guarded against a null holder, so with no holder nothing is written. Every path sets
 * both delivery fields, so a recycled row never keeps another order's tracking data.
 */
package com.obrodex.fuhaozhuawawaji.me.adapter;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.me.bean.MyOrderBean;

import java.util.List;

import kotlin.text.StringsKt;

import util.AppConfig;

import util.ImageLoader;

public final class OrderRecordAdapter extends BaseQuickAdapter<MyOrderBean.OrderList, BaseViewHolder> {
    public OrderRecordAdapter() {
        super(R.layout.order_record_list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MyOrderBean.OrderList order) {
        String imageUrl;
        TextView textView;
        TextView textView2;
        // Only the first doll of the order is shown. An empty or null list blanks the name and
        // picture so a recycled row does not show another order's doll.
        if (order.getDollList() != null && order.getDollList().size() > 0) {
            ImageView imageView;
            if (baseViewHolder != null) {
                imageView = (ImageView) baseViewHolder.getView(R.id.doll_img);
            } else {
                imageView = null;
            }
            // The image comes from the first doll only, and a null or empty URL skips the load.
            imageUrl = order.getDollList().get(0).getMachineImage();
            if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                // relative image paths are resolved against the server address
                if (!StringsKt.startsWith(imageUrl, "http", false)) {
                    imageUrl = AppConfig.getImageBaseUrl() + imageUrl;
                }
                if (imageView != null) {
                    ImageLoader.getInstance().load(mContext, imageUrl, imageView);
                }
            }
            if (baseViewHolder != null) {
                textView = (TextView) baseViewHolder.getView(R.id.doll_name);
            } else {
                textView = null;
            }
            if (textView != null) {
                textView.setText(order.getDollList().get(0).getMachineName());
            }
        } else {
            if (baseViewHolder != null) {
                textView2 = (TextView) baseViewHolder.getView(R.id.doll_name);
            } else {
                textView2 = null;
            }
            if (textView2 != null) {
                textView2.setText("");
            }
            if (baseViewHolder != null) {
                // Glide's clear cancels any pending load into this view and releases the image it
                // showed.
                Glide.with(mContext).clear((ImageView) baseViewHolder.getView(R.id.doll_img));
            }
        }
        if (baseViewHolder != null) {
            textView2 = (TextView) baseViewHolder.getView(R.id.order_num);
        } else {
            textView2 = null;
        }
        if (textView2 != null) {
            textView2.setText("商品编号:" + order.getId());
        }
        // Only "NO" reads as awaiting shipment, and any other value, null included, shows as
        // shipped.
        String status = "NO".equals(order.getSendStatus()) ? "状态：待发货" : "状态：已发货";
        if (baseViewHolder != null) {
            textView2 = (TextView) baseViewHolder.getView(R.id.order_status);
        } else {
            textView2 = null;
        }
        if (textView2 != null) {
            textView2.setText(status);
        }
        // A null expressNo gives both "none yet" texts and ends the binding.
        if (order.getExpressNo() == null) {
            if (baseViewHolder != null) {
                textView2 = (TextView) baseViewHolder.getView(R.id.deliveryNo);
            } else {
                textView2 = null;
            }
            if (textView2 != null) {
                textView2.setText("快递单号：暂无");
            }
            if (baseViewHolder != null) {
                textView2 = (TextView) baseViewHolder.getView(R.id.deliveryInfo);
            } else {
                textView2 = null;
            }
            if (textView2 != null) {
                textView2.setText("物流信息：暂无");
            }
            return;
        }
        // expressNo holds the tracking number and the logistics info separated by '|'
        List<String> deliverInfo = StringsKt.split(order.getExpressNo(), new String[]{"|"}, false, 0);
        // A first part holding the literal text "null" counts as a missing number, so "null|x"
        // shows both "none yet" texts and drops x.
        if (deliverInfo.size() <= 0 || deliverInfo.get(0) == null || deliverInfo.get(0).equals("null")) {
            TextView textView3;
            if (baseViewHolder != null) {
                textView3 = (TextView) baseViewHolder.getView(R.id.deliveryNo);
            } else {
                textView3 = null;
            }
            if (textView3 != null) {
                textView3.setText("快递单号：暂无");
            }
            if (baseViewHolder != null) {
                textView3 = (TextView) baseViewHolder.getView(R.id.deliveryInfo);
            } else {
                textView3 = null;
            }
            if (textView3 != null) {
                textView3.setText("物流信息：暂无");
            }
            return;
        }
        if (baseViewHolder != null) {
            textView2 = (TextView) baseViewHolder.getView(R.id.deliveryNo);
        } else {
            textView2 = null;
        }
        if (textView2 != null) {
            // An empty first part, as from "" or "|x", still passes the check above and shows an
            // empty number.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("快递单号：");
            stringBuilder.append(deliverInfo.get(0));
            textView2.setText(stringBuilder.toString());
        }
        // The logistics text needs a second part that is not the literal "null", so "A1" alone or
        // "A1|null" shows "none yet". Parts past the second are ignored, so "A1|x|y" shows only x.
        if (deliverInfo.size() <= 1 || deliverInfo.get(1) == null || deliverInfo.get(1).equals("null")) {
            if (baseViewHolder != null) {
                textView2 = (TextView) baseViewHolder.getView(R.id.deliveryInfo);
            } else {
                textView2 = null;
            }
            if (textView2 != null) {
                textView2.setText("物流信息：暂无");
            }
        } else {
            if (baseViewHolder != null) {
                textView2 = (TextView) baseViewHolder.getView(R.id.deliveryInfo);
            } else {
                textView2 = null;
            }
            if (textView2 != null) {
                textView2.setText("物流信息：" + deliverInfo.get(1));
            }
        }
    }
}
