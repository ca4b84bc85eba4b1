/*
 * Runs the play screen for one coin-pusher machine. It reads the machine number, stream keys and
 * price from the launching Intent, starts NettyServicetui, plays the front camera stream, and
 * loads user info and machine detail through one zipped Retrofit request. Taps on the ready and
 * coin buttons become packets built by GameController and sent through NettyClient. Server replies
 * arrive as EventBus events whose handlers update the balance, the visible layouts and the flags
 * lineReady, catchStarted, startPending and clickBusy. onPlayClick reads those same flags, so
 * which packet a tap sends depends on which events have already arrived. onDestroy uses the flags
 * once more to send a final stop or catch packet before it stops the service and releases the
 * player.
 */
package com.obrodex.fuhaozhuawawaji.play

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import audio.BgMusicManager
import audio.SoundEffectManager
import client.NettyClient
import com.obrodex.fuhaozhuawawaji.R
import com.obrodex.fuhaozhuawawaji.ResetApplication
import com.obrodex.fuhaozhuawawaji.http.RetrofitService
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback
import com.obrodex.fuhaozhuawawaji.login.CheckNameActivity
import com.obrodex.fuhaozhuawawaji.me.AddWechatActivity
import com.obrodex.fuhaozhuawawaji.me.RechargeActivity
import com.obrodex.fuhaozhuawawaji.me.bean.Empty
import com.obrodex.fuhaozhuawawaji.me.bean.TuibiShuomingBean
import com.obrodex.fuhaozhuawawaji.play.bean.MachineDetailBean
import com.obrodex.fuhaozhuawawaji.play.bean.UserInfoBean
import com.obrodex.fuhaozhuawawaji.play.fragment.DollDetailFragment
import com.obrodex.fuhaozhuawawaji.play.fragment.RecentCatchFragment
import com.obrodex.fuhaozhuawawaji.play.netty.NettyServicetui
import com.obrodex.fuhaozhuawawaji.play.view.CatchSuccessDialog
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy
import de.hdodenhof.circleimageview.CircleImageView
import event.CancelEvent
import events.GameEvent
import event.GetDollEvent
import event.LineEvent
import events.MachineRetEvent
import events.OutCoinEvent
import events.PlayRetEvent
import event.StartSuccessEvent
import events.StatueEvent
import events.StopEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_catch_custom_tuibi.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode
import video.VideoPlayerListener
import tv.danmaku.ijk.media.player.IMediaPlayer
import util.AppConfig
import game.GameController
import util.ImageLoader
import utils.LogUtils
import game.Logger
import util.SpUtils
import util.ToastUtils
import utils.UserSession

/**
 * Play screen for one coin-pusher machine. The server reports results as events, and handlers
 * marked @Subscribe run on the main thread (ThreadMode.MAIN). Flags such as lineReady,
 * catchStarted, startPending and clickBusy decide which packet a tap on the start button sends.
 */
class CatchDollKotlinCustomTuiActivity : BasePlayActivity() {

    /**
     * Built on the first initEvent call and kept for every later one; each initEvent subscribes to
     * it again through Observable.zip.
     */
    private var userInfoSingle: Observable<HttpResult<UserInfoBean>>? = null
    /**
     * The machine id is captured when this request is first built, so it uses whatever machineId
     * holds at that first initEvent call.
     */
    private var machineDetailSingle: Observable<HttpResult<MachineDetailBean>>? = null
    /**
     * Read once when the activity is constructed, so changing the preference while this screen is
     * open has no effect here.
     */
    private val playBgMusic: Boolean = SpUtils.getBoolean("isPlayBgMusic", false)
    private var vcrTag: String = ""
    /**
     * Read together with videoReady in onPrepared: preparation triggers onMachineReady only when
     * videoReady is already true and playerPrepared is still false; otherwise preparation just
     * sets playerPrepared.
     */
    var playerPrepared: Boolean = false
    var videoReady: Boolean = false
    /**
     * Fallback that initToolbar keeps when the VideoIP extra is missing or shorter than five
     * characters.
     */
    private var videoIp: String? = "203.0.113.10"
    /**
     * Filled from required Intent extras in initToolbar and passed to setVideoSource again on
     * every onResume; only the front key reaches the player.
     */
    private var frontStreamKey: String = ""
    private var sideStreamKey: String = ""
    private val playBgSound: Boolean = SpUtils.getBoolean("isPlayBgSound", true)//音效
    /**
     * Its isRunning flag serves as the latch in catchDoll: once true, catchDoll sends again only
     * when the "ershou" preference is set. onDestroy sets it true.
     */
    private val repeatListener = RepeatDirectionTouchListener()
    /**
     * Multiplies the left and right camera offsets; while it holds its initial 0, those products,
     * and so the side margins set in applyFrontCameraAdjust, are 0.
     */
    private var cameraScale: Int = 0
    /**
     * Base height for the vertical camera offsets: the top and bottom excursions are the up and
     * down fractions times this value.
     */
    private var frontHeight: Int = 0
    /**
     * Created with the activity. It is only passed machine detail while it has a view and the
     * activity has not stopped.
     */
    private val dollDetailFragment = DollDetailFragment.newInstance()
    /**
     * Set in onStop. Once it is true, late machine-detail responses no longer reach the fragment
     * and onMachineReady skips the camera adjustment.
     */
    private var stopped: Boolean = false
    private var selectedTab = 1
    /**
     * Price of one play. initToolbar replaces it with the truncated "coin" extra. onPlayClick
     * compares it with balance, and playret multiplies it by the reported result.
     */
    private var coinsPerPlay: Int = 8888
    /**
     * Replaced in initToolbar only when the machineId extra is non-zero. StopEvent codes are
     * compared against it.
     */
    private var machineId: Int = 3
    /**
     * Replaced by the required machineNo extra in initToolbar. Every packet builder here that
     * takes a machine number receives it.
     */
    private var machineNo: String = "861694033914919"
    /**
     * Assigned only when the machine request succeeds; onMachineReady reads it, so it must not run
     * before that response, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var machineDetail: MachineDetailBean
    /**
     * Running total of coins reported by OutCoinEvent during this screen's life; shown together
     * with balance.
     */
    private var winPoints: Int = 0
    private val playVcr: Boolean = SpUtils.getBoolean("isPlayVcr", true)
    /**
     * Local balance: set from the server in initEvent, lowered in playret, raised in outCoin, and
     * overwritten again by the next successful user-info response.
     */
    private var balance: Int = 0
    private var userId: Int = 0
    /**
     * A non-empty value is what the ready tap treats as real-name verified; it is refreshed from
     * the "membernameid" preference on each tap.
     */
    private var memberName: String = ""
    private var dollName: String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_catch_custom_tuibi
    }
    @SuppressLint("CheckResult")
    override fun initView() {
        // Without a token the user is sent to the login list and the activity is finished.
        if (UserSession.token == null) {
            ToastUtils.show("请先登录再进行操作")
            startActivity(Intent(context, LoginListActiviy::class.java))
            finish()
        }
        // Starts the network service that the NettyClient packets in this class go through;
        // onDestroy stops it.
        startService(Intent().setClass(this@CatchDollKotlinCustomTuiActivity, NettyServicetui::class.java))

        setupVideoListener()

        var fragments: MutableList<Any> = ArrayList<Any>()
        with(fragments) {
            add(dollDetailFragment)
            add(RecentCatchFragment.newInstance(machineId))
        }

        var titles: MutableList<String> = ArrayList<String>()
        with(titles) {
            add("娃娃详情")
            add("最近抓中")
        }
        // Starts the sound effect only when the sound preference, which defaults to true, is on.
        if (playBgSound)
            SoundEffectManager.play(this)
        selectedTab = 1

        val webRegisterUrl: String = ResetApplication.loadString("wechat_official", "(首页-添加官微)")
    }

    override fun initData() {
        // Registers only when isRegistered reports false, so repeated initData calls do not repeat it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @SuppressLint("CheckResult")
    override fun initRequest() {
        img_close.setOnClickListener {
            finish()
        }
        // The drop and coin buttons first hide the two status labels that game and outCoin show,
        // then send their packet.
        findViewById<ImageView>(R.id.img_yushua).setOnClickListener{
            tubizhong.visibility = View.GONE
            huodebi.visibility = View.GONE
            sendDropCommand()
        }
        // Each coin button passes its own direction code to GameController.directionPacket
        // unchanged; the codes used here are 9, 5 and 1.
        findViewById<LinearLayout>(R.id.img_coin10).setOnClickListener{
            tubizhong.visibility = View.GONE
            huodebi.visibility = View.GONE
            sendDirection(9)
        }
        findViewById<LinearLayout>(R.id.img_coin5).setOnClickListener{
            tubizhong.visibility = View.GONE
            huodebi.visibility = View.GONE
            sendDirection(5)
        }
        findViewById<LinearLayout>(R.id.img_coin1).setOnClickListener{
            tubizhong.visibility = View.GONE
            huodebi.visibility = View.GONE
            sendDirection(1)
        }
        // Ready tap: with no real-name value stored it asks the user to verify; otherwise it
        // debounces the button and runs onPlayClick.
        findViewById<FrameLayout>(R.id.fl_ready).setOnClickListener {
                memberName = SpUtils.getString("membernameid")
                if (memberName.length < 1) {
                    // 未实名认证
                    val builder = AlertDialog.Builder(this@CatchDollKotlinCustomTuiActivity)
                    builder.setTitle("提示").setMessage("您还未实名认证无法玩，请实名认证，而且你需要年满18岁")
                    builder.setPositiveButton("实名认证") { dialog, which ->
                        val intent = Intent(context, CheckNameActivity::class.java)
                        intent.putExtra("memberid", userId)
                        // Request code 1 is the one onActivityResult checks to store the verified
                        // name.
                        startActivityForResult(intent, 1)
                        dialog.dismiss()
                    }
                    builder.setNegativeButton("取消") { dialog, which -> dialog.dismiss() }
                    val alertDialog = builder.create() as AlertDialog
                    if (!alertDialog.isShowing) {
                        alertDialog.show()

                        // BUTTON1 and BUTTON2 are the dialog's positive and negative buttons; the
                        // colours are set after show() because the buttons are created when the
                        // dialog is first shown.
                        alertDialog.getButton(AlertDialog.BUTTON2).setTextColor(Color.BLUE)
                        alertDialog.getButton(AlertDialog.BUTTON1).setTextColor(Color.BLUE)
                        alertDialog.getButton(AlertDialog.BUTTON1).invalidate()
                        alertDialog.getButton(AlertDialog.BUTTON2).invalidate()

                    }
                } else {
                    // The button stays unclickable for 2000 ms, restored by secondaryHandler, so a
                    // double tap cannot send two packets.
                    findViewById<FrameLayout>(R.id.fl_ready).isClickable = false
                    secondaryHandler.postDelayed({findViewById<FrameLayout>(R.id.fl_ready).isClickable = true}, 2000)
                    if (UserSession.token == null) {
                        ToastUtils.show("请先登录再进行操作")
                        startActivity(Intent(context, LoginListActiviy::class.java))
                    } else {
                        onPlayClick()
                    }
                }
        }
        // The recharge screen gets the current local balance as a float in a Bundle under "data";
        // the head image and its wrapper open the same screen the same way.
        findViewById<ImageView>(R.id.ll_recharge).setOnClickListener{
            val bundle = Bundle()
            bundle.putFloat("balance", balance.toFloat())
            val intent = Intent(context, RechargeActivity::class.java)
            intent.putExtra("data", bundle)
            startActivity(intent)
        }
        findViewById<CircleImageView>(R.id.img_head_portrait).setOnClickListener{
            val bundle = Bundle()
            bundle.putFloat("balance", balance.toFloat())
            val intent = Intent(context, RechargeActivity::class.java)
            intent.putExtra("data", bundle)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.img_head_portrait11).setOnClickListener{
            val bundle = Bundle()
            bundle.putFloat("balance", balance.toFloat())
            val intent = Intent(context, RechargeActivity::class.java)
            intent.putExtra("data", bundle)
            startActivity(intent)
        }
    }


    private var startPending: Boolean = false
    private var msgTimeLeft = 0
    var wechatState = 0
    var inviteState = 0
    private lateinit var userInfo: UserInfoBean
    @SuppressLint("CheckResult")
    override fun initEvent() {
        // Requests are created lazily so repeated initEvent calls from onResume, outCoin and
        // onPlayClick reuse them.
        if (userInfoSingle == null) {
            userInfoSingle = RetrofitService.createAPINoCache().userInfo
        }
        if (machineDetailSingle == null) {
            machineDetailSingle = RetrofitService.createAPINoCache().machineDetail(machineId)

        }
        // zip waits for both responses. The user result is consumed inside the zip function on the
        // io scheduler, and only the machine result is passed on to the main-thread subscriber.
        Observable.zip<HttpResult<UserInfoBean>, HttpResult<MachineDetailBean>, HttpResult<MachineDetailBean>>(userInfoSingle, machineDetailSingle) { userResult, machineResult ->
            if (userResult.isSuccess) {
                // The fields written here on the background thread are read by the subscriber
                // after observeOn moves to the main thread.
                userInfo = userResult.resultData
                balance = userResult.resultData.balance.toInt()
                userId = userResult.resultData.userId.toInt()

                // systemMessage and msgTimeLeft drive the one-time message dialog shown in the
                // subscriber below.
                systemMessage = userResult.resultData.msg
                msgTimeLeft = userResult.resultData.msgtime

                // The appVersion field is treated as the real-name marker: a non-empty value is
                // copied to memberName and to the "membernameid" preference that the ready tap
                // checks.
                if (userResult.resultData.appVersion != null && userResult.resultData.appVersion.length > 0) {
                    memberName = userResult.resultData.appVersion
                    SpUtils.putString("membernameid", userResult.resultData.appVersion)
                }
                
                val deviceNo = userResult.resultData.deviceNo
                if (deviceNo != null)
                    UserSession.deviceNo = deviceNo
            
                val headImage = userResult.resultData.headImage
                if (headImage != null) {
                    // Stored raw; the subscriber prefixes it with the image base URL when it does
                    // not start with "http".
                    headImageUrl = headImage.toString()
                }
            }
            // When the user call fails, the user fields keep their previous values and only the
            // machine result goes on.
            machineResult
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ machineResult ->
                    LogUtils.i(machineResult.toString())
                    // Refreshed on every response, even when the user call failed, using whatever
                    // balance was last stored.
                    txt_balance.setText("赢$winPoints" + "分" + " 余额：" + balance)
                    if (!TextUtils.isEmpty(headImageUrl)) {
                        if (!headImageUrl.startsWith("http"))
                            // The prefixed URL is written back to the field, so the next refresh
                            // sees "http" and does not add the prefix again.
                            headImageUrl = AppConfig.getImageBaseUrl() + headImageUrl
                        ImageLoader.getInstance().load(context, headImageUrl, img_head_portrait)
                    }
                    if (machineResult.isSuccess) {
                        machineDetail = machineResult.resultData
                        dollName = machineDetail.name
                        
                        // After onStop, the detail fragment is no longer updated from late
                        // responses; this room shows no detail tab, so the fragment has no view.
                        if (!stopped && dollDetailFragment.view != null) {
                            dollDetailFragment.showMachineDetail(machineDetail)
                        }
                    }
                    // A message is shown only while the server-reported count is positive. The
                    // local decrement is replaced by the next response's msgtime, so the server
                    // count decides whether it appears again.
                    if (msgTimeLeft > 0) {
                        val msg = systemMessage
                        if (msg.length > 0) {
                            msgTimeLeft -= 1
                            
                            // Tells the server the message was shown; all three callbacks ignore
                            // the result.
                            RetrofitService.createAPINoCache().updateMsgTime()
                                    .enqueue(object : MyCallback<Empty, HttpResult<Empty>>() {
                                        override fun onSuccess(empty: Empty?) {
                                        
                                        }
                                        override fun onAutoLogin() {
                                        
                                        }
                                        override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                                        
                                        }
                                    })
                                                        
                            // The dialog is built with the activity as its context, which is the
                            // receiver inside this subscriber lambda.
                            val alertDialog = AlertDialog.Builder(this)
                                    .setTitle("消息")
                                    .setMessage(msg)
                                    .setPositiveButton("确定") { dialog, which -> dialog.dismiss() }
                                    .create()
                            if (!alertDialog.isShowing) {
                                alertDialog.show()

                                alertDialog.getButton(AlertDialog.BUTTON1).setTextColor(Color.BLUE)
                                alertDialog.getButton(AlertDialog.BUTTON1).invalidate()

                            }
                        }
                    }           
                }, { ex ->
                    LogUtils.i(ex.toString())
                })

        // wechatState: 0 not queried yet, 2 query sent but not successful, 1 succeeded or dialog
        // answered. Setting 2 before the call stops repeat queries from later initEvent calls.
        if (UserSession.token != null && wechatState == 0) {
            wechatState = 2
            RetrofitService.createAPINoCache().queryWechatMember("1")
                    .enqueue(object : MyCallback<Empty, HttpResult<Empty>>() {
                        override fun onSuccess(empty: Empty?) {
                            wechatState = 1
                        }

                        override fun onAutoLogin() {}

                        override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                        }
                    })
        }

        if (UserSession.token != null && inviteState == 0) {
            inviteState = 2
            // Same three-state pattern as wechatState; inviteState is only read by this check.
            RetrofitService.createAPINoCache().queryInviteMember("1")
                    .enqueue(object : MyCallback<Empty, HttpResult<Empty>>() {
                        override fun onSuccess(empty: Empty?) {
                            inviteState = 1
                        }

                        override fun onAutoLogin() {}

                        override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                        }
                    })
        }
    }

    override fun initToolbar() {
        // A missing or zero extra keeps the default machineId.
        val machineIdExtra = intent.getIntExtra("machineId", 0)
        if (machineIdExtra != 0) {
            machineId = machineIdExtra
        }
        var imagePath: String?
        if (intent.getStringExtra("imagePath")?.startsWith("http")!!) {
            imagePath = intent.getStringExtra("imagePath")!!
        } else {
            imagePath = intent.getStringExtra("imagePath")

        }
        // The VideoIP extra falls back to the default when missing or shorter than five
        // characters, so videoIp is non-null afterwards.
        if (intent != null) {
            videoIp = intent.getStringExtra("VideoIP")
            if (videoIp == null)
                videoIp = "203.0.113.10"
            if (videoIp!!.length < 5)
                videoIp = "203.0.113.10"
        }

        val width = resources.displayMetrics.widthPixels
        // Integer arithmetic for the portrait video height: a 1080 px wide screen gives 1080 *
        // 1775 / 1000 = 1917 px.
        val height = width * 1775 / 1000

        var params = LinearLayout.LayoutParams(width, height)
        videoPlayerIJK_front.setLayoutParams(params)

        // Both stream keys, machineNo and name are required extras; a missing one makes !! throw.
        frontStreamKey = intent.getStringExtra("newFrontStreamKeyFull")!!
        sideStreamKey = intent.getStringExtra("newSideStreamKeyFull")!!
        setVideoSource(frontStreamKey, sideStreamKey)

        machineNo = intent.getStringExtra("machineNo")!!
        // The float price is truncated: 1.9 becomes 1, and a missing extra becomes 0.
        coinsPerPlay = intent.getFloatExtra("coin", 0f).toInt()

        // The lookups guard against layouts that lack these views before the synthetic properties
        // are used.
        if (findViewById<TextView>(R.id.txt_line_name) != null)
            txt_line_name.setText(intent.getStringExtra("name")!!)
        if (findViewById<TextView>(R.id.txt_jewel) != null)
            txt_jewel.setText(coinsPerPlay.toString() + "/次")

        // Fetches the rules text for this machine type; an empty or missing value falls back to
        // the built-in text.
        RetrofitService.createAPI().getTuibiShuoming()
                .enqueue(object : MyCallback<TuibiShuomingBean, HttpResult<TuibiShuomingBean>>() {
                    override fun onSuccess(bean: TuibiShuomingBean?) {
                        if (bean == null)
                            return
                        
                        if (bean.value == null || bean.value.length == 0) {
                            txt_line_name2.setText("推币机开始投币后20秒内掉进前方洞里的币才会被计算获得，20秒后掉进去的币不被统计。机器难免有误差多记或少记，这些情况都不提供售后服务，超时可能会被别人上机，为保证不错过掉下来的币和被下机请连续投币。由于画面延迟获得奖励右上方余额为准，谨慎点击多点不退。推币机仅供解压和娱乐，能接受推币机这些不足的用户才提供服务，开始游戏后视为接受APP规定。玩推币机获得的积分，只能到商城里面兑换商品或者抓娃娃，价值超过2000元商品一个月限换一件，非搭邮商品两件包邮（偏远地区除外）。一经充值恕不退款，兑币机问题请联系专属客服处理：13000000000")
                        } else {
                            txt_line_name2.setText(bean.value)
                        }
                    }
                    override fun onAutoLogin() {}
                    // Only a non-null error message is shown; other failures leave the built-in
                    // text unchanged.
                    override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                        if (ctx == null)
                            return
                        
                        if (ctx.errorMsg != null) {
                            ToastUtils.show(ctx.errorMsg)
                        }
                    }
                })

    }

    private var systemMessage: String = ""
    private var headImageUrl: String = ""


    private fun sendDirection(direction: Int) {
        val packet = GameController.directionPacket(machineNo, direction)
        sendBytes(packet)
    }

    private fun sendDropCommand() {
        val packet = GameController.dropPacket(machineNo)
        sendBytes(packet)
    }

    //网络通讯
    private fun sendBytes(bytes: ByteArray) {
        // The listener only logs whether the write succeeded; a failed send is not retried or
        // reported to the user.
        NettyClient.instance().send(bytes) { future ->
            Logger.log(if (future.isSuccess)
                " tui ChannelFutureListener :  Success  \n"
            else
                " tui ChannelFutureListener :  failed  \n")
        }
    }

    private fun sendStartCommand() {
        val packet = GameController.startPacket(machineNo)
        sendBytes(packet)

    }

    private fun setupVideoListener() {
        // Only the front player gets a listener, and only onPrepared affects the game flow.
        videoPlayerIJK_front.setListener(object : VideoPlayerListener {
            override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {}

            override fun onCompletion(mp: IMediaPlayer?) {}

            // Returning true marks the error as handled by this listener.
            override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                LogUtils.d("onError front")
                return true
            }

            override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                return true
            }

            // Preparation of the stream is one of the two signals onMachineReady waits for; see
            // videoReady and playerPrepared.
            override fun onPrepared(mp: IMediaPlayer?) {
                LogUtils.d("onPrepared front")
                if (videoReady && !playerPrepared) {
                    onMachineReady()
                } else {
                    playerPrepared = true
                }
            }

            override fun onSeekComplete(mp: IMediaPlayer?) {}

            override fun onVideoSizeChanged(mp: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int) {
                LogUtils.d("width==" + width + "height==" + height + "sarNum==" + sarNum + "sarDen==" + sarDen)
            }
        })
    }

    /**
     * Hides the loading overlay, adjusts the camera crop unless the activity has stopped, then
     * widens the player to its parent.
     */
    private fun onMachineReady() {
        fl_loading.setVisibility(View.GONE)
        val detail = machineDetail
        if (!stopped)
            handleMachineDetail(detail)
        setupVideoPlayer()
    
    }


    /**
     * Crops the front stream with negative margins. For example, up 0.1, down 0.05 and frontHeight
     * 1000 give a height of 1150 and margins of -100 top and -50 bottom, pushing the view 100 px
     * above and 50 px below its slot.
     */
    private fun applyFrontCameraAdjust(machineDetailBean: MachineDetailBean) {
        val frontCameraAdjustJson = machineDetailBean.frontCameraAdjustJson

        val up = frontCameraAdjustJson.up
        val down = frontCameraAdjustJson.down

        val frontLeftExcursion = frontCameraAdjustJson.left * cameraScale

        val frontRightExcursion = frontCameraAdjustJson.right * cameraScale

        val params = videoPlayerIJK_front.layoutParams as LinearLayout.LayoutParams
        var frontTopExcursion = 0f
        var frontBottomExcursionPers = 0f
        // When neither up nor down is positive, the height stays as initToolbar set it and the
        // vertical margins are 0.
        if ((up > 0.0f) || (down > 0.0f)) {
            frontTopExcursion = up * frontHeight
            frontBottomExcursionPers = down * frontHeight
            params.height = (frontHeight + frontTopExcursion + frontBottomExcursionPers).toInt()
        }

        params.setMargins((-frontLeftExcursion).toInt(), (-frontTopExcursion).toInt(), (-frontRightExcursion).toInt(),
                (-frontBottomExcursionPers).toInt())
        videoPlayerIJK_front.setLayoutParams(params)
    }

    private fun setupVideoPlayer() {
        if (playVcr) {
            // the stream tag length is read but not used
            vcrTag.length
        }
        // Runs after applyFrontCameraAdjust so the width override is applied on top of the
        // adjusted layout params.
        setViewWidth(videoPlayerIJK_front, ViewGroup.LayoutParams.MATCH_PARENT)

    }

    /**
     * Reassigning layoutParams, rather than only mutating them, makes the view request a new
     * layout.
     */
    private fun setViewWidth(view: View, width: Int) {
        val layout = view.layoutParams
        layout.width = width
        view.layoutParams = layout
    }

    private fun handleMachineDetail(machineDetailBean: MachineDetailBean) {
        val sideCameraAdjustJson = machineDetailBean.sideCameraAdjustJson
        val frontCameraAdjustJson = machineDetailBean.frontCameraAdjustJson

        // Both adjustments must be present, because applyFrontCameraAdjust and logSideCameraAdjust
        // read them without null checks.
        if (sideCameraAdjustJson == null || frontCameraAdjustJson == null)
            return

        applyFrontCameraAdjust(machineDetailBean)
        logSideCameraAdjust(machineDetailBean)

        if (playVcr) {
            // the stream tag length is read but not used
            vcrTag.length
        }
    }

    /**
     * Only writes the computed side and front offsets to the debug log; no view is changed.
     */
    private fun logSideCameraAdjust(machineDetailBean: MachineDetailBean) {
        val sideCameraAdjustJson = machineDetailBean.sideCameraAdjustJson
        val frontCameraAdjustJson = machineDetailBean.frontCameraAdjustJson

        val topExcursion = sideCameraAdjustJson.up
        val bottomExcursion = sideCameraAdjustJson.down
        val leftExcursion = sideCameraAdjustJson.left * cameraScale
        val rightExcursion = sideCameraAdjustJson.right * cameraScale

        val frontLeftExcursion = frontCameraAdjustJson.left * cameraScale
        val frontRightExcursion = frontCameraAdjustJson.right * cameraScale

        LogUtils.d("leftExcursion==" + leftExcursion)
        LogUtils.d("rightExcursion==" + rightExcursion)
        LogUtils.d("frontLeftExcursion==" + frontLeftExcursion)
        LogUtils.d("frontRightExcursion==" + frontRightExcursion)
        // Example: front left 10, front right 6, side left 4 gives 10 + 6 - 4 - 1 = 11.
        LogUtils.d("marginLeft==" + (frontLeftExcursion + frontRightExcursion - leftExcursion - 1).toInt())
    }

    private fun setVideoSource(newFrontStreamKeyFull: String?, newSideStreamKeyFull: String?) {
        // Keys of length 0 or 1 are ignored, so the player keeps its previous source.
        if (newFrontStreamKeyFull != null && newFrontStreamKeyFull.length > 1)
            videoPlayerIJK_front.setVideoPath(newFrontStreamKeyFull)

        // Runs on every call, which happens from both initToolbar and each onResume.
        if (playBgMusic)
            BgMusicManager.play(this)
    }

    /**
     * Hiding and then showing leaves all three layouts visible, the state a player sees before
     * starting.
     */
    private fun resetLayout() {
        ll_catch_tui.setVisibility(View.GONE)
        ll_ready.setVisibility(View.GONE)

        ll_catch_tui.setVisibility(View.VISIBLE)
        ll_ready.setVisibility(View.VISIBLE)
        rl_ready.setVisibility(View.VISIBLE)
    }

    @Volatile
    private var lineReady: Boolean = false

    @Volatile
    private var catchStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Unregisters first so no event handler runs during teardown, then latches repeatListener and
     * cancels the timer so catchDoll cannot send again.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        repeatListener.isRunning = true
        countDownTimer.cancel()
        if (playBgSound)
            SoundEffectManager.stop()

        if (playBgMusic && !soundStopped)
            BgMusicManager.release()

        // Still waiting after the start succeeded sends the stop packet; an ongoing game sends the
        // catch packet. Both are sent before stopService runs.
        if (lineReady && !catchStarted) {
            sendBytes(GameController.getStopPacket()) // ready
        }
        if (catchStarted) {
            sendBytes(GameController.getCatchPacket())
            
        }
        EventBus.getDefault().unregister(this)
        stopService(Intent().setClass(this@CatchDollKotlinCustomTuiActivity, NettyServicetui::class.java))
        videoPlayerIJK_front.release()
        videoPlayerIJK_front.destroy()
        super.onDestroy()
    }

    private var soundStopped: Boolean = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun playret(event: PlayRetEvent) {
        if (event.result > 0) {
            balance -= coinsPerPlay * event.result
            txt_balance.setText("赢$winPoints" + "分" + " 余额：" + balance)
        }else{
            onPlayClick()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Every resume hides the loading overlay, reloads the stream and re-fetches user and machine
     * data.
     */
    override fun onResume() {
        super.onResume()
        fl_loading.setVisibility(View.GONE)
        setVideoSource(frontStreamKey, sideStreamKey)
        initEvent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun machinestat(ret: MachineRetEvent) {
        ret.toString()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun stop(stop: StopEvent) {
        // Only stop events for this activity's machineId show the timeout dialog; others are
        // ignored.
        if (stop.code == machineId) {
            val builder = AlertDialog.Builder(this@CatchDollKotlinCustomTuiActivity)
            builder.setTitle("提示").setMessage("长时间没有投币已下机,如果没人占用直接点击即可开始")
            builder.setNegativeButton("知道了") { dialog, which -> dialog.dismiss() }
            val alertDialog = builder.create()
            if (!alertDialog.isShowing) {
                alertDialog.show()

                alertDialog.getButton(AlertDialog.BUTTON2).setTextColor(Color.BLUE)
                alertDialog.getButton(AlertDialog.BUTTON1).setTextColor(Color.BLUE)
                alertDialog.getButton(AlertDialog.BUTTON1).invalidate()
                alertDialog.getButton(AlertDialog.BUTTON2).invalidate()

            }
        }

    }

    override fun onStop() {
        // Never reset in this class, so a stop followed by a resume keeps stopped true.
        stopped = true
        super.onStop()
    }

    /**
     * True for 2000 ms after a start packet, or until a successful StartSuccessEvent clears it;
     * while true, onPlayClick sends no new start packet.
     */
    private var clickBusy: Boolean = false

    /**
     * Sends the stop command once; later calls only resend it when "ershou" is set.
     */
    @Synchronized
    fun catchDoll() {
        // The first call sends the catch packet and sets repeatListener.isRunning. Later calls
        // send it only when "ershou" is true and otherwise return at once. @Synchronized keeps two
        // calls from both passing the first check.
        val ershou = SpUtils.getBoolean("ershou")
        val isRunning = repeatListener.isRunning

        if (isRunning) {
            if (ershou) {
                sendBytes(GameController.getCatchPacket())
            }
            return
        }
        Logger.log("ccc", "抓取")
        repeatListener.isRunning = true
        sendBytes(GameController.getCatchPacket())
    }
    /**
     * 30000 ms with 1000 ms ticks; only onFinish acts, sending the catch packet through catchDoll.
     * onDestroy cancels it.
     */
    private val countDownTimer = object : CountDownTimer(30000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            val seconds = millisUntilFinished / 1000
        }

        override fun onFinish() {
            catchDoll()
        }
    }

    /**
     * Created on the thread that builds the activity, so its delayed runnables run there; it only
     * clears startPending.
     */
    private val mainHandler = Handler()


    /**
     * Clears clickBusy after a start packet and re-enables the ready button after a tap.
     */
    private val secondaryHandler = Handler()

    private fun onPlayClick() {
        // initEvent only starts an asynchronous refresh, so the recheck right after it still
        // compares against the balance stored before the refresh.
        if (coinsPerPlay > balance) {
            initEvent()
            if (coinsPerPlay > balance) {
                if (UserSession.token == null) {
                    ToastUtils.show("请先登录再进行操作")
                    startActivity(Intent(context, LoginListActiviy::class.java))
                } else {
                    // The WeChat prompt appears only while the membership query has not succeeded
                    // and userId is above 700000. Either button sets wechatState to 1, so it is
                    // not offered again on this screen.
                    if (wechatState == 2 && userId > 700000) {
                        val builder = AlertDialog.Builder(this@CatchDollKotlinCustomTuiActivity)
                        builder.setTitle("您已经没有余额，或者没有登陆")
                        builder.setMessage("可以添加官微（奖励20币）了解领取福利方法，机器问题也可以找官微处理，官微服务人数众多会延迟服务，点击确认去添加(此提醒可让客服关闭)")
                        builder.setPositiveButton("确认") { dialog, which ->
                            val intent = Intent(context, AddWechatActivity::class.java)
                            intent.putExtra("wechatid", 1)

                            startActivity(intent)
                            wechatState = 1
                        }
                        builder.setNegativeButton("取消") { dialog, which -> wechatState = 1 }
                        val alertDialog = builder.create()
                        if (!alertDialog.isShowing) {
                            alertDialog.show()

                            alertDialog.getButton(AlertDialog.BUTTON2).setTextColor(Color.BLUE)
                            alertDialog.getButton(AlertDialog.BUTTON1).setTextColor(Color.BLUE)
                            alertDialog.getButton(AlertDialog.BUTTON1).invalidate()
                            alertDialog.getButton(AlertDialog.BUTTON2).invalidate()

                        }
                    } else {

                        ToastUtils.show("您已经没有余额，或者没有登陆")
                    }
                }
                return
            }
        }

        // With a price of 1 or less and an unsuccessful membership query, this prompt has a 50%
        // chance per tap. It does not block the packet logic that follows.
        val random = java.util.Random()
        val nextInt = random.nextInt(2)
        if (coinsPerPlay <= 1 && wechatState == 2 && nextInt == 0) {
            val builder = AlertDialog.Builder(this@CatchDollKotlinCustomTuiActivity)
            builder.setTitle("添加官微奖励")
            builder.setMessage("为方便快速解决问题请添加官微（奖励20币），机器问题也可以找官微处理，官微服务人数众多会延迟服务，点击确认去添加")
            builder.setPositiveButton("确认") { dialog, which ->
                val intent = Intent(context, AddWechatActivity::class.java)
                intent.putExtra("wechatid", 1)
                startActivity(intent)
                wechatState = 1
            }
            builder.setNegativeButton("取消") { dialog, which -> wechatState = 1 }
            val alertDialog = builder.create()
            if (!alertDialog.isShowing) {
                alertDialog.show()

                alertDialog.getButton(AlertDialog.BUTTON2).setTextColor(Color.BLUE)
                alertDialog.getButton(AlertDialog.BUTTON1).setTextColor(Color.BLUE)
                alertDialog.getButton(AlertDialog.BUTTON1).invalidate()
                alertDialog.getButton(AlertDialog.BUTTON2).invalidate()

            }
        }

        // lineReady and not startPending sends the stop packet and blocks repeats for 2000 ms. Not
        // lineReady and not clickBusy resets NettyClient and sends the start packet with the same
        // 2000 ms block. Any other mix of flags sends nothing.
        if (lineReady && !startPending) {
            sendBytes(GameController.getStopPacket()) // ready
            startPending = true
            mainHandler.postDelayed({ startPending = false }, 2000)
        } else if (!lineReady && !clickBusy) {
            Log.e("ccc", "点击了")
            // NettyClient is reset before the start packet is sent.
            NettyClient.instance().reset()
            sendStartCommand()
            clickBusy = true

            secondaryHandler.postDelayed({
                if (clickBusy) {
                    clickBusy = false
                    Log.e("ccc", "isClickReady执行了")
                }
            }, 2000)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun statue(stat: StatueEvent) {
        // Codes 0 and 1 are treated as normal; any other code shows the number and returns the
        // layouts to the pre-start state.
        if (stat.code != 0 && stat.code != 1) {
            val builder = AlertDialog.Builder(this@CatchDollKotlinCustomTuiActivity)
            builder.setTitle("提示").setMessage("机器状态异常稍等" + stat.code)
            builder.setNegativeButton("知道了") { dialog, which -> dialog.dismiss() }
            val alertDialog = builder.create()
            if (!alertDialog.isShowing) {
                alertDialog.show()

                alertDialog.getButton(AlertDialog.BUTTON2).setTextColor(Color.BLUE)
                alertDialog.getButton(AlertDialog.BUTTON1).setTextColor(Color.BLUE)
                alertDialog.getButton(AlertDialog.BUTTON1).invalidate()
                alertDialog.getButton(AlertDialog.BUTTON2).invalidate()

            }
            resetLayout()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun outCoin(outCoin: OutCoinEvent) {
        // Zero or negative payouts are ignored. A positive one is added locally for immediate
        // display, then initEvent fetches the server balance, which replaces the local sum.
        if (outCoin.coins > 0) {
            huodebi.visibility = View.VISIBLE

            huodebi.text = "获得金币：" + outCoin.coins
            
            balance += outCoin.coins
            winPoints += outCoin.coins
            
            txt_balance.setText("赢$winPoints" + "分" + " 余额：" + balance)
            initEvent()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDoll(getDoll: GetDollEvent) {
        Logger.log("PlayActivity", "getDoll")

        // Shows the success dialog with the current price, and stops background music when the
        // music preference is on.
        showCatchSuccess()
        if (playBgMusic)
            BgMusicManager.stop()
    }

    private fun showCatchSuccess() {
        // Skipped while the activity is finishing, so no dialog is attached to a closing window.
        if (!isFinishing) {

            CatchSuccessDialog(this, dollName, coinsPerPlay).show()

            showReadyButton()
        }
    }

    private fun showReadyButton() {
        ll_catch_tui.setVisibility(View.GONE)
        rl_ready.setVisibility(View.VISIBLE)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun startSuccess(startSuccess: StartSuccessEvent) {
        // Codes above 1 mean the start failed and 1 means the machine is occupied; both return
        // without touching the flags. Codes of 0 or below continue as success.
        if (startSuccess.code > 1) {

            val builder = AlertDialog.Builder(this@CatchDollKotlinCustomTuiActivity)
            builder.setTitle("提示").setMessage("启动推币机失败，请换一台机器，返回码：" + startSuccess.code)
            builder.setNegativeButton("知道了") { dialog, which -> dialog.dismiss() }
            val alertDialog = builder.create()
            if (!alertDialog.isShowing) {
                alertDialog.show()

                alertDialog.getButton(AlertDialog.BUTTON2).setTextColor(Color.BLUE)
                alertDialog.getButton(AlertDialog.BUTTON1).setTextColor(Color.BLUE)
                alertDialog.getButton(AlertDialog.BUTTON1).invalidate()
                alertDialog.getButton(AlertDialog.BUTTON2).invalidate()

            }
            return
        } else if (startSuccess.code == 1) {

            val builder = AlertDialog.Builder(this@CatchDollKotlinCustomTuiActivity)
            builder.setTitle("提示").setMessage("这台机器有人在玩，请换一台机器")
            builder.setNegativeButton("知道了") { dialog, which -> dialog.dismiss() }
            val alertDialog = builder.create()
            if (!alertDialog.isShowing) {
                alertDialog.show()

                alertDialog.getButton(AlertDialog.BUTTON2).setTextColor(Color.BLUE)
                alertDialog.getButton(AlertDialog.BUTTON1).setTextColor(Color.BLUE)
                alertDialog.getButton(AlertDialog.BUTTON1).invalidate()
                alertDialog.getButton(AlertDialog.BUTTON2).invalidate()

            }
            return

        }

        // A later success while a game is already running only shows the restart message and
        // leaves the flags unchanged.
        if (catchStarted) {

            val builder = AlertDialog.Builder(this@CatchDollKotlinCustomTuiActivity)
            builder.setTitle("提示").setMessage("重新开始成功，点击下方即可投币，短内时间不投币会被下机")
            builder.setNegativeButton("知道了") { dialog, which -> dialog.dismiss() }
            val alertDialog = builder.create()
            if (!alertDialog.isShowing) {
                alertDialog.show()

                alertDialog.getButton(AlertDialog.BUTTON2).setTextColor(Color.BLUE)
                alertDialog.getButton(AlertDialog.BUTTON1).setTextColor(Color.BLUE)
                alertDialog.getButton(AlertDialog.BUTTON1).invalidate()
                alertDialog.getButton(AlertDialog.BUTTON2).invalidate()

            }
            return
        }

        txt_balance.setText("赢$winPoints" + "分" + " 余额：" + balance)
        showCatchLayout()


        val builder = AlertDialog.Builder(this@CatchDollKotlinCustomTuiActivity)
        builder.setTitle("提示").setMessage("开始成功，点击下方即可投币，短内时间不投币会被下机")
        builder.setNegativeButton("知道了") { dialog, which -> dialog.dismiss() }
        val alertDialog = builder.create()
        if (!alertDialog.isShowing) {
            alertDialog.show()

            alertDialog.getButton(AlertDialog.BUTTON2).setTextColor(Color.BLUE)
            alertDialog.getButton(AlertDialog.BUTTON1).setTextColor(Color.BLUE)
            alertDialog.getButton(AlertDialog.BUTTON1).invalidate()
            alertDialog.getButton(AlertDialog.BUTTON2).invalidate()

        }

        // Until the 800 ms runnable sets lineReady, a tap still takes onPlayClick's start branch,
        // because clickBusy is cleared here.
        catchStarted = true
        clickBusy = false
        Handler().postDelayed({ lineReady = true }, 800)

    }

    /**
     * Shows the coin controls and hides the queue and ready views.
     */
    private fun showCatchLayout() {
        ll_catch_tui.setVisibility(View.VISIBLE)
        ll_ready.setVisibility(View.VISIBLE)
        txt_cancel_ready.setVisibility(View.GONE)
        txt_line_number.setVisibility(View.GONE)
        rl_ready.setVisibility(View.GONE)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun line(line: LineEvent) {
        // Shows the queue position and sets lineReady, so the next tap takes onPlayClick's
        // stop-packet branch.
        txt_line_number.setVisibility(View.VISIBLE)
        LogUtils.d("排队成功")

        txt_line_number.setText("前面有 " + line.position + " 人")
        lineReady = true

        ll_ready.setVisibility(View.GONE)
        txt_cancel_ready.setVisibility(View.VISIBLE)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cancelTo(cancel: CancelEvent) {
        ll_ready.setVisibility(View.VISIBLE)
        txt_cancel_ready.setVisibility(View.GONE)
        txt_line_number.setVisibility(View.GONE)

        // Clears every start flag except clickBusy, which still expires through secondaryHandler.
        startPending = false
        catchStarted = false
        lineReady = false

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun game(game: GameEvent) {
        // States 0 and 2 set and show the status label; any other state leaves the label as it
        // was. The coin and drop buttons hide it again.
        if (game.state == 0) {
            findViewById<TextView>(R.id.tubizhong).text = "命运的齿轮开始转动"
            findViewById<TextView>(R.id.tubizhong).setVisibility(View.VISIBLE)
        } else if (game.state == 2) {
            findViewById<TextView>(R.id.tubizhong).text = "疯狂吐币中"
            findViewById<TextView>(R.id.tubizhong).setVisibility(View.VISIBLE)
        } else {
            return
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the real-name screen (request code 1) that return RESULT_OK with a
        // non-empty "key" are stored as the verified name.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            var key: String? = null
            if (data != null) {
                key = data.getStringExtra("key")
            }
            if (key != null && key.length > 0) {
                memberName = key
                SpUtils.putString("membernameid", key)
            }
        }
    }

}
