/*
 * Runs as an Android started service that keeps the shared NettyClient connected and turns its
 * incoming byte messages into GameController calls. A connection is attempted on a background
 * thread whenever the service is started, the client reports a closed status, or the device gets a
 * Wi-Fi or mobile network. A single-thread scheduler sends a heartbeat every 20 seconds. Each
 * incoming message is checked first by the index parsers, then against exact success codes, and
 * finally by its lineNum value. onDestroy sets the destroyed flag before tearing anything down, so
 * that later close reports do not reconnect.
 */
package com.obrodex.fuhaozhuawawaji.play.netty

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.IBinder
import io.netty.channel.ChannelFuture
import java.util.Arrays
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import game.GameController
import game.Logger
import client.NettyClient
import client.ServiceListener
import broadcast.NetworkMonitor

class NettyService : Service(), ServiceListener {

    /**
     * Created in onCreate and set to null by shutdownExecutor; its single thread means heartbeats
     * never run concurrently.
     */
    private var executor: ScheduledExecutorService? = null

    /**
     * Checked on a closed status so that a close following onDestroy does not open a new
     * connection.
     */
    private var destroyed = false//服务 是否已经销毁

    /**
     * Only the connected and closed codes from ServiceListener are acted on; any other status is
     * just logged.
     */
    override fun onServiceStatusChanged(status: Int, errorMsg: String) {
        Logger.log("onServiceStatusConnectChanged " + status)
        if (status == ServiceListener.connectedCode()) {
            Logger.log("onServiceStatusConnectChanged $status , 连接成功")
        } else if (status == ServiceListener.closedCode()) {
            Logger.log("onServiceStatusConnectChanged $status , 连接关闭")
            if (!destroyed) {
                ensureConnected()
            }
        }
    }

    /**
     * Binding throws, so clients must start this service rather than bind to it.
     */
    override fun onBind(intent: Intent?): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
        // The instance is kept in netReceiver so that onDestroy unregisters the same object.
        netReceiver = ConnectivityReceiver()
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        val networkMonitor = NetworkMonitor.getInstance(this)
        networkMonitor.register(netReceiver!!, filter)
        executor = Executors.newSingleThreadScheduledExecutor()
        // 心跳发送进程
        executor!!.scheduleAtFixedRate({ sendHeartbeat() }, 20, 20, TimeUnit.SECONDS)
    }

    /**
     * Order matters: destroyed is set first, the receiver is removed and heartbeats stop, and only
     * then is the client reset and closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        if (netReceiver != null) {
            val networkMonitor = NetworkMonitor.getInstance(this)
            networkMonitor.unregister(netReceiver!!)
        }
        shutdownExecutor()
        NettyClient.instance().reset(0)
        NettyClient.instance().close()
    }

    /**
     * Runs on every start request; ensureConnected returns early if already connected.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NettyClient.instance().init(this)
        ensureConnected()
        // The OR evaluates to 3, the value of START_REDELIVER_INTENT, so a killed service is
        // restarted with its last intent redelivered.
        return Service.START_NOT_STICKY or Service.START_REDELIVER_INTENT or Service.START_STICKY_COMPATIBILITY
    }

    /**
     * Only logs the send outcome; a failed send is not retried.
     */
    private fun logFutureResult(future: ChannelFuture) {
        Logger.log(if (future.isSuccess) {
            " ChannelFutureListener :  Success  \n"
        } else " ChannelFutureListener :  failed  \n")
    }


    /**
     * Handlers are tried in a fixed order, and the first match returns or ends the dispatch.
     */
    override fun onMessage(bytes: ByteArray?) {
        Logger.log("on Message Response:\n")
        var bytesDesc = ""
        if (bytes != null) {
            for (b in bytes) {
                // Masking with 0xFF stops a negative byte from sign-extending: -1 becomes "ff",
                // not "ffffffff". There is no zero padding, so 0x05 logs as "5".
                bytesDesc += Integer.toHexString(b.toInt() and 0xFF)
                bytesDesc += " "
            }
            Logger.log(" line Num : " + GameController.lineNum(bytes) + " , bytes : $bytesDesc")
        }

        // Read early but used only in the final fallback branch.
        val lineNum = GameController.lineNum(bytes)
        val moveTopIndex = GameController.moveTopIndex(bytes)
        // A negative index means no match. Because the first non-negative parser wins, a message
        // matching both top and doll is handled only as top.
        if (moveTopIndex >= 0) {
            GameController.onTopIndex(moveTopIndex)
            return
        }
        val moveBottomIndex = GameController.moveBottomIndex(bytes)
        if (moveBottomIndex >= 0) {
            GameController.onBottomIndex(moveBottomIndex)
            return
        }
        val moveRightIndex = GameController.moveRightIndex(bytes)
        if (moveRightIndex >= 0) {
            GameController.onRightIndex(moveRightIndex)
            return
        }
        val moveLeftIndex = GameController.moveLeftIndex(bytes)
        if (moveLeftIndex >= 0) {
            GameController.onLeftIndex(moveLeftIndex)
            return
        }
        val dollIndex = GameController.dollIndex(bytes)
        if (dollIndex >= 0) {
            GameController.onDollIndex(dollIndex)
            return
        }
        val otherIndex = GameController.otherIndex(bytes)
        if (otherIndex >= 0) {
            GameController.onOtherIndex(otherIndex)
            return
        }

        // Each case needs the whole array to be equal, not just a prefix.
        when {
            Arrays.equals(bytes, GameController.topSuccessCode()) -> {// 上移 成功
                Logger.log("    moveTopSuccess     ")
            }
            Arrays.equals(bytes, GameController.bottomSuccessCode()) -> {// 下移 成功
                Logger.log("    moveBottomSuccess     ")
            }
            Arrays.equals(bytes, GameController.rightSuccessCode()) -> {// 右移 成功
                Logger.log("    moveRightSuccess     ")
            }
            Arrays.equals(bytes, GameController.leftSuccessCode()) -> {// 左移 成功
                Logger.log("    moveLeftSuccess     ")
            }
            Arrays.equals(bytes, GameController.startSuccessCode()) -> {// 游戏开始 成功
                Logger.log("    startSuccess     ")
                GameController.onStart()
            }
            // This start code is reported to GameController as top index 0.
            Arrays.equals(bytes, GameController.taStartSuccessCode()) -> {
                Logger.log("    tastartSuccess     ")
                GameController.onTopIndex(0)
            }
            Arrays.equals(bytes, GameController.downSuccessCode()) -> {
                Logger.log("    moveDownSuccess     ")
                GameController.onMoveDown()
            }
            Arrays.equals(bytes, GameController.obtainDollCode()) -> {// 成功抓到娃娃
                Logger.log("    obtain doll     ")
                GameController.onObtainDoll()
            }
            else -> {
                // Example: lineNum 3 calls onError(3); -1 is ignored and still logs "end".
                when (lineNum) {
                    0 -> GameController.onStart()
                    -1 -> {
                    }
                    -2 -> {
                        Logger.log("退出排队 成功")
                        GameController.onExitQueue()
                        // Returning here skips the "end" log line.
                        return
                    }
                    else -> {
                        GameController.onError(lineNum)
                    }
                }
            }
        }
        Logger.log("    end     \n")
    }


    /**
     * Runs on the executor thread and builds new heartbeat bytes on each call.
     */
    private fun sendHeartbeat() {
        val heartBytes = GameController.buildHeartbeat()
        Logger.log("ccc", "发送心跳")
        NettyClient.instance().send(heartBytes) { future ->
            logFutureResult(
                future
            )
        }
    }

    inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val cm = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            // Only Wi-Fi or mobile networks trigger a reconnect; no network, or any other type, is
            // ignored.
            if (netInfo != null && (netInfo.type == ConnectivityManager.TYPE_WIFI || netInfo.type == ConnectivityManager.TYPE_MOBILE)) {
                ensureConnected()
            }
        }
    }

    /**
     * Runs on the thread started by ensureConnected, so connect never runs on the main thread that
     * delivers onStartCommand and broadcasts.
     */
    private fun connectInBackground() {
        NettyClient.instance().connect()
    }

    /**
     * Called from onStartCommand, from a closed status and from connectivity changes.
     */
    fun ensureConnected() {
        if (NettyClient.instance().isConnected) {
            return
        }
      try {
          Thread { connectInBackground() }.start()
      } catch (e: Exception) {
          e.printStackTrace()
      }
    }

    /**
     * shutdown lets a running heartbeat finish but cancels future runs; setting the field to null
     * makes a repeat call do nothing.
     */
    fun shutdownExecutor() {
        if (executor != null) {
            executor!!.shutdown()
            executor = null
        }
    }

    /**
     * Set in onCreate and null-checked in onDestroy before it is unregistered.
     */
    private var netReceiver: ConnectivityReceiver? = null

}
