package client

import com.obrodex.fuhaozhuawawaji.http.ServerAddress
import game.Logger
import io.netty.bootstrap.Bootstrap
import io.netty.buffer.ByteBuf
import io.netty.buffer.ByteBufUtil
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.ChannelOption
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.embedded.EmbeddedChannel
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.LengthFieldBasedFrameDecoder
import io.netty.util.concurrent.DefaultThreadFactory

/**
 * The one game socket, shared by the claw and coin-pusher rooms and their services: a TCP client
 * that hands each whole frame (see game.GameController) to its listener. Sends on a closed socket
 * fail their future.
 */
object NettyClient {
    private const val HOST = "203.0.113.10"
    private const val PORT = 81

    private val group by lazy { NioEventLoopGroup(1, DefaultThreadFactory("game-socket", true)) }
    private val closed = EmbeddedChannel().apply { close() }

    @Volatile
    private var channel: Channel? = null
    @Volatile
    private var listener: ServiceListener? = null
    /** 0: nothing is handed to the listener (its service is going away). */
    @Volatile
    private var mode = 0

    @JvmStatic
    fun instance() = this

    val isConnected: Boolean
        get() = channel?.isActive == true

    fun init(listener: ServiceListener) {
        this.listener = listener
        mode = 1
    }

    fun reset(mode: Int) {
        this.mode = mode
    }

    /** Opens the socket if it is not open; a failed attempt is only logged. */
    @Synchronized
    fun connect() {
        if (isConnected) return
        val future = Bootstrap().group(group).channel(NioSocketChannel::class.java)
            .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
            .handler(object : ChannelInitializer<SocketChannel>() {
                override fun initChannel(ch: SocketChannel) {
                    ch.pipeline().addLast(LengthFieldBasedFrameDecoder(257, 1, 1), Reader())
                }
            })
            .connect(ServerAddress.gameHost(HOST), ServerAddress.gamePort(PORT)).awaitUninterruptibly()
        if (future.isSuccess) {
            channel = future.channel()
            report(ServiceListener.connectedCode(), "connected")
        } else {
            Logger.log("connect failed: " + future.cause())
        }
    }

    /** Closes the socket and opens a new one, done before a start. */
    @Synchronized
    fun reset() {
        close()
        connect()
    }

    /** Closes the socket; a socket closed here is not reported as closed. */
    @Synchronized
    fun close() {
        val ch = channel
        channel = null
        ch?.close()?.awaitUninterruptibly()
    }

    fun send(bytes: ByteArray, listener: ChannelFutureListener) {
        (channel ?: closed).writeAndFlush(Unpooled.wrappedBuffer(bytes)).addListener(listener)
    }

    private fun report(status: Int, msg: String) {
        if (mode != 0) listener?.onServiceStatusChanged(status, msg)
    }

    private class Reader : SimpleChannelInboundHandler<ByteBuf>() {
        override fun channelRead0(ctx: ChannelHandlerContext, frame: ByteBuf) {
            if (mode != 0) listener?.onMessage(ByteBufUtil.getBytes(frame))
        }

        override fun channelInactive(ctx: ChannelHandlerContext) {
            if (ctx.channel() == channel) {
                channel = null
                report(ServiceListener.closedCode(), "closed")
            }
        }
    }
}
