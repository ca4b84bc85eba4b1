/*
 * Shows a two-column grid of search results for a keyword passed in the launch bundle, loaded page
 * by page with ten items per request. initData reads the keyword and registers with EventBus.
 * setupRecyclerView then builds the adapter, fetches the video stream address in parallel and
 * issues the first page request. requestSearchList sends a non-empty page to bindList and an empty
 * one to handleEmpty. Both branch on currentPage: page 1 replaces the grid contents, while later
 * pages append or end the adapter's load-more state. Tapping an item opens one of two play
 * screens, passing the item's machine id, image path and the current videoIP.
 */
package com.obrodex.fuhaozhuawawaji.me

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obrodex.fuhaozhuawawaji.R
import com.obrodex.fuhaozhuawawaji.bean.DollBean
import com.obrodex.fuhaozhuawawaji.bean.DollRoomBean
import com.obrodex.fuhaozhuawawaji.http.RetrofitService
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback
import com.obrodex.fuhaozhuawawaji.me.bean.VideoIPBean
import com.obrodex.fuhaozhuawawaji.play.CatchDollKotlinCustomActivity
import com.obrodex.fuhaozhuawawaji.play.CatchDollKotlinCustomExchangeActivity
import com.makeramen.roundedimageview.RoundedImageView

import base.BaseActivity

import util.DensityUtil
import util.ImageLoader
import util.RecyclerDivider
import util.ToastUtils

import event.AddressSavedEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchActivity : BaseActivity() {
    /**
     * Accumulates items across all loaded pages and is cleared only when page 1 is bound again.
     */
    private val dollList = ArrayList<DollBean>()
    private val cachedList = ArrayList<DollBean>()
    private var adapter: SearchResultAdapter? = null
    /**
     * This is a 1-based page index sent with each request. Only the load-more listener increments
     * it, and showLoadMoreFail steps it back; the value 1 selects the replace branches in bindList, handleEmpty and
     * showLoadMoreFail.
     */
    private var currentPage = 1
    /**
     * Holds the page count from the most recent response and is compared against currentPage
     * before each load-more request.
     */
    var totalPages = 0
    /**
     * Filled by the video address request in setupRecyclerView. If that request fails, the initial
     * value stays and is what clicks pass on.
     */
    private var videoIP: String = ""
    private var keyword = ""
    override fun onDestroy() {
        super.onDestroy()
        // The guard matches the guarded register in initData, so a registration is undone at most
        // once.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }


    override fun initData() {
        super.initData()
        if (getBundle() != null) {
            // String concatenation turns a missing "parm" value into the text "null" rather than a
            // Kotlin null, so keyword is never null.
            keyword = "" + getBundle()!!.getString("parm")
        }
        // Registration is what lets the @Subscribe method below receive posted AddressSavedEvent
        // instances.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        initTitle()
        // This must run before any response arrives, because bindList and handleEmpty dereference
        // adapter with !!.
        setupRecyclerView()
        initListeners()
    }

    override fun initLayout() {
        setContentLayout(R.layout.activity_taoke)
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.tv_mine_title).text = "搜索结果"
        findViewById<TextView>(R.id.mine_tv_loginout).text = ""
    }

    /**
     * Runs on the main thread for each posted AddressSavedEvent, and the body takes no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(evnt: AddressSavedEvent) {
    }

    /**
     * For pages after the first, steps currentPage back, so a retry asks for the failed page again,
     * and marks the adapter's load-more as failed. A failure on page 1 leaves the adapter untouched.
     */
    private fun showLoadMoreFail() {
        if (currentPage == 1) {
        }else{
            currentPage--
            adapter!!.loadMoreFail()
        }
    }


    private fun requestSearchList() {
        // The first argument is always 1 and the page size is always 10; currentPage picks the
        // page.
        RetrofitService.createAPINoCache().getSearchRoomList(1,keyword,currentPage,10).enqueue(object : MyCallback<DollRoomBean, HttpResult<DollRoomBean>>() {
            override fun onSuccess(resultData: DollRoomBean) {
                // Refreshed on every successful response, so the load-more check uses the latest
                // count.
                totalPages = resultData.totalPages

                if (resultData.voList.size > 0) {
                    // Bind List
                    bindList(resultData.voList)
                } else {
                    // 处理空列表
                    handleEmpty()
                }
            }

            override fun onAutoLogin() {}
            override fun onFailed(errorCtx: HttpResult.ErrorCtx) {
                showLoadMoreFail()
                if (errorCtx.errorMsg != null) ToastUtils.show(errorCtx.errorMsg)
            }
        })
    }

    /**
     * Page 1 clears the local lists and replaces the adapter data. Later pages append and call
     * loadMoreComplete so the adapter can trigger the listener again at the list end.
     */
    private fun bindList(dolls: ArrayList<DollBean>) {
        // bind
        if (currentPage == 1) {
            dollList.clear()
            cachedList.clear()
        }
        dollList.addAll(dolls)
        if (currentPage == 1) {
            adapter!!.setNewData(dolls)
        }else{
            adapter!!.addData(dolls)
            adapter!!.loadMoreComplete()
        }
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.check_doll_list).layoutManager = LinearLayoutManager(this)
        val gridLayoutManager = GridLayoutManager(baseContext, 2, RecyclerView.VERTICAL, false)
        // The grid manager replaces the linear one set above. Its two columns are what convert's
        // odd/even padding assumes.
        findViewById<RecyclerView>(R.id.check_doll_list).layoutManager = gridLayoutManager
        adapter = SearchResultAdapter()
        findViewById<RecyclerView>(R.id.check_doll_list).addItemDecoration(RecyclerDivider(getContext(), RecyclerView.VERTICAL, R.drawable.recycler_line_sha, 0))
        findViewById<RecyclerView>(R.id.check_doll_list).adapter = adapter
        adapter?.bindToRecyclerView(findViewById(R.id.check_doll_list))
        //视频串流IP
        RetrofitService.createAPI().videoIP.enqueue(object: MyCallback<VideoIPBean, HttpResult<VideoIPBean>>(){
            override fun onSuccess(resultData: VideoIPBean) {
                videoIP = resultData.value
            }
            override fun onAutoLogin() {}
            override fun onFailed(errorCtx: HttpResult.ErrorCtx) {

            }
        })

        adapter!!.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Example: with totalPages = 3, the triggers request pages 2 and 3, and the next
                // trigger calls loadMoreEnd. With totalPages of 0 or 1, the first trigger ends
                // loading.
                if (currentPage < totalPages) {
                    currentPage++
                    requestSearchList()
                } else {
                    adapter!!.loadMoreEnd()
                }
            }
        }, findViewById<RecyclerView>(R.id.check_doll_list))
        // Turns load-more off when the loaded items do not fill the visible list.
        adapter!!.disableLoadMoreIfNotFullPage()
        adapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as DollBean
            var intent: Intent
            // Names containing the marker "（兑换" open the exchange play screen, and all other names
            // open the standard one.
            intent = if (bean.name.contains("（兑换")) {
                Intent(this@SearchActivity, CatchDollKotlinCustomExchangeActivity::class.java)
            } else {
                Intent(this@SearchActivity, CatchDollKotlinCustomActivity::class.java)
            }
            intent.putExtra("machineId", bean.machineId)
            intent.putExtra("imagePath", bean.imagePath)
            intent.putExtra("VideoIP", videoIP)
            startActivity(intent)
        }
        // The first page is requested only after the adapter, load-more listener and click
        // listener are all in place.
        requestSearchList()
    }

    /**
     * An empty first page clears the grid, while an empty later page ends load-more.
     */
    private fun handleEmpty() {
        if (currentPage == 1) {
            adapter!!.setNewData(null)
        } else {
            adapter!!.loadMoreEnd()
        }
    }

    private fun initListeners() {
        findViewById<TextView>(R.id.iv_mine_back).setOnClickListener { view: View? ->
            finish()
        }
    }

    /**
     * Binds each item's name, per-play coin price and image. All grid images use the square size
     * measured from the first bound image.
     */
    private class SearchResultAdapter : BaseQuickAdapter<DollBean, BaseViewHolder>(R.layout.hp_grid_item) {
        var itemHeight = 0
        var itemWidth = 0
        // Whether the square image size has been measured once
        var sizeMeasured: Boolean? = false

        override fun convert(helper: BaseViewHolder?, item: DollBean?) {
            val root: View = helper!!.getView<LinearLayout>(R.id.root)
            root.layoutParams
            val layoutPosition = helper.layoutPosition
            Log.i("test", " layoutPosition: $layoutPosition")
            // Two columns: left items get right padding, right items get left padding
            if ((layoutPosition + 1) % 2 == 1) {
                root.setPadding(0, 0, DensityUtil.dp2px(mContext, 4f), DensityUtil.dp2px(mContext, 4f))
            } else {
                root.setPadding(DensityUtil.dp2px(mContext, 4f), 0, 0, DensityUtil.dp2px(mContext, 4f))
            }
            val imageView = helper.getView<RoundedImageView>(R.id.img_bg)
            if (sizeMeasured == false) {
                // The image width is known only after layout, so this waits for the first global
                // layout. It then sets the height equal to the measured width and stores that size
                // for later items. The listener removes itself so it runs only once.
                imageView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val layoutParams = imageView.layoutParams
                        layoutParams.height = imageView.measuredWidth
                        itemWidth = imageView.measuredWidth
                        itemHeight = imageView.measuredWidth
                        imageView.layoutParams = layoutParams
                        sizeMeasured = true
                        val imageUrl: String? = item!!.imagePath
                        // The image loads after a 50 ms delay. Paths not starting with "http" get
                        // a fixed server prefix; null or empty paths load nothing.
                        imageView.postDelayed({
                            if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                                val url = if (!imageUrl.startsWith("http")) "http://203.0.113.10:8000/" + imageUrl else imageUrl
                                ImageLoader.getInstance().load(mContext, url, imageView)
                            }
                        }, 50L)
                    }
                })
            } else {
                // Reuses the stored square size directly instead of waiting for layout again.
                if (itemWidth > 0 || itemHeight > 0) {
                    imageView.layoutParams = FrameLayout.LayoutParams(itemWidth, itemHeight)
                }
                val imageUrl: String? = item!!.imagePath
                imageView.postDelayed({
                    if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                        val url = if (!imageUrl.startsWith("http")) "http://203.0.113.10:8000/" + imageUrl else imageUrl
                        ImageLoader.getInstance().load(mContext, url, imageView)
                    }
                }, 50L)
            }
            helper.getView<TextView>(R.id.room_name).text = item!!.name
            helper.getView<TextView>(R.id.dia_count).text = "${item.coin.toInt()}/次"
        }
    }
}
