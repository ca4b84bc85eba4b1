/*
 * Keeps a socket connection to the game server alive from a started Android service and hands each
 * incoming binary packet to GameController. onStartCommand passes this service to the NettyClient
 * singleton's init and connects if needed. onCreate registers a connectivity receiver and
 * schedules a heartbeat every 20 seconds on one scheduler thread. Reconnects start from three
 * places: the start command, the closed status callback and the receiver seeing Wi-Fi or mobile
 * data, each through connectIfNeeded. onDestroy sets isDestroyed first, then unregisters the
 * receiver, stops the heartbeat, and resets and closes the client.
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
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import game.GameController
import game.Logger
import client.NettyClient
import client.ServiceListener
import broadcast.NetworkMonitor

class NettyServicetui : Service(), ServiceListener {
    /**
     * Created in onCreate and cleared by stopScheduler; null means no heartbeat is scheduled.
     */
    private var scheduler: ScheduledExecutorService? = null
    /**
     * Only ever set to true, in onDestroy; onServiceStatusChanged reads it to stop a closed
     * connection from being reopened after teardown.
     */
    private var isDestroyed = false
    /**
     * Held so onDestroy can unregister the same instance that onCreate registered.
     */
    private var connectivityReceiver: ConnectivityReceiver? = null


    /**
     * Records only whether the send succeeded, not the cause of a failure.
     */
    private fun logFutureResult(future: ChannelFuture) {
        val msg = if (future.isSuccess) {
            " ChannelFutureListener :  Success  \n"
        } else {
            " ChannelFutureListener :  failed  \n"
        }
        Logger.log(msg)
    }

    /**
     * Runs on the scheduler thread and builds a fresh packet each time; an exception escaping this
     * method would suppress all later scheduled runs.
     */
    private fun sendHeartbeat() {
        val msgBytes = GameController.buildHeartbeat()
        Logger.log("ccc", "发送心跳")
        val manager = NettyClient.instance()
        manager.send(msgBytes) {
            logFutureResult(it)
        }
    }

    /**
     * How the connection is rebuilt is left to the client's reset().
     */
    private fun reconnect() {
        val manager = NettyClient.instance()
        manager.reset()
    }


    /**
     * Checks run in a fixed order, and the first match wins. The GameController index calls return a negative
     * value when the packet is not of that kind.
     */
    override fun onMessage(bytes: ByteArray?) {
        // The hex dump is only for logging: each byte is masked to 0..255 and printed without
        // padding, so bytes 0x0A, 0xFF log as "a ff ".
        Logger.log("tui on Message Response:\n")
        bytes?.let {
            var res = ""
            for (i in it.indices) {
                res += Integer.toHexString(it[i].toInt() and 0xFF) + " "
            }
            val lineNum = GameController.lineNum(it)
            Logger.log(" line Num : $lineNum , bytes : $res")
        }

        // Handle binary messages
        val lineNumber = GameController.lineNum(bytes)
        // The six index checks run before any exact-content comparison, so a packet with a
        // non-negative index is handled only as that event.
        val moveCode = GameController.moveTopIndex(bytes)
        if (moveCode >= 0) {
            GameController.onMove(moveCode)
            return
        } else {
            val dropCode = GameController.moveBottomIndex(bytes)
            if (dropCode >= 0) {
                GameController.onDrop(dropCode)
                return
            } else {
                val grabCode = GameController.moveRightIndex(bytes)
                if (grabCode >= 0) {
                    GameController.onGrab(grabCode)
                    return
                } else {
                    val loseCode = GameController.moveLeftIndex(bytes)
                    if (loseCode >= 0) {
                        GameController.onLose(loseCode)
                        return
                    } else {
                        val sendCode = GameController.dollIndex(bytes)
                        if (sendCode >= 0) {
                            GameController.onSend(sendCode)
                            return
                        } else {
                            val stopCode = GameController.otherIndex(bytes)
                            if (stopCode >= 0) {
                                GameController.onStop(stopCode)
                                return
                            } else if (bytes.contentEquals(GameController.topSuccessCode())) {
                                Logger.log("    moveTopSuccess     ")

                            } else if (bytes.contentEquals(GameController.bottomSuccessCode())) {
                                Logger.log("    moveBottomSuccess     ")
                            } else if (bytes.contentEquals(GameController.rightSuccessCode())) {
                                Logger.log("    moveRightSuccess     ")

                            } else if (bytes.contentEquals(GameController.leftSuccessCode())) {
                                Logger.log("    moveLeftSuccess     ")

                            } else if (bytes.contentEquals(GameController.startSuccessCode())) {
                                Logger.log("    startSuccess     ")
                                GameController.onStart()
                            } else if (bytes.contentEquals(GameController.taStartSuccessCode())) {
                                Logger.log("    tastartSuccess     ")
                                GameController.onMove(0)

                            } else if (bytes.contentEquals(GameController.downSuccessCode())) {
                                Logger.log("    moveDownSuccess     ")
                                GameController.moveDown()
                            } else if (bytes.contentEquals(GameController.obtainDollCode())) {
                                Logger.log("    obtain doll     ")
                                GameController.onObtainDoll()
                            } else if (lineNumber == 0) {
                                GameController.onStart()
                            } else if (lineNumber == -2) {
                                Logger.log("退出排队 成功")
                                GameController.onExitQueue()
                                return
                            } else if (lineNumber != -1) {
                                GameController.onError(lineNumber)
                            }
                        }
                    }
                }
            }
        }
        // Skipped by every branch that returns early; logged after the success-code and lineNumber
        // branches, or when nothing matched.
        Logger.log("    end     \n")

    }


    /**
     * Acts only while the manager reports not connected. reconnect then runs on a new
     * thread, off the caller's thread.
     */
    fun connectIfNeeded() {
        val manager = NettyClient.instance()
        if (!manager.isConnected) {
            try {
                // reconnect runs on a new thread. The catch covers only failure to start that
                // thread, not exceptions thrown inside reconnect.
                Thread {
                    reconnect()

                }.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * shutdown stops further heartbeats but does not interrupt one already running; clearing the
     * field makes a second call do nothing.
     */
    fun stopScheduler() {
        scheduler?.apply {
            shutdown()
            scheduler = null
        }

    }

    /**
     * Only the closed code leads to action; the connected code just logs, and other codes are only
     * logged above.
     */
    override fun onServiceStatusChanged(code: Int, errorMsg: String) {
        Logger.log("onServiceStatusConnectChanged $code")
        if (code == ServiceListener.connectedCode()) {
            Logger.log("tui onServiceStatusConnectChanged $code , 连接成功")


        } else if (code == ServiceListener.closedCode()) {
            Logger.log("tui onServiceStatusConnectChanged $code , 连接关闭")


            if (!isDestroyed) {
                connectIfNeeded()
            }
        }
    }

    /**
     * Throws on bind, so the service works only when started.
     */
    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }


    override fun onCreate() {
        super.onCreate()
        connectivityReceiver = ConnectivityReceiver()
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        val networkMonitor = NetworkMonitor.getInstance(this)
        // The receiver was assigned just above, so the non-null assertion cannot fail here.
        networkMonitor.register(connectivityReceiver!!, intentFilter)
        scheduler = Executors.newSingleThreadScheduledExecutor()
        // The first heartbeat goes out 20 seconds after creation, then every 20 seconds.
        scheduler?.scheduleAtFixedRate({ sendHeartbeat() }, 20, 20, TimeUnit.SECONDS)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Set before close(), so the status callback sees the service as destroyed.
        isDestroyed = true
        connectivityReceiver?.let {
            NetworkMonitor.getInstance(this).unregister(it)
        }
        stopScheduler()
        NettyClient.instance().reset(0)
        NettyClient.instance().close()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_REDELIVER_INTENT makes the system restart a killed service with the last intent,
        // so init and connectIfNeeded run again.
        NettyClient.instance().init(this)
        connectIfNeeded()
        return START_REDELIVER_INTENT
    }


    /**
     * Inner so onReceive can call connectIfNeeded on the enclosing service.
     */
    inner class ConnectivityReceiver() : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // No active network, or a type other than Wi-Fi or mobile, leaves the connection
            // alone.
            if (networkInfo != null && (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE)) {
                connectIfNeeded()
            }
        }
    }
}
