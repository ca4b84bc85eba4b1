/*
 * Shows the dolls about to be shipped, the delivery address and the postage, and sends the
 * shipping request. onCreate reads the doll list, balance, fee and free-shipping count from the
 * launch bundle. It splits the dolls by whether the machine name contains "搭邮" and sets
 * freeShipping, which is true exactly when freeDollCount is below freeCount, that is, when postage
 * is shown and the send button runs extra checks. The address comes first from loadDefaultAddress
 * and can be replaced by an AddressEvent while the activity is registered with EventBus, between
 * onCreate and onDestroy. submitOrder joins the doll ids and calls sendDoll; on success it posts
 * AddressSavedEvent and closes the screen.
 */
package com.obrodex.fuhaozhuawawaji.me

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obrodex.fuhaozhuawawaji.R
import com.obrodex.fuhaozhuawawaji.bean.MyDollBean
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonAddress
import com.obrodex.fuhaozhuawawaji.http.RetrofitService
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback

import event.AddressEvent
import event.AddressSavedEvent

import base.BaseActivity

import util.AppConfig
import util.ImageLoader
import util.ToastUtils

import amount.AmountParser

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DispatchDollActivity : BaseActivity() {
    /**
     * Counts dolls whose machine name lacks "搭邮". It is computed once in onCreate, and the send
     * button uses it to decide whether a shipment may go out.
     */
    private var freeDollCount = 0
    /**
     * Counts dolls whose machine name contains "搭邮". When postage applies, more than one of them
     * blocks the shipment.
     */
    private var paidDollCount = 0
    /**
     * Set by the default-address load or by an AddressEvent. The send button refuses to submit
     * while this is null or empty, which is what keeps the non-null assertion in submitOrder from
     * failing.
     */
    private var addressId: String?= null

    private var dollAdapter: DollAdapter?= null
    private var addressEvent: AddressEvent?= null
    private var dolls = arrayListOf<MyDollBean.Doll>()

    /**
     * Replaced in onCreate by the bundle's "expressFee". Bundle.getFloat returns 0 for a missing
     * key, so the 1.0 default remains only when there is no bundle at all.
     */
    private var expressFee : Float = 1.0F
    private var balance : Float = 0.0F
    private var freeCount : Int = 0
    /**
     * True when fewer non-搭邮 dolls are sent than freeCount, e.g. freeCount 3 with two such dolls.
     * In that case the fee is displayed and the send button runs the postage checks instead of
     * submitting at once.
     */
    private var freeShipping : Boolean = false

    /**
     * Cache for withId, keyed by view id. Only views that were found are stored, so a missing id
     * is looked up again on every call.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    // Looks up a view by id and keeps it for later lookups
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> withId(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // The cast is not checked here; a type mismatch shows up where the caller uses the result.
        return view as T
    }

    private fun submitOrder(remark: String?) {
        // The button stays disabled until the request fails, so repeated taps cannot send the same
        // dolls twice. On success it stays disabled because the activity closes.
        withId<TextView>(R.id.zhifupeisong_btn).isClickable = false
        var result = ""
        // Builds a comma-separated id list, e.g. ids 7, 9 and 12 give "7,9,12". With a single
        // doll, its id is used alone.
        if (dolls.size > 1) {
            dolls.forEachIndexed { index: Int, doll: MyDollBean.Doll ->
                if (index == dolls.size - 1) {
                    result += doll.id
                }else {
                    result += doll.id
                    result += ","
                }
            }
        }else {
            result = dolls.get(0).id.toString()
        }

        val api = RetrofitService.createAPI()
        // addressId is non-null here because the send button only reaches submitOrder after
        // checking it.
        api.sendDoll(addressId!!, result, remark).enqueue(object :
            MyCallback<Any, HttpResult<Any>>() {
            override fun onAutoLogin() {
            }

            override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                if (ctx?.errorMsg != null) {
                    ToastUtils.show(ctx.errorMsg)
                }
                withId<TextView>(R.id.zhifupeisong_btn).isClickable = true
            }

            override fun onSuccess(data: Any?) {
                ToastUtils.show("支付成功，娃娃即将到达")
                // Posting AddressSavedEvent and finishing are deferred by one second, and the
                // toast stays on screen meanwhile. The deliver_fee view only serves as the handler
                // for the delay.
                withId<TextView>(R.id.deliver_fee).postDelayed({
                    EventBus.getDefault().post(AddressSavedEvent())
                    finish()
                }, 1000)
            }
        })
    }

    private fun initTitleBar() {
        var ivBack = findViewById<TextView>(R.id.iv_mine_back)
        ivBack.setOnClickListener { _ ->
            finish()
        }

        var title = withId<TextView>(R.id.tv_mine_title)
        title.setText(resources.getString(R.string.convert_doll))

        var loginout = findViewById<TextView>(R.id.mine_tv_loginout)
        // Clears the logout label of the shared title bar, since this screen has no such action.
        loginout.setText("")
    }

    private fun loadDefaultAddress() {
        val api = RetrofitService.createAPINoCache()
        api.defAddress.enqueue(object :
            MyCallback<PersonAddress, HttpResult<PersonAddress>>() {
            override fun onSuccess(address: PersonAddress?) {
                // A null address means there is no default. The address block is then hidden and
                // the prompt shown, and addressId keeps whatever value it had.
                if (address != null) {
                    withId<LinearLayout>(R.id.ll_address).visibility = View.VISIBLE
                    withId<TextView>(R.id.txt_no_address).visibility = View.GONE

                    addressId = address.id.toString()
                    withId<TextView>(R.id.id_act).text = address.consigneeName
                    withId<TextView>(R.id.textView).text = address.contactNO
                    withId<TextView>(R.id.full_address).text = address.fullAddress;
                }else {
                    withId<LinearLayout>(R.id.ll_address).visibility = View.GONE
                    withId<TextView>(R.id.txt_no_address).visibility = View.VISIBLE
                }
            }

            override fun onAutoLogin() {
            }

            // On failure only a toast appears. Unless an AddressEvent arrives, addressId keeps its
            // previous value, so sending may be refused.
            override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                if (ctx?.errorMsg != null) {
                    ToastUtils.show(ctx.errorMsg)
                }
            }
        })
    }

    /**
     * Shown when expressFee exceeds balance. Confirming opens RechargeActivity with the balance in
     * a Bundle under the "data" extra; cancelling does nothing.
     */
    private fun showBalanceDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle("余额不足")
            .setMessage("您需要支付" + expressFee + "币的邮寄费用，点击确认去充值")
            .setPositiveButton("确认", DialogInterface.OnClickListener {_,_ ->
                val bundle = Bundle()
                bundle.putFloat("balance", balance)
                val intent = Intent(this, RechargeActivity::class.java)
                intent.putExtra("data", bundle);
                startActivity(intent)
            })
            .setNegativeButton("取消", DialogInterface.OnClickListener {_,_ ->

            })
            .create()

        if (dialog.isShowing) {
            return
        }
        dialog.show()

        // AlertDialog buttons are available only after show(), so the recoloring must follow it.
        val nBtn:Button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        val pBtn:Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        nBtn.setTextColor(Color.BLUE)
        pBtn.setTextColor(Color.BLUE)

        nBtn.invalidate()
        pBtn.invalidate()
    }

    /**
     * The adapter wraps whatever list dolls holds at this moment, so this must run after onCreate
     * has replaced dolls with the bundle's list.
     */
    private fun initDollList() {
        dollAdapter = DollAdapter(dolls)
        withId<RecyclerView>(R.id.recycler_doll).layoutManager = LinearLayoutManager(this)
        withId<RecyclerView>(R.id.recycler_doll).adapter = dollAdapter
    }

    override fun initLayout() {
        setContentLayout(R.layout.activity_dispatch_doll)
    }

    override fun onCreate() {
        super.onCreate()
        // Registered before any address can arrive, so that AddressEvent reaches
        // onEventMainThread.
        EventBus.getDefault().register(this)

        withId<RecyclerView>(R.id.recycler_doll).isNestedScrollingEnabled = false;
        
        if (getBundle() != null) {
            // Missing numeric keys yield 0. A missing freeCount therefore leaves freeShipping
            // false, and orders go out without the postage checks.
            dolls = getBundle()!!.getSerializable("list") as ArrayList<MyDollBean.Doll>
            balance = getBundle()!!.getFloat("balance")
            expressFee = getBundle()!!.getFloat("expressFee")
            freeCount = getBundle()!!.getInt("freeCount")
            // dolls from "搭邮" machines are counted apart from the others
            dolls.forEach {
                if (it.machineName.indexOf("搭邮") < 0) {
                    freeDollCount++
                }else {
                    paidDollCount++
                }
            }
            // below the free-shipping count, postage has to be paid
            if (freeDollCount < freeCount) {
                freeShipping = true
            }
        }

        // The free-shipping threshold in the hint comes from freeCount, so it matches the rule
        // applied above.
        withId<TextView>(R.id.txt_hint_message).text = "五只及以上奖励80币，十只及以上奖励200币，$freeCount" +
                "只及以上全国包邮（偏远地区需要补差价）！！！（不包含搭邮免费款，48小时内发货）"

        // select default address
        loadDefaultAddress()

        // init views
        initTitleBar()
        initDollList()

        // The balance is passed through AmountParser before display.
        withId<TextView>(R.id.current_diamond).text = AmountParser.parse(balance).toString()
        // When postage is due, the fee label shows expressFee; otherwise the free label replaces
        // it.
        if (freeShipping) {
            withId<TextView>(R.id.free_fee).visibility = View.GONE;
            withId<TextView>(R.id.deliver_fee).text = expressFee.toString()
        }else {
            withId<TextView>(R.id.free_fee).visibility = View.VISIBLE;
            withId<TextView>(R.id.deliver_fee).visibility = View.GONE;
        }

        withId<FrameLayout>(R.id.fl_adress).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 2);
            startActivityWithBundle(this, bundle, DelivertAdressActivity::class.java)
        }

        withId<TextView>(R.id.zhifupeisong_btn).setOnClickListener {
            // A null addressId and an empty one both stop here with the same toast.
            val address = addressId ?: return@setOnClickListener ToastUtils.show("请填写收货地址")
            if (TextUtils.isEmpty(address)) {
                return@setOnClickListener ToastUtils.show("请填写收货地址")
            }

            if (freeShipping) {
                // Every doll comes from a "搭邮" machine, so shipping is refused and the dialog
                // offers only dismissal.
                if (freeDollCount < 1) {
                    val dialog = AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("免费抓取的娃娃和搭邮娃娃不单独发货，请充值抓取其他娃娃，即可一起发货。标有“简单”的娃娃机很好抓!")
                        .setPositiveButton("取消", DialogInterface.OnClickListener {dialogInterface, i ->
                            dialogInterface.dismiss()
                        })
                        .create()
                    if (dialog.isShowing) {
                        return@setOnClickListener
                    }
                    dialog.show()

                    val pBtn:Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    pBtn.setTextColor(Color.BLUE)
                    pBtn.invalidate()
                }else {
                    // Postage applies and at least one non-搭邮 doll is present. More than one 搭邮
                    // doll in the same order is refused.
                    if (paidDollCount > 1) {
                        val dialog = AlertDialog.Builder(this)
                            .setTitle("温馨提示")
                            .setMessage("搭邮娃娃一个发货单只能发一件。")
                            .setPositiveButton("取消", DialogInterface.OnClickListener {dialogInterface, i ->
                                dialogInterface.dismiss()
                            })
                            .create()
                        if (dialog.isShowing) {
                            return@setOnClickListener
                        }
                        dialog.show()

                        val pBtn:Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        pBtn.setTextColor(Color.BLUE)
                        pBtn.invalidate()
                    }else {
                        // For example, expressFee 10 with balance 6 opens the recharge dialog.
                        // With balance 12, the user must confirm paying postage before submitOrder
                        // runs with the remark.
                        if (expressFee > balance) {
                            showBalanceDialog()
                        }else {
                            val dialog = AlertDialog.Builder(this)
                                .setTitle("温馨提示")
                                .setMessage("现在需要邮费，再抓一个非搭邮娃娃即可包邮，标有“简单”的娃娃机很好抓。")
                                .setPositiveButton("确定", DialogInterface.OnClickListener{_,_ ->
                                    val remarkEdit = findViewById<EditText>(R.id.remark)
                                    submitOrder(remarkEdit.getText().toString());
                                })
                                .setNegativeButton("取消", DialogInterface.OnClickListener {dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                })
                                .create()
                            if (dialog.isShowing) {
                                return@setOnClickListener
                            }
                            dialog.show()

                            val nBtn:Button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                            val pBtn:Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            nBtn.setTextColor(Color.BLUE)
                            pBtn.setTextColor(Color.BLUE)

                            nBtn.invalidate()
                            pBtn.invalidate()
                        }
                    }
                }
            }else {
                // Postage is not due, so the order is submitted immediately with the remark text
                // and no dialog.
                val remarkEdit = findViewById<EditText>(R.id.remark)
                submitOrder(remarkEdit.getText().toString());
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the destroyed activity receives no further
        // events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread, which the view updates below require. It mirrors the success
     * branch of loadDefaultAddress, so whichever of the two finishes last decides addressId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(evnt: AddressEvent) {
        addressEvent = evnt
        // The chosen address is the one shown and shipped to.
        addressId = evnt.id.toString()
        withId<LinearLayout>(R.id.ll_address).visibility = View.VISIBLE
        withId<TextView>(R.id.txt_no_address).visibility = View.GONE
        withId<TextView>(R.id.id_act).text = evnt.consigneeName
        withId<TextView>(R.id.textView).text = evnt.contactNO
        withId<TextView>(R.id.full_address).text = evnt.fullAddress
    }

    /**
     * Binds each doll to convert_diamond_item, hiding its diamond count and showing the machine
     * image and name.
     */
    private class DollAdapter(datas : ArrayList<MyDollBean.Doll>) : BaseQuickAdapter<MyDollBean.Doll, BaseViewHolder>(
        R.layout.convert_diamond_item, datas) {
        override fun convert(helper: BaseViewHolder?, doll: MyDollBean.Doll?) {
            helper!!.setVisible(R.id.diamond_count, false)

            val image = helper.getView<ImageView>(R.id.image);
            var url = doll!!.machineImage;
            // Urls not starting with "http" are prefixed with AppConfig.getImageBaseUrl(), e.g.
            // "doll/a.png" becomes the base followed by "doll/a.png". A null or empty url leaves
            // the image view untouched.
            if (url != null && !TextUtils.isEmpty(url)) {
                if (!url.startsWith("http")) {
                    url = AppConfig.getImageBaseUrl() + url;
                }
                ImageLoader.getInstance().load(mContext, url, image)
            }

            helper.setText(R.id.name, doll.machineName)
        }

    }
}
