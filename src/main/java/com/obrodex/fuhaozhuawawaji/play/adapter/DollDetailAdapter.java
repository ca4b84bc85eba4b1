/*
 * Binds each doll picture URL to an ImageView row: convert loads the URL as a Bitmap through
 * Glide, and the onResourceReady callback sets the view's height from the picture's aspect ratio
 * before showing the bitmap. The height change is made on the row's layout params at callback
 * time, using whatever width the ImageView has then. An empty or null URL skips loading, so
 * nothing is set on that row.
 */
package com.obrodex.fuhaozhuawawaji.play.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.http.ServerAddress;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

import utils.LogUtils;

public class DollDetailAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Every row is inflated from item_doll_picture, and the given list is the adapter's data.
     */
    public DollDetailAdapter(List<String> list) {
        super(R.layout.item_doll_picture, list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String pictureUrl) {
        final ImageView imageView = baseViewHolder.getView(R.id.img_doll_pic);
        if (!TextUtils.isEmpty(pictureUrl)) {
            LogUtils.d("图片地址==" + pictureUrl);
            // The anonymous SimpleTarget receives the decoded bitmap in onResourceReady, which
            // is where all sizing and display happen.
            Glide.with(mContext).asBitmap().load(ServerAddress.url(pictureUrl)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    int picWidth = bitmap.getWidth();
                    int picHeight = bitmap.getHeight();
                    LogUtils.d("picWidth==" + picWidth);
                    LogUtils.d("picHeight==" + picHeight);
                    int imgWidth = imageView.getWidth();
                    LogUtils.d("imgWidth==" + imgWidth);
                    // Derive the view height from the picture's aspect ratio
                    int imgHeight;
                    // Both branches give view width times picture height over picture width. For
                    // example, a 1000x500 picture in a 500-wide view gives scale 0.5 and height
                    // 250, and a 200x100 picture in a 400-wide view gives scale 2 and height 200.
                    if (picWidth > imgWidth) {
                        float scale = (float) picHeight / picWidth;
                        imgHeight = (int) (imgWidth * scale);
                    } else {
                        float scale = (float) imgWidth / picWidth;
                        imgHeight = (int) (picHeight * scale);
                    }
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.height = imgHeight;
                    // The changed params are set back on the view so the new height is applied
                    // before the bitmap is shown.
                    imageView.setLayoutParams(layoutParams);
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }
}
