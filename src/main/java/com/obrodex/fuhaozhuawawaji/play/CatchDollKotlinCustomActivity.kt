/*
 * Runs one claw-machine play session: it loads the user's account and the machine's details
 * together, starts a front and a side video stream, and sends game packets through NettyClient.
 * EventBus events from NettyService move the screen between queueing, playing and result states. A
 * tap on the ready area goes to checkBalanceAndCatch, which sends a start packet, or a stop packet
 * once a line event has set lineReady. startSuccess then charges coinPrice locally, shows the
 * catch controls and starts a 30-second countdown that ends in onCatchClick. The flags lineReady,
 * catching, clicking and readyPending, cleared by delayed handlers, filter repeated taps; stopped
 * pauses layout work between onStop and onResume.
 */
package com.obrodex.fuhaozhuawawaji.play

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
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
import com.obrodex.fuhaozhuawawaji.play.view.VideoPlayerIJK
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy
import com.suke.widget.SwitchButton
import de.hdodenhof.circleimageview.CircleImageView
import game.GameController
import util.ImageLoader
import game.Logger
import utils.LogUtils
import util.SpUtils
import util.ToastUtils
import utils.UserSession
import util.AppConfig
import video.VideoPlayerListener
import audio.BgMusicManager
import audio.SoundEffectManager
import client.NettyClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import event.CancelEvent
import event.GetDollEvent
import event.LineEvent
import event.StartSuccessEvent
import adapter.TitlePagerAdapter as CatchPagerAdapter
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import tv.danmaku.ijk.media.player.IMediaPlayer
import java.util.ArrayList
import java.util.Random

/**
 * Play screen of a claw machine with a front and a side camera stream.
 */
class CatchDollKotlinCustomActivity : BaseActivity() {
    /**
     * Default machine number until machine details load; sendStartMessage puts it in the start
     * packet, so a start sent before the details arrive uses this value.
     */
    private var machineNo = "861694033914919"
    /**
     * Replaced in initToolbar by a nonzero "machineId" extra; used for the recent-catch page, the
     * machineDetail request and exitOnLookers.
     */
    private var machineId = 3
    /**
     * Host for the fallback RTMP URLs in setVideoStreams; initToolbar replaces it with the
     * "VideoIP" extra unless that value is missing or shorter than 5 characters.
     */
    private var serverHost = "203.0.113.10"
    /**
     * Pixel size of the players' parent frame, captured in applyCameraAdjust and used to turn the
     * adjust fractions into pixels.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Assigned just before setVideoStreams starts the players, so onMachineReady, reached only
     * from their prepared callbacks, finds it set.
     */
    private lateinit var machineDetail: MachineDetailBean
    /**
     * Kept as a field so each successful detail load can be pushed into this first pager page.
     */
    private val detailFragment: DollDetailFragment = DollDetailFragment.newInstance()
    /**
     * Main-thread handler that re-enables fl_ready after 2 s and clears clicking after 2 s.
     */
    private val delayHandler = Handler()
    /**
     * 1 shows the front stream and 2 the side stream; applyVideoLayout also handles 0 by hiding
     * both players in its vcr branch.
     */
    private var cameraMode = 1
    /**
     * Filled from machineDetail.vcrurl; together with vcrEnabled, a length above 2 selects the
     * layout branches and stops setVideoStreams from starting the sound effect.
     */
    private var videoUrl: String = ""
    /**
     * Whichever stream prepares first sets its own flag; the second one sees it and calls
     * onMachineReady instead of setting its flag.
     */
    private var frontReady = false
    private var sideReady = false
    /**
     * Schedules the readyPending clear 2 s after a stop packet and resetCatchState 6 s after a
     * catch packet.
     */
    private val catchHandler = Handler()
    /**
     * 30 s countdown ticking each second; for example, 29_400 ms left shows "29s" because the
     * division truncates. When it finishes, onCatchClick drops the claw without a tap.
     */
    private val countDownTimer = object : CountDownTimer(30_000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            val seconds = millisUntilFinished / 1000
            findViewById<TextView>(R.id.txt_time).text = "${seconds}s"
        }

        override fun onFinish() {
            findViewById<TextView>(R.id.txt_time).text = "抓取中"
            onCatchClick()
        }
    }
    /**
     * Set for 2 s after a stop packet; while set, checkBalanceAndCatch skips the stop branch.
     * cancelTo also clears it.
     */
    private var readyPending = false
    /**
     * Shared by the four direction buttons. Its running flag is set false when a game starts and
     * true once a catch is sent or the screen is destroyed; onCatchClick reads it to tell the
     * first catch from later ones.
     */
    private val moveController = DirectionTouchListener()
    /**
     * Set by a line event and again 800 ms after startSuccess; cleared by cancelTo and
     * resetCatchState. While set, a ready tap sends a stop packet instead of a start.
     */
    @Volatile
    private var lineReady = false
    /**
     * True from startSuccess until resetCatchState or cancelTo; blocks duplicate
     * StartSuccessEvents and makes onDestroy send a catch packet instead of a stop.
     */
    @Volatile
    private var catching = false
    /**
     * Blocks a second start packet for 2 s after one is sent; startSuccess clears it early.
     */
    private var clicking = false
    /**
     * Set in onStop and cleared in onResume. While set, detail updates and camera adjustment are
     * skipped.
     */
    private var stopped = false
    /**
     * Preferences read once when the activity is constructed, so changes made elsewhere during the
     * session are not seen here.
     */
    private val bgMusicEnabled = SpUtils.getBoolean("isPlayBgMusic", false)
    private val vcrEnabled = SpUtils.getBoolean("isPlayVcr", true)
    private val soundEnabled = SpUtils.getBoolean("isPlayBgSound", true)
    /**
     * Never reassigned, so the check in onDestroy depends only on soundEnabled.
     */
    private val bgMusicStarted = false
    /**
     * Placeholder price until machine details load; compared with balance before each start and
     * subtracted locally on each startSuccess.
     */
    private var coinPrice = 8888
    private var headImageUrl = ""
    private var dollName = ""
    /**
     * Server balance from getUserInfo, lowered locally by coinPrice on each startSuccess until the
     * next initEvent reloads it.
     */
    private var balance = 0
    /**
     * Server message and how many more times it may be shown; initEvent shows it when the count is
     * above zero and the text is not empty.
     */
    private var messageText = ""
    private var messageTimes = 0
    private var userId = 0
    /**
     * Both request Observables are built once and resubscribed by every initEvent call.
     */
    private var userInfoCall: Observable<HttpResult<UserInfoBean>>? = null
    private var machineDetailCall: Observable<HttpResult<MachineDetailBean>>? = null
    /**
     * 0 means not yet queried and 2 means the query was sent but has not succeeded. 1 follows a
     * successful query or any answer to the matching prompt; prompts appear only at 2.
     */
    private var wechatStatus = 0
    private var inviteStatus = 0
    private var userInfo: UserInfoBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int = R.layout.activity_catch_custom_doll

    /**
     * Sends a user without a token to the login list and finishes, then starts NettyService, wires
     * the stream listeners, builds the two-page pager and binds the "ershou" switch.
     */
    override fun initView() {
        if (UserSession.token == null) {
            ToastUtils.show("请先登录再进行操作")
            startActivity(Intent(context, LoginListActiviy::class.java))
            finish()
        }
        startService(Intent().setClass(this, NettyService::class.java))
        initVideoListeners()
        val fragments: MutableList<Fragment> = ArrayList()
        fragments.add(detailFragment)
        fragments.add(RecentCatchFragment.newInstance(machineId))
        val titles: MutableList<String> = ArrayList()
        titles.add("娃娃详情")
        titles.add("最近抓中")
        val adapter = CatchPagerAdapter(supportFragmentManager, fragments, titles)
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<SwitchButton>(R.id.ershou22).apply {
            // The switch state is stored under "ershou", and onCatchClick reads it again on every
            // call.
            isChecked = SpUtils.getBoolean("ershou", false)
            setOnCheckedChangeListener(SwitchButton.OnCheckedChangeListener { _, isChecked ->
                SpUtils.putBoolean("ershou", isChecked)
            })
        }
        if (bgMusicEnabled) {
            BgMusicManager.play(this)
        }
        cameraMode = 1
        ResetApplication.loadString("wechat_official", "(首页-添加官微)")
        // Note text comes from ResetApplication, with the literal as its default.
        val playingNote = ResetApplication.loadString("playing_note", "娃娃不计、爪子不动、微信代充联系首页客服 ")
        findViewById<TextView>(R.id.txt_catch_now).text = playingNote
    }

    /**
     * The guard avoids a second register call, which EventBus rejects for a subscriber that is
     * already registered.
     */
    override fun initData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initRequest() {
        // All four direction buttons share one listener, so its running flag and token apply to
        // every direction.
        findViewById<ImageView>(R.id.img_move_up).setOnTouchListener(moveController)
        findViewById<ImageView>(R.id.img_move_left).setOnTouchListener(moveController)
        findViewById<ImageView>(R.id.img_move_right).setOnTouchListener(moveController)
        findViewById<ImageView>(R.id.img_move_down).setOnTouchListener(moveController)
        findViewById<TextView>(R.id.img_close).setOnClickListener {
            finish()
        }
        // Dims the button while pressed and fires onCatchClick on release; returning true consumes
        // the gesture so no click is dispatched.
        findViewById<ImageView>(R.id.img_catch).setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> view.alpha = 0.5f
                MotionEvent.ACTION_UP -> {
                    view.alpha = 1.0f
                    onCatchClick()
                }
            }
            true
        }
        findViewById<ImageView>(R.id.img_change_camera).setOnClickListener { switchCameraView() }
        findViewById<ImageView>(R.id.img_change_camera_catch).setOnClickListener { switchCameraView() }
        // Makes fl_ready unclickable for 2 s after each tap to absorb repeats, then checks login
        // or goes to checkBalanceAndCatch.
        findViewById<FrameLayout>(R.id.fl_ready).setOnClickListener {
            findViewById<FrameLayout>(R.id.fl_ready).isClickable = false
            delayHandler.postDelayed({
                findViewById<FrameLayout>(R.id.fl_ready).isClickable = true
            }, 2000)
            if (UserSession.token == null) {
                ToastUtils.show("请先登录再进行操作")
                startActivity(Intent(context, LoginListActiviy::class.java))
            } else {
                checkBalanceAndCatch()
            }
        }
        findViewById<ImageView>(R.id.ll_recharge).setOnClickListener { openRecharge() }
        findViewById<CircleImageView>(R.id.img_head_portrait).setOnClickListener { openRecharge() }
        findViewById<LinearLayout>(R.id.img_head_portrait11).setOnClickListener { openRecharge() }
    }

    override fun initToolbar() {
        val machineIdExtra = intent.getIntExtra("machineId", 0)
        if (machineIdExtra != 0) {
            machineId = machineIdExtra
        }
        // An "imagePath" that starts with "http" is used as is; any other value, such as
        // "img/a.png", is appended to a fixed base URL.
        val imgUrl: String =
            if (intent.getStringExtra("imagePath")?.startsWith("http")!!) intent.getStringExtra("imagePath")!! else "http://203.0.113.10:8000/" + intent.getStringExtra("imagePath")
        ImageLoader.getInstance().load(context, imgUrl, findViewById<ImageView>(R.id.img_loading))
        if (intent != null) {
            serverHost = intent.getStringExtra("VideoIP") ?: "203.0.113.10"
            if (serverHost.length < 5) {
                serverHost = "203.0.113.10"
            }
        }
    }

    /**
     * Loads user info and machine details together, stores the user fields in the zipper on the io
     * scheduler, then updates views on the main thread. onResume and checkBalanceAndCatch call it,
     * and it also starts the one-time WeChat and invite queries.
     */
    override fun initEvent() {
        if (userInfoCall == null) {
            userInfoCall = RetrofitService.createAPINoCache().getUserInfo()
        }
        if (machineDetailCall == null) {
            machineDetailCall = RetrofitService.createAPINoCache().machineDetail(machineId)
        }
        // zip emits only after both requests emit; if either fails, the error lambda only logs and
        // no field or view is updated.
        Observable.zip(userInfoCall!!, machineDetailCall!!) { userResult: HttpResult<UserInfoBean>, dollResult: HttpResult<MachineDetailBean> ->
            if (userResult.isSuccess) {
                val userInfoBean = userResult.getResultData()
                userInfo = userResult.getResultData()
                balance = userInfoBean.getBalance()
                userId = userInfoBean.getUserId()
                messageText = userInfoBean.getMsg()
                messageTimes = userInfoBean.getMsgtime()
                if (userInfoBean.getDeviceNo() != null) {
                    UserSession.deviceNo = userInfoBean.getDeviceNo()
                }
                if (userInfoBean.getHeadImage() != null) {
                    headImageUrl = userInfoBean.getHeadImage()
                }
            }
            // Only the doll result goes downstream; the user data reaches the subscriber through
            // the fields written above.
            dollResult
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ dollUserResult ->
            LogUtils.d(dollUserResult.toString())
            findViewById<TextView>(R.id.txt_balance).text = balance.toString()
            if (headImageUrl.isNotEmpty()) {
                // A relative avatar path is prefixed with AppConfig.getImageBaseUrl() before
                // loading.
                if (!headImageUrl.startsWith("http")) {
                    headImageUrl = AppConfig.getImageBaseUrl() + headImageUrl
                }
                ImageLoader.getInstance().loadAvatar(context, headImageUrl, findViewById<CircleImageView>(R.id.img_head_portrait))
            }
            // A successful detail load updates machineNo, name, vcr URL and price, restarts both
            // streams and refreshes the detail page unless the screen is stopped.
            if (dollUserResult.isSuccess) {
                val dollDetail = dollUserResult.getResultData()
                machineDetail = dollDetail
                val frontUrl = dollDetail.frontCameraUrl
                val frontUrls = frontUrl.split("/")
                machineNo = machineDetail.machineNo
                dollName = machineDetail.name
                if (machineDetail.vcrurl != null) {
                    videoUrl = machineDetail.vcrurl
                }
                coinPrice = machineDetail.coin
                val expenditure = findViewById<TextView>(R.id.txt_expenditure_jewel)
                expenditure?.text = "${coinPrice}币/次"
                setVideoStreams(machineDetail)
                if (!stopped) {
                    detailFragment.showMachineDetail(machineDetail)
                }
            }
            // Each showing lowers the local count and reports it with updateMsgTime; the call's
            // result is ignored.
            if (messageTimes > 0 && messageText.isNotEmpty()) {
                messageTimes--
                RetrofitService.createAPINoCache().updateMsgTime().enqueue(object : MyCallback<Empty, HttpResult<Empty>>() {
                    override fun onSuccess(bean: Empty) {}
                    override fun onAutoLogin() {}
                    override fun onFailed(errorCtx: HttpResult.ErrorCtx) {}
                })
                val dialog = AlertDialog.Builder(this)
                    .setTitle("消息")
                    .setMessage(messageText)
                    .setPositiveButton("确定") { d, _ ->
                        d.dismiss()
                    }
                    .create()
                // getButton returns the button only after show(), so recoloring has to follow
                // dialog.show().
                if (!dialog.isShowing) {
                    dialog.show()
                    val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    positiveButton.setTextColor(Color.BLUE)
                    positiveButton.invalidate()
                }
            }
        }, { e -> LogUtils.d(e.toString()) })
        // The status moves to 2 before the request, so later initEvent calls do not send it again;
        // a failed query leaves it at 2, which allows the WeChat prompts.
        if (UserSession.token != null && wechatStatus == 0) {
            wechatStatus = 2
            RetrofitService.createAPINoCache().queryWechatMember("1").enqueue(object : MyCallback<Empty, HttpResult<Empty>>() {
                override fun onSuccess(bean: Empty) {
                    wechatStatus = 1
                }
                override fun onAutoLogin() {}
                override fun onFailed(errorCtx: HttpResult.ErrorCtx) {}
            })
        }
        // The same one-time pattern as the WeChat query, for the invite prompt.
        if (UserSession.token != null && inviteStatus == 0) {
            inviteStatus = 2
            RetrofitService.createAPINoCache().queryInviteMember("1").enqueue(object : MyCallback<Empty, HttpResult<Empty>>() {
                override fun onSuccess(bean: Empty) {
                    inviteStatus = 1
                }
                override fun onAutoLogin() {}
                override fun onFailed(errorCtx: HttpResult.ErrorCtx) {}
            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDoll(getDoll: GetDollEvent) {
        Logger.log("PlayActivity", "getDoll")
        showSuccessDialog()
        if (soundEnabled) {
            SoundEffectManager.stop()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun line(line: LineEvent) {
        findViewById<TextView>(R.id.txt_line_number).visibility = View.VISIBLE
        LogUtils.d("排队成功")
        findViewById<TextView>(R.id.txt_line_number).text = "前面有 ${line.position} 人"
        lineReady = true
        findViewById<LinearLayout>(R.id.ll_ready).visibility = View.GONE
        findViewById<LinearLayout>(R.id.txt_cancel_ready).visibility = View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun startSuccess(startSuccess: StartSuccessEvent) {
        if (catching) {
            return
        }
        startCatchTimer()
        balance -= coinPrice
        findViewById<TextView>(R.id.txt_balance).text = balance.toString()
        showCatchLayout()
        moveController.setRunning(false)
        catching = true
        clicking = false
        Handler().postDelayed({
            lineReady = true
        }, 800)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cancelTo(cancel: CancelEvent) {
        findViewById<LinearLayout>(R.id.ll_ready).visibility = View.VISIBLE
        findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.txt_cancel_ready).visibility = View.GONE
        findViewById<TextView>(R.id.txt_line_number).visibility = View.GONE
        readyPending = false
        catching = false
        lineReady = false
    }

    // Front and side streams report ready separately; the layout is applied once both are ready.
    private fun initVideoListeners() {
        // Both players' onError and onInfo return true, marking those events handled.
        findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front).setListener(object : VideoPlayerListener {
            override fun onBufferingUpdate(p0: IMediaPlayer?, p1: Int) {}
            override fun onCompletion(p0: IMediaPlayer?) {}
            override fun onError(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
                LogUtils.d("onError front")
                return true
            }

            override fun onInfo(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
                return true
            }

            // Example: front prepares first and sets frontReady; side then calls onMachineReady
            // without setting sideReady. Every later side preparation therefore calls it again,
            // and this callback runs without runOnUiThread.
            override fun onPrepared(p0: IMediaPlayer?) {
                LogUtils.d("onPrepared front")
                if (isSideReady() && !isFrontReady()) {
                    onMachineReady()
                } else {
                    setFrontReady(true)
                }
            }

            override fun onSeekComplete(p0: IMediaPlayer?) {}
            override fun onVideoSizeChanged(p0: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int) {
                LogUtils.d("width==${width}height==${height}sarNum==${sarNum}sarDen==${sarDen}")
            }
        })
        findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side).setListener(object : VideoPlayerListener {
            override fun onBufferingUpdate(p0: IMediaPlayer?, p1: Int) {}
            override fun onCompletion(p0: IMediaPlayer?) {}
            override fun onError(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
                return true
            }

            override fun onInfo(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
                return true
            }

            override fun onPrepared(p0: IMediaPlayer?) {
                LogUtils.d("onPrepared slide")
                // Posted to the UI thread because onMachineReady changes views.
                runOnUiThread {
                    if (isFrontReady() && !isSideReady()) {
                        onMachineReady()
                    } else {
                        setSideReady(true)
                    }
                }
            }

            override fun onSeekComplete(p0: IMediaPlayer?) {}
            override fun onVideoSizeChanged(p0: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int) {
                Logger.log("width==${width}height==${height}sarNum==${sarNum}sarDen==${sarDen}")
            }
        })
    }

    /**
     * Toggles cameraMode between 1 and 2 and resizes the players. With vcr on and videoUrl longer
     * than 2, returning to mode 1 gives both players full width; otherwise exactly one player is
     * full width and the other is 0.
     */
    private fun switchCameraView() {
        if (vcrEnabled && videoUrl.length > 2) {
            if (cameraMode != 1) {
                cameraMode = 1
                setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front), LinearLayout.LayoutParams.MATCH_PARENT)
                setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side), LinearLayout.LayoutParams.MATCH_PARENT)
            } else {
                cameraMode = 2
                setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front), 0)
                setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side), LinearLayout.LayoutParams.MATCH_PARENT)
            }
        } else if (cameraMode != 1) {
            cameraMode = 1
            setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front), LinearLayout.LayoutParams.MATCH_PARENT)
            setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side), 0)
        } else {
            cameraMode = 2
            setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front), 0)
            setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side), LinearLayout.LayoutParams.MATCH_PARENT)
        }
        // Each camera mode gives the direction listener its own token value.
        if (cameraMode == 1) {
            moveController.setToken(123456)
        } else {
            moveController.setToken(456789)
        }
    }

    /**
     * Applies cameraMode after both streams are ready. Unlike switchCameraView, the vcr branch
     * here shows only the front player in mode 1.
     */
    private fun applyVideoLayout() {
        if (vcrEnabled && videoUrl.length > 2) {
            if (cameraMode == 0) {
                setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side), 0)
                setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front), 0)
                return
            }
            if (cameraMode == 1) {
                setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side), 0)
                setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front), LinearLayout.LayoutParams.MATCH_PARENT)
            } else {
                setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front), 0)
                setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side), LinearLayout.LayoutParams.MATCH_PARENT)
            }
        } else if (cameraMode == 1) {
            setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side), 0)
            setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front), LinearLayout.LayoutParams.MATCH_PARENT)
        } else {
            setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front), 0)
            setViewWidth(findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side), LinearLayout.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * When the price exceeds the balance, initEvent starts a refresh, but its results arrive later
     * on the main thread, so the second check still sees the same balance. A still-short balance
     * leads to login, a WeChat prompt or a toast, and the method returns.
     */
    private fun checkBalanceAndCatch() {
        if (coinPrice > balance) {
            initEvent()
            if (coinPrice > balance) {
                if (UserSession.token == null) {
                    ToastUtils.show("请先登录再进行操作")
                    startActivity(Intent(context, LoginListActiviy::class.java))
                } else if (wechatStatus == 2 && userId > 700000) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("您已经没有余额，或者没有登陆")
                    builder.setMessage("可以添加官微（奖励20币）了解领取福利方法，机器问题也可以找官微处理，官微服务人数众多会延迟服务，点击确认去添加(此提醒可让客服关闭)")
                    builder.setPositiveButton("确认") { _, _ ->
                        val intent = Intent(context, AddWechatActivity::class.java)
                        intent.putExtra("wechatid", 1)
                        startActivity(intent)
                        wechatStatus = 1
                    }
                    builder.setNegativeButton("取消") { d, which ->
                        wechatStatus = 1
                    }
                    val dialog = builder.create()
                    if (!dialog.isShowing) {
                        dialog.show()
                        val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        negativeButton.setTextColor(Color.BLUE)
                        positiveButton.setTextColor(Color.BLUE)
                        negativeButton.invalidate()
                        positiveButton.invalidate()
                    }
                } else {
                    ToastUtils.show("您已经没有余额，或者没有登陆")
                }
                return
            }
        }
        // nextInt(2) gives 0 or 1, so at a price of 1 or less at most one promotion prompt can
        // appear per tap. Neither prompt stops the code below.
        val random = Random()
        val i = random.nextInt(2)
        if (coinPrice <= 1 && wechatStatus == 2 && i == 0) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("添加官微奖励")
            builder.setMessage("为方便快速解决问题请添加官微（奖励20币），机器问题也可以找官微处理，官微服务人数众多会延迟服务，点击确认去添加")
            builder.setPositiveButton("确认") { _, _ ->
                val intent = Intent(context, AddWechatActivity::class.java)
                intent.putExtra("wechatid", 1)
                startActivity(intent)
                wechatStatus = 1
            }
            builder.setNegativeButton("取消") { d, which ->
                wechatStatus = 1
            }
            val dialog = builder.create()
            if (!dialog.isShowing) {
                dialog.show()
                val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                negativeButton.setTextColor(Color.BLUE)
                positiveButton.setTextColor(Color.BLUE)
                negativeButton.invalidate()
                positiveButton.invalidate()
            }
        }
        if (coinPrice <= 1 && inviteStatus == 2 && i == 1) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("邀请奖励")
            builder.setMessage("邀请好友双方都可以获得奖励，好友抓到娃娃双方都获得奖励，好友充值双方都获得奖励。点击确认马上邀请")
            builder.setPositiveButton("确认") { _, _ ->
                val intent = Intent(context, MyInvitationCodeActivity::class.java)
                intent.putExtra("invitationCode", 0)
                startActivity(intent)
                inviteStatus = 1
            }
            builder.setNegativeButton("取消") { d, which ->
                inviteStatus = 1
            }
            val dialog = builder.create()
            if (!dialog.isShowing) {
                dialog.show()
                val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                negativeButton.setTextColor(Color.BLUE)
                positiveButton.setTextColor(Color.BLUE)
                negativeButton.invalidate()
                positiveButton.invalidate()
            }
        }
        // When lineReady is set, a tap sends a stop packet instead of a start and blocks another
        // stop for 2 s.
        if (lineReady && !readyPending) {
            sendPacket(GameController.getStopPacket())
            readyPending = true
            catchHandler.postDelayed({
                readyPending = false
            }, 2000)
            return
        }
        // Example: a tap at 0 s sends the start packet, a tap at 1 s is ignored, and at 2 s the
        // flag clears unless startSuccess has already cleared it.
        if (clicking) {
            return
        }
        Log.e("ccc", "点击了")
        // The client is reset before each start packet.
        NettyClient.instance().reset()
        sendStartMessage()
        clicking = true
        delayHandler.postDelayed({
            if (clicking) {
                clicking = false
                Log.e("ccc", "isClickReady执行了")
            }
        }, 2000)
    }

    /**
     * Catch-button releases and the countdown's onFinish both arrive here. The first call cancels
     * the countdown, marks the claw running, sends a catch packet and schedules resetCatchState
     * after 6 s. Later calls send another catch packet only when "ershou" is on.
     */
    @Synchronized
    fun onCatchClick() {
        val ershou = SpUtils.getBoolean("ershou")
        if (moveController.isRunning()) {
            if (ershou) {
                sendPacket(GameController.getCatchPacket())
            }
            return
        }
        Logger.log("ccc", "抓取")
        countDownTimer.cancel()
        moveController.setRunning(true)
        if (ershou) {
            findViewById<TextView>(R.id.txt_time).text = "可再点击收爪"
        }
        sendPacket(GameController.getCatchPacket())
        catchHandler.postDelayed({
            resetCatchState()
        }, 6000)
    }

    /**
     * Shows the countdown and catch controls and hides the queue position, cancel control and
     * ready area.
     */
    private fun showCatchLayout() {
        findViewById<TextView>(R.id.txt_time).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_txt_time).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_catch).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_ready).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.txt_cancel_ready).visibility = View.GONE
        findViewById<TextView>(R.id.txt_line_number).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_ready).visibility = View.GONE
    }

    /**
     * Leaves the play state: hides the catch controls and shows the pager and ready area.
     */
    private fun showPagerLayout() {
        findViewById<TextView>(R.id.txt_time).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_txt_time).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_catch).visibility = View.GONE
        findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
        showReadyLayout()
    }

    private fun showReadyLayout() {
        findViewById<TextView>(R.id.txt_time).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_txt_time).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_catch).visibility = View.GONE
        findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_ready).visibility = View.VISIBLE
    }

    private fun sendStartMessage() {
        sendPacket(GameController.getStartPacket(machineNo))
    }

    /**
     * Sends asynchronously; the listener only logs success or failure, so a failed packet is not
     * resent.
     */
    private fun sendPacket(packet: ByteArray) {
        NettyClient.instance().send(
            packet
        ) { future -> Logger.log(if (future.isSuccess) " ChannelFutureListener :  Success  \n" else " ChannelFutureListener :  failed  \n") }
    }

    private fun startCatchTimer() {
        countDownTimer.start()
    }

    /**
     * Collapses one player before pausing: side in mode 1, front otherwise.
     */
    override fun onPause() {
        val view = if (cameraMode == 1) {
            findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side)
        } else {
            findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front)
        }
        setViewWidth(view, 0)
        super.onPause()
    }

    /**
     * Clears stopped and re-runs initEvent, which reloads the balance and details and sets both
     * stream paths again.
     */
    override fun onResume() {
        super.onResume()
        stopped = false
        findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
        initEvent()
    }

    /**
     * stopped makes detail-page updates and camera adjustment wait for onResume; the server is
     * also told the user left the lookers.
     */
    override fun onStop() {
        stopped = true
        exitLokkers()
        super.onStop()
    }

    /**
     * Unregisters events first, then cancels the countdown and audio. A queued player who is not
     * playing gets a stop packet, and a playing one gets a catch packet. Finally it stops
     * NettyService, releases both players and calls exitLokkers.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        moveController.setRunning(true)
        countDownTimer.cancel()
        if (bgMusicEnabled) {
            BgMusicManager.stop()
        }
        if (soundEnabled && !bgMusicStarted) {
            SoundEffectManager.release()
        }
        if (lineReady && !catching) {
            sendPacket(GameController.getStopPacket())
        }
        if (catching) {
            sendPacket(GameController.getCatchPacket())
        }
        EventBus.getDefault().unregister(this)
        stopService(Intent().setClass(this, NettyService::class.java))
        findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front).stopPlayback()
        findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front).release()
        findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side).stopPlayback()
        findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side).release()
        exitLokkers()
        super.onDestroy()
    }

    /**
     * Calls exitOnLookers with machineId and ignores the outcome; onStop and onDestroy both call
     * it.
     */
    private fun exitLokkers() {
        RetrofitService.createAPI().exitOnLookers(machineId.toString()).enqueue(object : Callback<HttpResult<Empty>> {
            override fun onResponse(call: Call<HttpResult<Empty>?>, response: Response<HttpResult<Empty>?>) {}
            override fun onFailure(call: Call<HttpResult<Empty>?>, t: Throwable) {}
        })
    }

    /**
     * Skipped while finishing, since a dialog cannot reliably attach to a closing window; then
     * returns to the ready layout.
     */
    private fun showSuccessDialog() {
        if (!isFinishing) {
            val dialog = CatchSuccessDialog(this, dollName, coinPrice)
            dialog.show()
            showReadyLayout()
        }
    }

    /**
     * Passes the balance as a float inside a Bundle under "data".
     */
    private fun openRecharge() {
        val bundle = Bundle()
        bundle.putFloat("balance", balance.toFloat())
        val rechargeIntent = Intent(context, RechargeActivity::class.java)
        rechargeIntent.putExtra("data", bundle)
        startActivity(rechargeIntent)
    }

    /**
     * Assigning layoutParams back calls requestLayout; changing the width on the object alone
     * would not schedule a relayout.
     */
    private fun setViewWidth(v: View, width: Int) {
        val params = v.layoutParams
        params.width = width
        v.layoutParams = params
    }

    /**
     * Runs only when both adjust objects are present. The frame size is read at call time, so an
     * unmeasured frame gives 0 and every adjustment collapses to 0.
     */
    private fun applyCameraAdjust(machineDetail: MachineDetailBean) {
        val sideAdjust = machineDetail.sideCameraAdjustJson
        val frontAdjust = machineDetail.frontCameraAdjustJson
        if (sideAdjust != null && frontAdjust != null) {
            // The fractions are of the players' frame, as laid out.
            val frame = findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front).parent as View
            videoWidth = frame.width
            videoHeight = frame.height
            applyFrontCameraAdjust(machineDetail)
            applySideCameraAdjust(machineDetail)
            if (vcrEnabled && videoUrl.isNotEmpty()) {
            }
        }
    }

    /**
     * Example: with a 600 px tall frame, up 0.1 and down 0.05, the height becomes 690 with margins
     * of -60 top and -30 bottom, so the view extends past both edges. Without a positive up or
     * down, height and vertical margins stay unchanged.
     */
    private fun applyFrontCameraAdjust(machineDetail: MachineDetailBean) {
        val frontAdjust = machineDetail.frontCameraAdjustJson
        val up = frontAdjust.getUp()
        val down = frontAdjust.getDown()
        val left = frontAdjust.getLeft()
        val right = frontAdjust.getRight()
        val videoParams = findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front).layoutParams as LinearLayout.LayoutParams
        var upExcursion = 0f
        var downExcursion = 0f
        if (up > 0 || down > 0) {
            upExcursion = videoHeight * up
            downExcursion = videoHeight * down
            videoParams.height = (videoHeight + upExcursion + downExcursion).toInt()
        }
        val leftExcursion = videoWidth * left
        val rightExcursion = videoWidth * right
        val leftMargin = (-leftExcursion).toInt()
        val rightMargin = (-rightExcursion).toInt()
        val topMargin = (-upExcursion).toInt()
        val bottomMargin = (-downExcursion).toInt()
        videoParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
        findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front).layoutParams = videoParams
    }

    /**
     * Left margin is frontLeft + frontRight − sideLeft − 1 in pixels, truncated by toInt. Example:
     * width 1000, front 0.02 and 0.03, side left 0.01 gives 20 + 30 − 10 − 1 = 39.
     */
    private fun applySideCameraAdjust(machineDetail: MachineDetailBean) {
        val sideAdjust = machineDetail.sideCameraAdjustJson
        val frontAdjust = machineDetail.frontCameraAdjustJson
        val up = sideAdjust.getUp()
        val down = sideAdjust.getDown()
        val left = sideAdjust.getLeft()
        val right = sideAdjust.getRight()
        val frontLeft = frontAdjust.getLeft()
        val frontRight = frontAdjust.getRight()
        val videoParams = findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side).layoutParams as LinearLayout.LayoutParams
        var upExcursion: Float
        var downExcursion = 0f
        if (up > 0 || down > 0) {
            upExcursion = videoHeight * up
            downExcursion = videoHeight * down
            videoParams.height = (videoHeight + upExcursion + downExcursion).toInt()
        } else {
            upExcursion = 0f
        }
        val leftExcursion = videoWidth * left
        val rightExcursion = videoWidth * right
        val frontLeftExcursion = videoWidth * frontLeft
        val frontRightExcursion = videoWidth * frontRight
        LogUtils.d("leftExcursion==$leftExcursion")
        LogUtils.d("rightExcursion==$rightExcursion")
        LogUtils.d("frontLeftExcursion==$frontLeftExcursion")
        LogUtils.d("frontRightExcursion==$frontRightExcursion")
        val marginLeft = (frontLeftExcursion + frontRightExcursion - leftExcursion - 1).toInt()
        LogUtils.d("marginLeft==$marginLeft")
        val marginRight = (-rightExcursion).toInt()
        val marginTop = (-upExcursion).toInt()
        val marginBottom = (-downExcursion).toInt()
        videoParams.setMargins(marginLeft, marginTop, marginRight, marginBottom)
        findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side).layoutParams = videoParams
    }

    private fun setVideoStreams(detail: MachineDetailBean) {
        if (detail.newFrontStreamKeyFull != null && detail.newFrontStreamKeyFull.length > 1) {
            findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front).setVideoPath(detail.newFrontStreamKeyFull)
            findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side).setVideoPath(detail.newSideStreamKeyFull)
        } else {
            findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front)
                .setVideoPath("rtmp://$serverHost:8080/live/" + detail.newFrontCameraUrl)
            findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side)
                .setVideoPath("rtmp://$serverHost:8080/live/" + detail.newSideCameraUrl)
        }
        if (soundEnabled && (!vcrEnabled || videoUrl.length < 2)) {
            SoundEffectManager.play(this)
        }
    }

    /**
     * Called once both streams report prepared: hides the loading cover, applies camera adjustment
     * unless stopped, then applies the camera-mode widths.
     */
    private fun onMachineReady() {
        findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
        if (!stopped) {
            applyCameraAdjust(machineDetail)
        }
        applyVideoLayout()
    }

    /**
     * Runs 6 s after the first catch packet: returns to the pager layout and clears lineReady and
     * catching so the next tap starts over.
     */
    private fun resetCatchState() {
        showPagerLayout()
        lineReady = false
        catching = false
        if (bgMusicEnabled) {
            BgMusicManager.reset()
        }
    }

    fun setWechatStatus(i: Int) { wechatStatus = i }

    fun setInviteStatus(i: Int) { inviteStatus = i }

    fun isFrontReady() = frontReady

    fun setFrontReady(ready: Boolean) { frontReady = ready }

    fun isSideReady() = sideReady

    fun setSideReady(ready: Boolean) { sideReady = ready }
}
