/*
 * Shows the user's dolls as a paged, checkable list and passes the chosen dolls to one of two
 * follow-up screens. onCreate registers with EventBus, sets the title, builds the list and asks
 * for page 1. Each response stores the balance, express fee, free count and hasNext, then either
 * replaces or appends rows depending on pageNum. Selection is held in two places that are kept in
 * step: each Doll's checked flag, which the adapter draws, and selectedDolls, which the convert
 * buttons pass on. A saved-address event reloads from page 1.
 */
package com.obrodex.fuhaozhuawawaji.me

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obrodex.fuhaozhuawawaji.R
import com.obrodex.fuhaozhuawawaji.bean.MyDollBean
import com.obrodex.fuhaozhuawawaji.http.RetrofitService
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback

import event.AddressSavedEvent
import base.BaseActivity

import util.AppConfig
import util.ImageLoader
import util.RecyclerDivider
import util.ToastUtils

import kotlinx.android.synthetic.main.activity_mine.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineDollActivity : BaseActivity() {

    /**
     * Taken from each response and read by the load-more listener to decide whether another page
     * is requested.
     */
    var hasNext = false
    private var balance = 0F
    private var expressFee = 0F
    var freeCount = 0

    private var adapter: DollAdapter? = null

    /**
     * Every doll loaded so far across all pages; the select-all box copies from here, and page 1
     * resets it.
     */
    private val dolls = ArrayList<MyDollBean.Doll>()
    /**
     * The Doll objects picked by the user, in click order; this is the list handed to the next
     * screen.
     */
    private val selectedDolls = ArrayList<MyDollBean.Doll>()

    /**
     * One-based; a value of 1 means a response replaces the list instead of appending to it.
     */
    private var pageNum = 1
    override fun onCreate() {
        super.onCreate()
        // Registration here is matched by the unregister in onDestroy.
        EventBus.getDefault().register(this)
        setupTitle()
        initRecyclerView()
        bindConvertListeners()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        iv_mine_back.setOnClickListener { onBackClicked(it) }
        check_all.setOnCheckedChangeListener { buttonView, isChecked -> onCheckAllChanged(buttonView, isChecked) }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun setupTitle() {
        tv_mine_title.text = resources.getString(R.string.mine_doll)
        // Blanks mine_tv_loginout so that label shows nothing on this screen.
        mine_tv_loginout.text = ""
    }

    private fun initRecyclerView() {
        check_doll_list.layoutManager = LinearLayoutManager(this)
        adapter = DollAdapter()
        check_doll_list.addItemDecoration(RecyclerDivider(getContext(), RecyclerView.VERTICAL, R.drawable.recycler_line_sha, 0))
        check_doll_list.adapter = adapter
        adapter?.bindToRecyclerView(check_doll_list)
        // Shown by the adapter when it has no rows, for example after clearDolls passes null on
        // page 1; its button just closes the screen.
        val empty = LayoutInflater.from(this).inflate(R.layout.no_doll_layout, null)
        adapter?.emptyView = empty
        empty.findViewById<TextView>(R.id.to_home).setOnClickListener {
            onToHomeClicked(it)
        }
        adapter?.setOnItemClickListener { adapter, view, position ->
            onDollItemClicked(adapter, view, position)
        }

        adapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // For example, after page 1 with hasNext true, pageNum becomes 2 before the
                // request; if that request fails, onLoadMoreFailed puts it back to 1.
                if (hasNext) {
                    pageNum++
                    requestDolls()
                } else {
                    adapter?.loadMoreEnd()
                }
            }

        }, check_doll_list)
        adapter?.disableLoadMoreIfNotFullPage()
        requestDolls()
    }

    private fun onDollItemClicked(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Flips the row's checkbox and the doll's own flag together so a rebound row shows the
        // same state, and mirrors the change into selectedDolls.
        val doll = adapter.data[position] as MyDollBean.Doll
        val box = view.findViewById<CheckBox>(R.id.check_doll)
        if (box.isChecked) {
            box.isChecked = false
            doll.checked = false
            selectedDolls.remove(doll)
        } else {
            box.isChecked = true
            doll.checked = true
            selectedDolls.add(doll)
        }
    }

    private fun onToHomeClicked(view: View) {
        finish()
    }

    // Loads the current page of dolls, ten per page
    private fun requestDolls() {
        RetrofitService.createAPINoCache().getMyDoll(pageNum, 10)
                .enqueue(object : MyCallback<MyDollBean, HttpResult<MyDollBean>>() {
                    override fun onSuccess(data: MyDollBean?) {
                        // The `!!` throws if a success callback carries no body.
                        balance = data!!.balance
                        expressFee = data.expressFee
                        val pageDolls = data.voList
                        freeCount = data.freeCount
                        hasNext = data.hasNext
                        // An empty page on page 1 hides the bottom bar and shows the empty view;
                        // on a later page it only ends load-more.
                        if (pageDolls.size > 0) {
                            renderDolls(pageDolls)
                        } else {
                            clearDolls()
                        }
                    }

                    override fun onFailed(errorCtx: HttpResult.ErrorCtx?) {
                        if (errorCtx != null && errorCtx.errorMsg != null) {
                            ToastUtils.show(errorCtx.errorMsg)
                        }
                        onLoadMoreFailed()
                    }


                    // Auto-login callbacks are ignored here.
                    override fun onAutoLogin() {}
                })

    }

    private fun bindConvertListeners() {
        convert_diamond.setOnClickListener { onConvertDiamondClicked(it) }
        convert_doll.setOnClickListener { onConvertDollClicked(it) }
    }

    private fun onConvertDollClicked(view: View) {
        if (selectedDolls.isNotEmpty()) {
            val bundle = Bundle()
            // The dispatch screen gets the picked dolls plus the balance, express fee and free
            // count from the latest response.
            bundle.putSerializable("list", selectedDolls)
            bundle.putFloat("balance", balance)
            bundle.putFloat("expressFee", expressFee)
            bundle.putInt("freeCount", freeCount)
            startActivityWithBundle(this, bundle, DispatchDollActivity::class.java)
        }else {
            ToastUtils.show(resources.getString(R.string.not_select_doll))
        }

    }

    /**
     * Sets the flag on every loaded row and redraws the list, then rebuilds selectedDolls from
     * dolls, so the selection becomes all loaded dolls or none.
     */
    private fun onCheckAllChanged(buttonView: CompoundButton, isChecked: Boolean) {
        adapter?.data?.let {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                iterator.next().checked = isChecked
            }
            adapter?.notifyDataSetChanged()
        }

        selectedDolls.clear()
        if (isChecked) {
            selectedDolls.addAll(dolls)
        }
    }


    private fun onConvertDiamondClicked(view: View) {
        if (selectedDolls.isNotEmpty()) {
            val bundle = Bundle()
            // Unlike the dispatch screen, this one receives only the picked dolls and the balance.
            bundle.putSerializable("list", selectedDolls)
            bundle.putFloat("balance", balance)
            startActivityWithBundle(this, bundle, ConvertDiamonActivity::class.java)
        }else {
            ToastUtils.show(resources.getString(R.string.not_select_doll))
        }

    }

    private fun clearDolls() {
        if (pageNum == 1) {
            // With no dolls on the first page, the divider and bottom bar are hidden, so the
            // convert buttons can't be reached.
            line.visibility = View.GONE
            bottom_bar.visibility = View.GONE
            adapter?.setNewData(null)
        } else {
            adapter?.loadMoreEnd()
        }

    }

    private fun renderDolls(pageDolls: java.util.ArrayList<MyDollBean.Doll>) {
        // A page-1 load drops both the old rows and the old selection; after an address-saved
        // reload, previously picked dolls are therefore no longer selected.
        if (pageNum == 1) {
            dolls.clear()
            selectedDolls.clear()
        }
        dolls.addAll(pageDolls)
        if (pageNum == 1) {
            line.visibility = View.VISIBLE
            bottom_bar.visibility = View.VISIBLE
            // The adapter gets the response list itself, while dolls keeps its own copy of the
            // items.
            adapter?.setNewData(pageDolls)
        } else {
            adapter?.addData(pageDolls)
            adapter?.loadMoreComplete()
        }
    }

    private fun onLoadMoreFailed() {
        // The first page has no load-more footer to fail, so it only shows the toast. A later page
        // is stepped back, so a retry asks for it again.
        if (pageNum != 1) {
            pageNum--
            adapter?.loadMoreFail()
        }
    }

    override fun initLayout() {
        setContentLayout(R.layout.activity_mine)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(evnt: AddressSavedEvent) {
        // Starting over at page 1 makes renderDolls replace the list and clear the selection.
        pageNum = 1
        requestDolls()
    }

    /**
     * Binds one Doll to a mydoll_item row: name, diamond count, image and checkbox.
     */
    private class DollAdapter : BaseQuickAdapter<MyDollBean.Doll, BaseViewHolder>(R.layout.mydoll_item) {

        private var dollList = ArrayList<MyDollBean.Doll>()
        override fun convert(helper: BaseViewHolder, item: MyDollBean.Doll) {
            helper.setText(R.id.doll_name, item.machineName)
            helper.setText(R.id.doll_num, item.diamonds.toString())
            val imageView = helper.getView<ImageView>(R.id.doll_img)
            val url = item.machineImage
            if (url != null && !TextUtils.isEmpty(url)) {
                val img = if (!url.startsWith("http")) {
                    AppConfig.getImageBaseUrl() + url
                } else {
                    url
                }
                ImageLoader.getInstance().load(this.mContext, img, imageView)
            }
            // The checkbox is drawn from the doll's flag, which is how select-all and item clicks
            // stay visible after recycling.
            helper.getView<CheckBox>(R.id.check_doll).isChecked = item.checked
        }
    }
}
