/*
 * Lets a logged-in user spend coins to exchange for the doll of one machine. initToolbar takes the
 * machine id and preview image from the launching intent. initView builds the two-tab pager and
 * the recharge shortcuts. initEvent, rerun on every onResume, fetches the user and the machine
 * together and fills balance, sendAmount, exchangeCoin and the labels. The exchange button checks
 * exchangeCoin against balance minus sendAmount, then either prompts or sends the exchange
 * request, while wechatState and inviteState decide whether the promotion dialogs may still
 * appear.
 */
package com.obrodex.fuhaozhuawawaji.play

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.obrodex.fuhaozhuawawaji.R
import com.obrodex.fuhaozhuawawaji.ResetApplication
import com.obrodex.fuhaozhuawawaji.http.RetrofitService
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback
import com.obrodex.fuhaozhuawawaji.me.AddWechatActivity
import com.obrodex.fuhaozhuawawaji.me.MyInvitationCodeActivity
import com.obrodex.fuhaozhuawawaji.me.RechargeActivity
import com.obrodex.fuhaozhuawawaji.me.bean.Empty
import com.obrodex.fuhaozhuawawaji.play.bean.MachineDetailBean
import com.obrodex.fuhaozhuawawaji.play.bean.UserInfoBean
import com.obrodex.fuhaozhuawawaji.play.fragment.DollDetailFragment
import com.obrodex.fuhaozhuawawaji.play.fragment.RecentCatchFragment
import com.obrodex.fuhaozhuawawaji.play.netty.NettyService
import com.obrodex.fuhaozhuawawaji.play.view.CatchSuccessDialog
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Random
import util.AppConfig
import util.ImageLoader
import utils.LogUtils
import util.SpUtils
import util.ToastUtils
import utils.UserSession
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import audio.BgMusicManager
import audio.SoundEffectManager
import org.greenrobot.eventbus.EventBus
import adapter.TitlePagerAdapter as CatchPagerAdapter

class CatchDollKotlinCustomExchangeActivity : BaseActivity() {
    /**
     * Last user record from initEvent; balance, sendAmount, userId and headImage are copied out of
     * it when the user request succeeds.
     */
    private var userInfo: UserInfoBean? = null
    private var userInfoCall: Observable<HttpResult<UserInfoBean>>? = null //获取当前登录用户信息的call

    private var machineDetail: MachineDetailBean? = null
    private var machineDetailCall: Observable<HttpResult<MachineDetailBean>>? = null
    /**
     * 0 until initEvent starts the invite query, 2 while the invite dialog may still appear, and 1
     * once the query succeeds or either dialog button is pressed.
     */
    private var inviteState = 0
    private var userId = 0
    private var isStopped = false
    /**
     * Same states as inviteState, but for the add-WeChat dialogs: 0 not queried, 2 may prompt, 1
     * settled.
     */
    private var wechatState = 0
    /**
     * Subtracted from balance to get the spendable amount, so balance 100 with sendAmount 30
     * leaves 70 usable for an exchange.
     */
    private var sendAmount: Int = 0 // 送币
    private var balance: Int = 0
    private var machineNo: String? = "861694033914919"
    /**
     * Default id, replaced in initToolbar by a nonzero machineId extra and used for the detail
     * request, the recent tab and the exchange call.
     */
    private var machineId: Int = 3 // 机器的id
    /**
     * Default cost until initEvent copies the machine's coin value here; exchangeDoll compares and
     * deducts with it.
     */
    private var exchangeCoin: Int = 8888 // 兑换用的骊珠值

    /**
     * Read once at construction, so initView and onDestroy test the same value even if the
     * preference changes while the screen is open.
     */
    private val bgMusicEnabled = SpUtils.getBoolean("isPlayBgMusic", false)
    /**
     * Only consulted in onDestroy, to stop sound effects.
     */
    private val bgSoundEnabled = SpUtils.getBoolean("isPlayBgSound", true)

    /**
     * Created with the activity so showDetail can observe its view lifecycle before the pager has
     * attached it.
     */
    private val dollDetailFragment = DollDetailFragment.newInstance()
    private val handler = Handler()

    /**
     * Filled from the user record and turned into a full URL in initEvent's result handler before
     * the avatar loads.
     */
    private var headImage: String = ""
    /**
     * Empty until a machine detail response arrives; passed to the success dialog.
     */
    private var machineName: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_catch_custom_doll_exchange
    }

    /**
     * The isFinishing check keeps an exchange response that lands after the user has left from
     * opening a dialog on a closing window.
     */
    private fun showCatchSuccessDialog() {
        if (!this.isFinishing) {
            CatchSuccessDialog(this, machineName, exchangeCoin).show()
        }
    }

    /**
     * Called with 1 from the invite query's success callback, which silences the invite dialog.
     */
    fun setInviteState(inviteState: Int) {
        this.inviteState = inviteState
    }

    fun setWechatState(wechatState: Int) {
        this.wechatState = wechatState
    }

    /**
     * Checks the spendable balance, may show one promotion dialog, then sends the exchange request
     * and applies the deduction locally on success.
     */
    private fun exchangeDoll() {

        // Example: balance 100, sendAmount 30, exchangeCoin 88 gives 88 > 70, so the short-balance
        // path runs.
        if (exchangeCoin > (balance - sendAmount)) {
            // initEvent starts a fresh fetch whose results arrive later on the main thread; the
            // re-check just below reads the fields as they stand at this moment.
            initEvent()
            if (exchangeCoin > (balance - sendAmount)) {
                if (UserSession.getLoginUser() == null) {
                    ToastUtils.show("请先登录再进行操作")
                    startActivity(Intent(context, LoginListActiviy::class.java))
                    return
                } else if (wechatState == 2 && userId > 700000) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("您已经没有余额，或者没有登陆")
                    builder.setMessage("可以添加官微（奖励20币）了解领取福利方法，机器问题也可以找官微处理，官微服务人数众多会延迟服务，点击确认去添加(此提醒可让客服关闭)")
                    builder.setPositiveButton("确认") { dialog, which ->
                        val intent =
                            Intent(context, AddWechatActivity::class.java)
                        intent.putExtra("wechatid", 1)
                        startActivity(intent)
                        // Both buttons set wechatState to 1, so this dialog is not offered again
                        // during this activity.
                        wechatState = 1
                    }
                    builder.setNegativeButton("取消") { dialog, which ->
                        wechatState = 1
                    }
                    val dialog = builder.create() // 创建对话框

                    // 显示对话框
                    if (!dialog.isShowing) {

                        // show() has to come before getButton, because an AlertDialog's buttons
                        // only exist once it has been shown.
                        dialog.show()

                        // 获取对话框中的按钮
                        val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

                        // 设置按钮的颜色
                        negativeButton.setTextColor(Color.BLUE) // 设置底部按钮的颜色为蓝色
                        positiveButton.setTextColor(Color.BLUE)

                        negativeButton.invalidate()
                        positiveButton.invalidate()
                    }


                } else {
                    ToastUtils.show("您已经没有余额，或者没有登陆")
                }
                // Returning here keeps the exchange request from being sent when the spendable
                // balance is short.
                return
            }
        }

        // random is 0 or 1, and the two dialogs below test opposite values, so one click shows at
        // most one of them.
        val random = Random().nextInt(2)

        // These promotion dialogs only apply when exchangeCoin is at most 1 and do not block
        // anything; the exchange request below is sent either way.
        if (exchangeCoin <= 1 && wechatState == 2 && (random == 0)) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("添加官微奖励")
            builder.setMessage("为方便快速解决问题请添加官微（奖励20币），机器问题也可以找官微处理，官微服务人数众多会延迟服务，点击确认去添加")
            builder.setPositiveButton("确认") { dialog, which ->
                val intent =
                    Intent(context, AddWechatActivity::class.java)
                intent.putExtra("wechatid", 1)
                startActivity(intent)
                wechatState = 1
            }
            builder.setNegativeButton("取消") { dialog, which ->
                wechatState = 1
            }
            val dialog = builder.create() // 创建对话框

            // 显示对话框
            if (!dialog.isShowing) {

                dialog.show()

                // 获取对话框中的按钮
                val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

                // 设置按钮的颜色
                negativeButton.setTextColor(Color.BLUE) // 设置底部按钮的颜色为蓝色
                positiveButton.setTextColor(Color.BLUE)

                negativeButton.invalidate()
                positiveButton.invalidate()
            }
        }

        if (exchangeCoin <= 1 && inviteState == 2 && (random == 1)) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("邀请奖励")
            builder.setMessage("邀请好友双方都可以获得奖励，好友抓到娃娃双方都获得奖励，好友充值双方都获得奖励。点击确认马上邀请")
            builder.setPositiveButton("确认") { dialog, which ->
                val intent =
                    Intent(context, MyInvitationCodeActivity::class.java)
                intent.putExtra("invitationCode", 0)
                startActivity(intent)
                inviteState = 1
            }
            builder.setNegativeButton("取消") { dialog, which ->
                inviteState = 1
            }
            val dialog = builder.create() // 创建对话框

            // 显示对话框
            if (!dialog.isShowing) {

                dialog.show()

                // 获取对话框中的按钮
                val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

                // 设置按钮的颜色
                negativeButton.setTextColor(Color.BLUE) // 设置底部按钮的颜色为蓝色
                positiveButton.setTextColor(Color.BLUE)

                negativeButton.invalidate()
                positiveButton.invalidate()
            }
        }
        // Reached only when the spendable balance covers exchangeCoin; the server is sent the
        // machine id as a string.
        RetrofitService.createAPINoCache()
            .exchangeDoll(machineId.toString())
            .enqueue(object : MyCallback<Any, HttpResult<Any>>() {
                override fun onAutoLogin() {

                }

                // On failure the server's message is shown, if it has one, and the local balance
                // is left untouched.
                override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                    if (ctx != null && ctx.errorMsg != null) {
                        ToastUtils.show(ctx?.errorMsg)
                    }
                }

                override fun onSuccess(o: Any?) {
                    ToastUtils.show("兑换成功")
                    // Deducted locally instead of refetched, e.g. 100 − 88 = 12; the next
                    // initEvent replaces it with the server's figure.
                    balance = balance - exchangeCoin
                    findViewById<TextView>(R.id.txt_balance).setText("$balance")

                    findViewById<TextView?>(R.id.txt_onlookers)?.text =
                        "可用币(除送币)：${balance - sendAmount}"

                    showCatchSuccessDialog()
                }

            })
    }

    /** The detail tab takes the machine once the pager has made its view (at once if it has). */
    private fun showDetail(detail: MachineDetailBean) {
        val views = dollDetailFragment.viewLifecycleOwnerLiveData
        views.observe(this, object : Observer<LifecycleOwner?> {
            override fun onChanged(owner: LifecycleOwner?) {
                if (owner != null) {
                    // The observer removes itself at the first non-null owner, so each call pushes
                    // the detail exactly once, even if the fragment's view is later recreated.
                    views.removeObserver(this)
                    dollDetailFragment.showMachineDetail(detail)
                }
            }
        })
    }

    /**
     * Builds the pager and the recharge shortcuts, after sending a logged-out user to the login
     * screen.
     */
    override fun initView() {
        if (UserSession.getLoginUser() == null) {
            ToastUtils.show("请先登录再进行操作")
            startActivity(Intent(context, LoginListActiviy::class.java))
            finish()
        }

        // Fragment order has to match the titles list below: detail first, recent exchanges
        // second.
        val fragments = ArrayList<Fragment>()
        fragments.add(dollDetailFragment)
        // The recent tab receives machineId as it stands when initView runs.
        fragments.add(RecentCatchFragment.newInstance(machineId))

        val titles = ArrayList<String>()
        titles.add("娃娃详情")
        titles.add("最近兑换")

        val adapter = CatchPagerAdapter(
            getSupportFragmentManager(),
            fragments, titles
        )
        findViewById<ViewPager>(R.id.viewPager).setAdapter(adapter)

        // Background music starts on the music flag, and onDestroy stops it on the same flag.
        if (bgMusicEnabled) {
            BgMusicManager.play(this)
        }

        ResetApplication.loadString("wechat_official", "exampleofficial1")
        val playingNote = ResetApplication.loadString("playing_note", "娃娃不计、爪子不动、微信代充联系首页客服 ")
        findViewById<TextView>(R.id.txt_catch_now).text = playingNote

        // All three views open RechargeActivity with the current balance as a float, inside a
        // bundle stored under "data".
        findViewById<CircleImageView>(R.id.img_head_portrait).setOnClickListener {
            val bundle = Bundle()
            bundle.putFloat("balance", balance.toFloat())

            val rechargeIntent =
                Intent(context, RechargeActivity::class.java)
            rechargeIntent.putExtra("data", bundle)
            startActivity(rechargeIntent)
        }

        findViewById<LinearLayout>(R.id.img_head_portrait11).setOnClickListener {
            val bundle = Bundle()
            bundle.putFloat("balance", balance.toFloat())

            val rechargeIntent =
                Intent(context, RechargeActivity::class.java)
            rechargeIntent.putExtra("data", bundle)
            startActivity(rechargeIntent)
        }
        findViewById<TextView>(R.id.txt_onlookers).setOnClickListener {
            val bundle = Bundle()
            bundle.putFloat("balance", balance.toFloat())

            val rechargeIntent =
                Intent(context, RechargeActivity::class.java)
            rechargeIntent.putExtra("data", bundle)
            startActivity(rechargeIntent)
        }

    }

    override fun initData() {
    }

    /**
     * Wires the close and exchange buttons; exchanging again requires a logged-in user.
     */
    override fun initRequest() {
        findViewById<TextView>(R.id.img_close).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.fl_duihuan).setOnClickListener {
            if (UserSession.getLoginUser() == null) {
                ToastUtils.show("请先登录再进行操作")
                startActivity(Intent(context, LoginListActiviy::class.java))
            } else {
                exchangeDoll()
            }
        }
    }

    override fun initEvent() {
        // Both calls are created once and reused, and each later initEvent subscribes to them
        // again to fetch fresh data.
        if (userInfoCall == null) {
            userInfoCall = RetrofitService.createAPINoCache().userInfo
        }
        if (machineDetailCall == null) {
            machineDetailCall = RetrofitService.createAPINoCache().machineDetail(machineId)
        }

        // zip waits for both responses. The combiner runs on the io scheduler and writes the user
        // fields, and the subscriber then reads those fields on the main thread.
        Observable.zip(
            userInfoCall!!,
            machineDetailCall!!,
            { userInfoBeanHttpResult, machineDetailBeanHttpResult ->

                if (userInfoBeanHttpResult.isSuccess) {
                    userInfo = userInfoBeanHttpResult.resultData
                    balance = userInfo!!.balance
                    sendAmount =
                        userInfo!!.sendamount // 送币（宣传）币
                    userId = userInfo!!.userId
                    var deviceNo = userInfo!!.deviceNo
                    if (deviceNo != null) {
                        UserSession.deviceNo = deviceNo
                    }
                    var headImage: String? = userInfo!!.headImage
                    if (headImage != null) this.headImage = headImage
                }
                // Only the machine result goes on to the subscriber; the user data reaches it
                // through the fields set above.
                machineDetailBeanHttpResult
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                LogUtils.d(result.toString())
                findViewById<TextView>(R.id.txt_balance).setText("${balance}")
                findViewById<TextView>(R.id.txt_onlookers).setText("可用币(除送币)：" + sendAmount)

                if (headImage.isNotEmpty()) {
                    // The field keeps the full URL, so later refreshes see "http" and do not add
                    // the prefix a second time.
                    if (!headImage.startsWith("http")) {
                        headImage = AppConfig.getImageBaseUrl() + headImage
                    }

                    ImageLoader.getInstance().loadAvatar(
                        context,
                        headImage,
                        findViewById(R.id.img_head_portrait)
                    )
                }

                if (result.isSuccess) {
                    machineDetail = result.resultData
                    machineNo = machineDetail!!.machineNo
                    machineName = machineDetail!!.name
                    machineDetail!!.name.contains("（兑换")

                    if (findViewById<TextView>(R.id.txt_onlookers) != null) {
                        // Replaces the label with the spendable amount, e.g. 100 − 30 shows 70.
                        findViewById<TextView>(R.id.txt_onlookers).setText("可用币(除送币)：${balance - sendAmount}")
                    }
                    // From here the exchange button compares against this machine's own cost.
                    exchangeCoin = machineDetail!!.coin

                    if (findViewById<TextView>(R.id.txt_expenditure_jewel) != null) {
                        findViewById<TextView>(R.id.txt_expenditure_jewel).setText("超值兑换 ${exchangeCoin} 积分")

                    }

                    // isStopped is set in onStop and cleared in onResume, so a response arriving
                    // while the screen is hidden leaves the detail fragment as it was.
                    if (!isStopped) {

                        showDetail(machineDetail!!)
                    }
                }
            }, { e ->
                LogUtils.d(e.toString())
            })

        // Setting 2 before the query means it runs only once per activity; success then sets 1,
        // while failure leaves 2 so the dialogs stay possible.
        if (UserSession.getLoginUser() != null && wechatState == 0) {
            wechatState = 2

            RetrofitService.createAPINoCache()
                .queryWechatMember("1")
                .enqueue(object : MyCallback<Empty, HttpResult<Empty>>() {
                    override fun onAutoLogin() {
                    }

                    override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                    }

                    override fun onSuccess(empty: Empty?) {
                        setWechatState(1)
                    }
                })
        }

        // Same once-only scheme as the WeChat query above, applied to inviteState.
        if (UserSession.getLoginUser() != null && inviteState == 0) {
            inviteState = 2
            RetrofitService.createAPINoCache()
                .queryInviteMember("1")
                .enqueue(object : MyCallback<Empty, HttpResult<Empty>>() {
                    override fun onAutoLogin() {
                    }

                    override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                    }

                    override fun onSuccess(empty: Empty?) {
                        setInviteState(1)
                    }
                })
        }
    }

    override fun initToolbar() {
        // 0 means the extra is absent, which keeps the default machine id.
        val machineIdExtra = intent.getIntExtra("machineId", 0) //获取该要提交哪个机器的id
        if (machineIdExtra != 0) {
            machineId = machineIdExtra
        }
        // The launching intent must carry imagePath; a path that does not start with "http" is
        // loaded from the fixed server prefix.
        var imagePath = intent.getStringExtra("imagePath")
        if (!imagePath!!.startsWith("http")) {
            imagePath = "http://203.0.113.10:8000/" + intent.getStringExtra("imagePath")
        }
        ImageLoader.getInstance().load(context, imagePath, findViewById(R.id.img_loading))
    }

    /**
     * Releases what the screen started: the EventBus registration, music and sound (by the same
     * flags read at construction), and NettyService.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        if (bgMusicEnabled) {
            BgMusicManager.stop()
        }
        if (bgSoundEnabled) {
            SoundEffectManager.stop()
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        stopService(Intent().setClass(this@CatchDollKotlinCustomExchangeActivity, NettyService::class.java))
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * Clearing isStopped before initEvent lets this refresh push the machine detail into the
     * detail tab again.
     */
    override fun onResume() {
        super.onResume()
        isStopped = false
        initEvent()
    }

    override fun onStop() {
        // Stopping only sets the flag, until onResume clears it. It is read in initEvent's result
        // handler.
        this.isStopped = true
        super.onStop()
    }
}
