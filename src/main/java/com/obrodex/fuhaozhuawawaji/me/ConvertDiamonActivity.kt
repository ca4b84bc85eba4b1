/*
 * Lists the dolls passed in the launching bundle with the diamonds each is worth, shows the
 * balance before and after exchanging them, and submits the exchange. initView reads the bundle
 * first, because the lateinit dolls list is used by initList, the totals and every click handler.
 * The list starts as a preview of at most three dolls, and a toggle button swaps the adapter
 * between the preview and the full list. On success the screen closes after one second and posts
 * an AddressSavedEvent.
 */
package com.obrodex.fuhaozhuawawaji.me

import android.text.TextUtils
import android.util.Log
import android.view.View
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
import base.BaseActivity
import event.AddressSavedEvent
import util.AppConfig
import util.ImageLoader
import util.RecyclerDivider
import util.ToastUtils
import amount.AmountParser
import org.greenrobot.eventbus.EventBus

class ConvertDiamonActivity : BaseActivity() {
    /**
     * Starts true while the preview is shown. Each tap of the toggle flips it, so true means the
     * next tap shows the full list.
     */
    private var expanded = true
    private lateinit var adapter: ConvertAdapter
    private lateinit var dolls: ArrayList<MyDollBean.Doll>
    /**
     * Read from the bundle's "balance" float. It stays 0 when there is no bundle.
     */
    private var balance = 0.0f
    private var previewDolls: ArrayList<MyDollBean.Doll>? = null
    override fun initLayout() {
        setContentLayout(R.layout.activity_convert_diamon)
    }

    override fun initView() {
        super.initView()
        // The bundle must hold "list" and "balance". Because dolls is lateinit, the first use
        // below throws if it was never assigned.
        if (getBundle() != null) {
            dolls = getBundle()!!.getSerializable("list") as ArrayList<MyDollBean.Doll>
            balance = getBundle()!!.getFloat("balance")
        }

        initTitleBar()
        bindClicks()
        initList()
        findViewById<TextView>(R.id.total_count).text = "共${dolls.size}件商品"
        var total = 0
        var index = 0
        // Sums every doll's diamonds. For dolls worth 10, 20 and 5, the total is 35. That total is
        // shown in total_diam and added to the parsed balance for duihuan_after.
        while (index <= dolls.size - 1) {
            total += dolls[index].diamonds
            index++
        }
        findViewById<TextView>(R.id.total_diam).text = "${total}"
        findViewById<TextView>(R.id.current_diamond).text = AmountParser.parse(balance).toString()
        findViewById<TextView>(R.id.duihuan_after).text = (AmountParser.parse(balance) + total).toString()

    }

    private fun bindClicks() {
        findViewById<TextView>(R.id.down_btn).setOnClickListener {
            if (expanded) {
                expanded = false
                val down = resources.getDrawable(R.mipmap.lingxiangsssbao)
                down.setBounds(0, 0, down.minimumWidth, down.minimumHeight)
                findViewById<TextView>(R.id.down_btn).setCompoundDrawables(null, null, down, null)
                adapter.setNewData(dolls)
                findViewById<TextView>(R.id.down_btn).text = resources.getString(R.string.open_more)

            } else {
                expanded = true
                val down = resources.getDrawable(R.mipmap.lingxiangxiaabao)
                down.setBounds(0, 0, down.minimumWidth, down.minimumHeight)
                findViewById<TextView>(R.id.down_btn).setCompoundDrawables(null, null, down, null)
                adapter.setNewData(previewDolls)
                findViewById<TextView>(R.id.down_btn).text = resources.getString(R.string.click_close)
            }
        }

        findViewById<TextView>(R.id.duihuan_btn).setOnClickListener {
            // The button stays unclickable until the request fails, so repeated taps cannot send a
            // second exchange. On success it stays disabled until the screen closes.
            findViewById<TextView>(R.id.duihuan_btn).isClickable = false
            var index = 0

            // 购物种id1,id2,id3
            var ids = ""
            // Each later id is put in front of the string. Ids 7, 8 and 9 give "9,8,7", so every
            // id appears, comma-separated, in reverse list order.
            while (index <= dolls.size - 1) {
                ids = if (index > 0) {
                    "${dolls[index].id}," + ids
                } else {
                    dolls[index].id.toString() + ids
                }
                index++
            }
            // The amount sent is read back from total_diam, so it equals the sum computed in
            // initView.
            val totalDiam = findViewById<TextView>(R.id.total_diam).text.toString()

            RetrofitService.createAPINoCache().convertDiamon(ids, totalDiam.toString())
                .enqueue(object : MyCallback<Any?, HttpResult<Any?>>() {
                    override fun onAutoLogin() {
                    }

                    override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                        ctx?.let {
                            if (it.errorMsg != null) {
                                ToastUtils.show(ctx.errorMsg)
                            }
                        }
                        findViewById<TextView>(R.id.duihuan_btn).isClickable = true

                    }

                    override fun onSuccess(bean: Any?) {
                        ToastUtils.show("兑换成功")
                        // The one-second delay lets the toast show before finish. The event is
                        // posted in the same delayed run, right after finish.
                        findViewById<TextView>(R.id.duihuan_btn).postDelayed({
                            finish()
                            EventBus.getDefault().post(AddressSavedEvent())
                        }, 1000)


                    }

                })


        }
    }

    private fun initList() {
        findViewById<RecyclerView>(R.id.convert_list).layoutManager = LinearLayoutManager(this)
        previewDolls = ArrayList()
        // With more than three dolls, only indices 0 to 2 go into the preview and the toggle is
        // shown; for example, 5 dolls show 3 rows. Otherwise the preview is the same list object
        // as dolls and the toggle is hidden.
        if (dolls.size > 3) {
            findViewById<TextView>(R.id.down_btn).visibility = View.VISIBLE
            for (index in 0..2) {
                previewDolls!!.add(dolls[index])
            }
        } else {
            findViewById<TextView>(R.id.down_btn).visibility = View.GONE
            previewDolls = dolls
        }

        Log.i("test", " size= ${previewDolls!!.size}")

        adapter = ConvertAdapter(previewDolls!!)
        findViewById<RecyclerView>(R.id.convert_list).addItemDecoration(
            RecyclerDivider(
                this, RecyclerView.VERTICAL, R.drawable.recycler_line_sha,
                0
            )
        )

        findViewById<RecyclerView>(R.id.convert_list).adapter = adapter
    }


    private class ConvertAdapter : BaseQuickAdapter<MyDollBean.Doll, BaseViewHolder> {


        constructor(list: List<MyDollBean.Doll>) : super(R.layout.convert_diamond_item, list)

        override fun convert(helper: BaseViewHolder?, item: MyDollBean.Doll?) {
            val position = helper?.layoutPosition
            val v = helper?.getView<View>(R.id.bg_color)
            // Only the row at layout position 0 shows bg_color. The else branch hides it again,
            // because rows are recycled.
            if (position == 0) {
                v!!.visibility = View.VISIBLE
            } else {
                v!!.visibility = View.GONE
            }

            helper!!.setText(R.id.name, item!!.machineName)
            val machineImg = helper.getView<ImageView>(R.id.image)
            val url = item.machineImage
            // A null or empty image URL skips loading. A relative path gets the image base URL as
            // a prefix.
            if (url != null && !TextUtils.isEmpty(url)) {

                val image = if (url.startsWith("http")) {
                    url
                } else {
                    AppConfig.getImageBaseUrl() + url
                }
                ImageLoader.getInstance().load(mContext, image, machineImg)
            }
            helper.setText(R.id.diamond_count, item.diamonds.toString())

        }
    }

    private fun initTitleBar() {
        findViewById<TextView>(R.id.txt_title).text = resources.getString(R.string.convert_zhuanshi)
        findViewById<TextView>(R.id.img_back).setOnClickListener { finish() }
    }
}
