/*
 * Binds DollBean items into grid cells, shading IN_USE cells, alternating side padding, and
 * showing each name and coin price. The image size is shared state: while sizeMeasured is false,
 * each bind attaches an ImageLayoutListener, which measures the view and stores a square size back
 * through the setters. Later binds apply that stored size directly. In both cases the image loads
 * 50 ms later through loadImage, which skips finishing or destroyed Activities.
 */
package com.obrodex.fuhaozhuawawaji.hpage.adpater

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obrodex.fuhaozhuawawaji.R
import com.obrodex.fuhaozhuawawaji.ResetApplication
import com.obrodex.fuhaozhuawawaji.bean.DollBean
import com.obrodex.fuhaozhuawawaji.http.common.CommonApi
import com.makeramen.roundedimageview.RoundedImageView
import util.DensityUtil
import util.ImageLoader

class DollGridAdapter :
    BaseQuickAdapter<DollBean, BaseViewHolder>(R.layout.hp_grid_item) {

    /**
     * The cached image size is written by ImageLayoutListener, and 0 means it is not yet known.
     */
    private var itemWidth = 0
    private var itemHeight = 0
    /**
     * Only false triggers measuring; null, like true, takes the branch that reuses the cached
     * size.
     */
    private var sizeMeasured: Boolean? = false
    fun setItemHeight(itemHeight: Int) {
        this.itemHeight = itemHeight
    }

    fun setItemWidth(itemWidth: Int) {
        this.itemWidth = itemWidth
    }

    fun setSizeMeasured(sizeMeasured: Boolean?) {
        this.sizeMeasured = sizeMeasured
    }


    override fun convert(helper: BaseViewHolder?, item: DollBean?) {
        val rootLayout = helper!!.getView<LinearLayout>(R.id.root)
        val innerLayout = helper.getView<LinearLayout>(R.id.root1)
        innerLayout.setBackgroundColor(if(item != null && item.status.equals("IN_USE")) Color.parseColor("#ccffff") else Color.parseColor("#ffffff"))
        val layoutPosition = helper.layoutPosition
        Log.i("test", " layoutPosition: $layoutPosition")
        // Even positions (0 gives (0+1)%2 == 1) get 4dp right padding, and odd positions get 4dp
        // left padding; both get 4dp bottom padding.
        if ((layoutPosition + 1) % 2 == 1) {
            rootLayout.setPadding(0, 0, DensityUtil.dp2px(mContext, 4f), DensityUtil.dp2px(mContext, 4f))
        } else {
            rootLayout.setPadding(DensityUtil.dp2px(mContext, 4f), 0, 0, DensityUtil.dp2px(mContext, 4f))
        }
        val view = helper.getView<RoundedImageView>(R.id.img_bg)
        view.setPadding(25, 15, 0, 0)
        // Until some cell's listener fires, every bound cell adds its own listener, and each one
        // removes itself after its first layout.
        if(sizeMeasured == false)
            view.viewTreeObserver.addOnGlobalLayoutListener(ImageLayoutListener(view, this, item))
        else{
            // The size is applied only when at least one dimension is known; otherwise the
            // inflated layout params stay.
            if (itemWidth > 0 || itemHeight > 0) {
                view.layoutParams = FrameLayout.LayoutParams(itemWidth, itemHeight)
            }
            val imageUrl = item!!.imagePath
            view.postDelayed({
                loadImage(imageUrl, this, view)
            }, 50)
        }
        val roomNameTv = helper.getView<TextView>(R.id.room_name)
        val url = CommonApi.tabdot
        if (url.contains("588995") && ResetApplication.loadString("vivo_open_yinliu", "0").equals("0")) {
            if (item!!.name.contains("本免费")) {
                item.name = item.name.substring(item.name.indexOf("本免费", 0, false))
            }
        }
        roomNameTv.text = item!!.name
        val tvPrice = helper.getView<TextView>(R.id.dia_count)
        // The coin value is truncated to Int; a name containing （兑换 shows the bare coin price, and
        // any other name gets the /次 suffix.
        val coin = item.coin.toInt()
        tvPrice.text = if(item.name.contains("（兑换")) "${coin}币" else "${coin}币/次"
    }

    // 安全检查 Activity 是否已不可用
    fun isActivityDead(activity: Activity?): Boolean {
        return activity == null ||
                activity.isFinishing ||
                activity.isDestroyed
    }
    companion object {
        fun getHostContext(mAdapter: DollGridAdapter): Context? {
            return mAdapter.mContext
        }
    fun loadImage(imageUrl: String?, mAdapter: DollGridAdapter, view: RoundedImageView) {
        imageUrl?.let {
            // Null or empty paths load nothing, and paths not starting with http are appended to a
            // fixed base host.
            if (TextUtils.isEmpty(it)) return
            val tUrl = if (it.startsWith("http")) {
                it
            } else {
                "http://203.0.113.10:8000/" + it
            }
            // mContext is cast to Activity, and the load runs only while isActivityDead reports
            // false; otherwise the request is dropped.
            val safeContext = mAdapter.mContext?.let { context ->
                (context as Activity).takeIf { activity -> !mAdapter.isActivityDead(activity) }
            }
            if (safeContext != null) {
                ImageLoader.getInstance().load(safeContext, tUrl, view)
            }
        }
    }
    }
}
