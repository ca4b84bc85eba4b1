/*
 * Runs the recharge screen. It loads the user's balance, fetches the diamond packages, and starts
 * a WeChat or Alipay payment when a package row is tapped, using whichever payment radio button is
 * checked. A tap stores the package code in selectedCode, and startWxPay or startAliPay sends that
 * code to the server to create an order. Alipay results come back from a worker thread through
 * handler, and WeChat results arrive as an EventBus WxPayEvent. Both paths hide the fl_loading
 * overlay and reload the balance on success; EventBus registration is made in initData and undone
 * in onDestroy.
 */
package com.obrodex.fuhaozhuawawaji.me

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obrodex.fuhaozhuawawaji.R
import com.obrodex.fuhaozhuawawaji.ResetApplication
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean
import com.obrodex.fuhaozhuawawaji.http.RetrofitService
import com.obrodex.fuhaozhuawawaji.http.common.CommonApi
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback
import com.obrodex.fuhaozhuawawaji.me.bean.DiamondsPageBean
import com.obrodex.fuhaozhuawawaji.pay.bean.AliPayBean
import com.obrodex.fuhaozhuawawaji.pay.bean.WXpayBean
import com.obrodex.fuhaozhuawawaji.play.BaseActivity
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_recharge.*

import utils.LogUtils
import util.RecyclerDivider
import util.ToastUtils
import utils.UserSession

import amount.AmountParser

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import payment.PayResult
import payment.WxPayEvent

import org.greenrobot.eventbus.ThreadMode

class RechargeActivity : BaseActivity() {
    /**
     * Message.what value that marks an Alipay result posted to handler; startAliPay and
     * handleMessage must use the same value.
     */
    private val PAY_TAG = 1
    /**
     * Packages whose payMoney converts to an Int above 3; shown when the list first loads.
     */
    private var primaryDiamonds: ArrayList<DiamondsPageBean.Diamond>? = null
    /**
     * Filled by the same payMoney > 3 rule as primaryDiamonds; shown once the Alipay button's
     * checked state changes.
     */
    private var secondaryDiamonds: ArrayList<DiamondsPageBean.Diamond>? = null
    private var adapter: DiamondAdapter? = null
    private var chongzhijine: Float? = 0f
    /**
     * Code of the last tapped package; empty until a row is clicked, and read by both payment
     * methods.
     */
    private var selectedCode = ""
    override fun getLayoutId(): Int = R.layout.activity_recharge
    /**
     * The checked-change listener set in setupPaymentOptions uses adapter!!, which initRecharge
     * creates right after; the listener only fires on a later user change, when adapter already
     * exists.
     */
    override fun initView() {
        loadPersonalInfo()
        setupPaymentOptions()
        initRecharge()
    }


    private class DiamondAdapter :
        BaseQuickAdapter<DiamondsPageBean.Diamond, BaseViewHolder>(R.layout.recharge_sum_item) {
        /**
         * Binds one package row: diamond count, price with a yuan sign, and a bonus note.
         */
        override fun convert(helper: BaseViewHolder?, item: DiamondsPageBean.Diamond?) {
            helper!!.getView<TextView>(R.id.recharge_diamond).text = item!!.diamonds
            helper.getView<TextView>(R.id.recharge_money).text = "￥" + item.payMoney
            // Bonus is the diamonds beyond ten per unit of payMoney; for example, diamonds "120"
            // with payMoney 10 gives 120 - 100 = 20, shown as a bonus of 20. No note is shown at
            // zero or below.
            val chazhi = item.diamonds.toInt() - (item.payMoney.toInt() * 10)
            // Cleared first so a recycled view does not keep the previous row's note.
            helper.getView<TextView>(R.id.gifts).text = ""
            if (chazhi > 0) {
                helper.getView<TextView>(R.id.gifts).text = "(已加送" + chazhi + "币)"
            }
            // The 100 and 200 packages replace any bonus note with a fixed message; the 100 case
            // returns early, so the 200 check is skipped.
            if (item.diamonds == "100") {
                helper.getView<TextView>(R.id.gifts).text = "(抓不到找官微教你)"
                return
            }
            if (item.diamonds == "200") {
                helper.getView<TextView>(R.id.gifts).text = "(可找官微送包邮券)"
            }
        }
    }

    /**
     * Lists and adapter are created before the request, so the listeners never see null; the
     * request fills the lists later, on its callback.
     */
    private fun initRecharge() {
        adapter = DiamondAdapter()
        secondaryDiamonds = ArrayList()
        primaryDiamonds = ArrayList()
        RetrofitService.createAPINoCache().diamonds
            .enqueue(object :
                MyCallback<DiamondsPageBean, HttpResult<DiamondsPageBean>>() {
                override fun onSuccess(data: DiamondsPageBean) {
                    // An empty package list is treated as a logged-out user: open login and
                    // finish. The loops below still run and add nothing.
                    if (data.getVoList().size < 1) {
                        ToastUtils.show("请先登录再进行操作")
                        startActivity(
                            Intent(context, LoginListActiviy::class.java)
                        )
                        finish()
                    }
                    // Keeps only packages priced above 3; a package priced exactly 3 is left out.
                    for (i in 0..data.getVoList().size - 1) {
                        val obj = data.getVoList().get(i)
                        val money1 = obj.payMoney.toInt()
                        if (money1 > 3) {
                            primaryDiamonds!!.add(obj)
                        }
                    }
                    for (i in 0..data.getVoList().size - 1) {
                        val obj = data.getVoList().get(i)
                        val money1 = obj.payMoney.toInt()
                        if (money1 > 3) {
                            secondaryDiamonds!!.add(obj)
                        }
                    }
                    // The primary list is shown first; setupPaymentOptions switches the adapter to
                    // the secondary list later.
                    adapter!!.setNewData(primaryDiamonds)
                }

                // A required re-login and, below, any request failure both send the user to login
                // and close this screen.
                override fun onAutoLogin() {
                    ToastUtils.show("请先登录再进行操作")
                    startActivity(
                        Intent(context, LoginListActiviy::class.java)
                    )
                    finish()
                }

                override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                    ToastUtils.show("请先登录再进行操作")
                    startActivity(
                        Intent(context, LoginListActiviy::class.java)
                    )
                    finish()
                }
            })
        recharge_sum_list.layoutManager = LinearLayoutManager(this)
        recharge_sum_list.addItemDecoration(
            RecyclerDivider(
                this,
                LinearLayoutManager.VERTICAL, R.drawable.recycler_line_sha, 0
            )
        )
        recharge_sum_list.adapter = adapter
        // Clicking an amount starts the payment with the checked payment type
        adapter?.setOnItemClickListener { adapter, view, position ->
            LogUtils.d("rechargeAdapter click")
            // The code is saved in a field because startWxPay and startAliPay read selectedCode
            // instead of taking a parameter.
            val substring =
                (adapter.data[position] as DiamondsPageBean.Diamond).code
            selectedCode = substring
            // Scans the radio group for the checked button. A button whose text matches the WeChat
            // label goes to WeChat, and any other checked button goes to Alipay; with none
            // checked, no payment starts.
            for (j in 0..recharge_type_radio.childCount - 1) {
                val button =
                    recharge_type_radio!!.getChildAt(j) as RadioButton
                if (button.isChecked) {
                    if ("微信找官微代充" == button.text) {
                        // The overlay stays visible until a payment result or a request failure
                        // hides it again.
                        fl_loading.visibility =
                            View.VISIBLE
                        fl_loading.setOnClickListener(null)
                        startWxPay()
                    } else {
                        fl_loading.visibility =
                            View.VISIBLE
                        fl_loading.setOnClickListener(null)
                        startAliPay()
                    }
                }
            }
        }
    }

    /**
     * Asks the server to create a WeChat order for selectedCode, then passes the signed fields it
     * returns to the WeChat SDK as a PayReq. The outcome arrives later as a WxPayEvent in
     * paySuccess.
     */
    private fun startWxPay() {
        val api = RetrofitService.createAPI().wxPayOrder(selectedCode, "PAY_WX_FH")
        api.enqueue(object : MyCallback<WXpayBean, HttpResult<WXpayBean>>() {
            override fun onSuccess(bean: WXpayBean) {
                LogUtils.d("sign==" + bean.sign)
                val msgApi: IWXAPI = WXAPIFactory.createWXAPI(context, bean.appid, false)

                val request = PayReq()
                request.appId = bean.appid
                request.partnerId = bean.partnerid
                request.prepayId = bean.prepayid
                // Fixed package value that the WeChat pay request carries alongside the
                // server-signed fields.
                request.packageValue = "Sign=WXPay"
                request.nonceStr = bean.noncestr
                request.timeStamp = bean.timestamp
                request.sign = bean.sign
                msgApi.sendReq(request)
            }

            override fun onAutoLogin() {
            }

            // Hides the overlay and shows the server's error text when there is one; a null
            // context or message only hides the overlay.
            override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                fl_loading.visibility = View.GONE
                ctx?.apply {
                    errorMsg?.let {
                        ToastUtils.show(errorMsg)
                    }
                }
            }

        })
    }


    /**
     * Creates an Alipay order for selectedCode; the returned voucher is the order string handed to
     * PayTask.
     */
    private fun startAliPay() {
        val api = RetrofitService.createAPI().aliPayOrder(selectedCode, "PAY_ALI_LB")
        api.enqueue(object : MyCallback<AliPayBean, HttpResult<AliPayBean>>() {
            override fun onSuccess(bean: AliPayBean) {
                LogUtils.d("voucher==" + bean.voucher)
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and the
                // result map is posted to handler for UI work on the main thread.
                Thread {
                    val alipay = PayTask(context as Activity?)
                    // The second argument asks the SDK to show its own loading UI.
                    val result = alipay.payV2(bean.voucher, true)
                    LogUtils.d("msp", result.toString())
                    // 获取待支付页面参数的回调信息
                    val msg = Message()
                    msg.what = PAY_TAG
                    msg.obj = result
                    handler.sendMessage(msg)
                }.start()
            }

            override fun onAutoLogin() {

            }

            override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                fl_loading.visibility = View.GONE
                ctx?.apply {
                    errorMsg?.let {
                        ToastUtils.show(errorMsg)
                    }
                }
            }

        })
    }

    private fun setupPaymentOptions() {
        // When CommonApi.tabdot contains the given marker and the stored vivo_open_yinliu value is
        // "0" (its default when absent), the text above the payment choices is replaced with a
        // no-refund notice.
        if (CommonApi.tabdot.contains("588895")
            && ResetApplication.loadString("vivo_open_yinliu", "0") == "0"
        ) {
            findViewById<TextView>(R.id.vivochongzhidesc).setText(
                "一经充值恕不退款,请选择支付方式(谢绝未成年,支付问题客服电话10000000000)"
            )
        }
        // Fires on every change of the Alipay button's state, checking or unchecking. Only
        // checking hides ll_wenti, but the list switches to secondaryDiamonds either way.
        recharge_aliypay.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                findViewById<View>(R.id.ll_wenti).visibility =
                    View.GONE
            }
            adapter!!.setNewData(secondaryDiamonds)
        }
    }

    override fun initData() {
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun initRequest() {

    }

    override fun initPresenter() {
        // A missing login user opens login and finishes, but the title setup below still runs,
        // because finish does not end this method.
        UserSession.getLoginUser() ?: run {
            ToastUtils.show("请先登录再进行操作")
            startActivity(
                Intent(context, LoginListActiviy::class.java)
            )
            finish()
        }
        findViewById<TextView>(R.id.tv_mine_title).text = resources.getString(R.string.recharge)
        findViewById<TextView>(R.id.mine_tv_loginout).text = ""
        findViewById<TextView>(R.id.iv_mine_back).setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Created with the activity on the main thread, so it handles the Alipay results posted from
     * the worker thread in startAliPay on that thread.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object: Handler(){
        override fun handleMessage(msg: Message) {
            when(msg.what){
                PAY_TAG -> {
                    val result = msg.obj as Map<String, String>
                    val payResult = PayResult(result!!)
                    val resultInfo = payResult.result // 同步返回需要验证的信息

                    val resultStatus = payResult.resultStatus
                    // Alipay status 9000 counts as success and reloads the balance, 6001 as
                    // cancel, and any other status as failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show("支付成功")
                        loadPersonalInfo()
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtils.show("支付取消")
                        } else {
                            ToastUtils.show("支付失败")
                        }
                    }
                }
            }
            // Runs for every message, whatever its what value.
            fl_loading.visibility = View.GONE
        }
    }


    /**
     * Fetches the profile, shows the balance and the balance minus sendamount, and caches the
     * profile in UserSession; for example, values that parse to 50 and 20 show 50 and 30. Called
     * at start and after each successful payment; on failure, the session is cleared and login
     * opened.
     */
    private fun loadPersonalInfo(){
        RetrofitService.createAPI().personalInfo.enqueue(object: MyCallback<PersonalBean, HttpResult<PersonalBean>>(){
            override fun onSuccess(bean: PersonalBean) {
                findViewById<TextView>(R.id.balance_txt).text = (AmountParser.parse(bean.balance)).toString()
                findViewById<TextView>(R.id.balance_duihuan_txt).text = (AmountParser.parse(bean.balance)-AmountParser.parse(bean.sendamount)).toString()
                UserSession.saveUser(bean)
            }

            override fun onAutoLogin() {
            }

            override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                UserSession.clear()
                startActivity(Intent(context, LoginListActiviy::class.java))
                finish()
            }

        })
    }

    /**
     * Receives WeChat pay results from EventBus on the main thread. errCode 0 is success and
     * reloads the balance, -2 is cancel, and -1 shows the SDK's error text. Any other code only
     * hides the overlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paySuccess(wxPayResult: WxPayEvent) {
        val resp = wxPayResult.resp
        when (resp.errCode) {
            -2 ->
                ToastUtils.show("支付取消")
            -1 ->
                ToastUtils.show(resp.errStr)

            0 -> {
                ToastUtils.show("支付成功")
                loadPersonalInfo()
            }
        }
        fl_loading.visibility = View.GONE
    }

    /**
     * Opens the WeChat mini program with the given original id at path. It then hides the overlay
     * and finishes this screen whether or not the launch threw; WXPayOrderHuijuCallback calls it.
     */
    fun launchMiniProgram(path:String,relateid:String) {
        try {
            val iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
            iwxapi.registerApp("YOUR_WECHAT_APP_ID")
            val req = WXLaunchMiniProgram.Req()
            req.userName = relateid // 填小程序原始id
            req.path = path ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType =  WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            iwxapi.sendReq(req);
        } catch (e:Exception) {
            Toast.makeText(this, "支付异常，请联系管理员", Toast.LENGTH_SHORT).show()
        }
        fl_loading.visibility = View.GONE
        this.finish()
    }
}
