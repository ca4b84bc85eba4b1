/*
 * A one-shot layout listener that makes a grid image square using its measured width and hands
 * that size to DollGridAdapter, so later binds skip measuring. It then loads the bean's image
 * after 50 ms, reading the context through getHostContext.
 */
package com.obrodex.fuhaozhuawawaji.hpage.adpater

import android.app.Activity
import android.text.TextUtils
import android.view.ViewTreeObserver
import com.obrodex.fuhaozhuawawaji.bean.DollBean
import com.makeramen.roundedimageview.RoundedImageView
import util.ImageLoader

class ImageLayoutListener(private val view: RoundedImageView, private val adapter: DollGridAdapter, private val bean: DollBean?) : ViewTreeObserver.OnGlobalLayoutListener{
    override fun onGlobalLayout() {
        // The listener is removed first so it runs only once, even though the params change below
        // triggers another layout pass.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val params = view.layoutParams
        // The height is set to the measured width, so a 300px-wide view becomes 300x300, and that
        // value is cached as both width and height.
        params.height = view.measuredWidth
        adapter.setItemWidth(view.measuredWidth)
        adapter.setItemHeight(view.measuredWidth)
        view.layoutParams = params
        adapter.setSizeMeasured(true)
        val imageUrl = bean!!.imagePath
        view.postDelayed({
            loadImage(imageUrl, adapter, view)
        }, 50)
    }
    companion object {
        fun loadImage(imageUrl: String?, mAdapter: DollGridAdapter, view: RoundedImageView) {
            imageUrl?.let {
                if (TextUtils.isEmpty(it)) return
                val tUrl = if (it.startsWith("http")) {
                    it
                } else {
                    "http://203.0.113.10:8000/" + it
                }
                val safeContext = DollGridAdapter.getHostContext(mAdapter)?.let { context ->
                    (context as Activity).takeIf { activity -> !mAdapter.isActivityDead(activity) }
                }
                if (safeContext != null) {
                    ImageLoader.getInstance().load(safeContext, tUrl, view)
                }
            }
        }

    }
}
