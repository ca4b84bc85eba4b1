package connection

import client.NettyClient
import io.netty.channel.ChannelFutureListener

/** The coin-pusher room's names for the one game socket (client.NettyClient). */
object ConnectionHolder {
    @JvmStatic
    fun getInstance() = this

    val isConnected: Boolean
        get() = NettyClient.isConnected

    fun attach(listener: ConnectionListener) = NettyClient.init(listener)

    /** Closes the socket and opens a new one: the room and its service call this where the claw's connect. */
    fun close() = NettyClient.reset()

    fun disconnect() = NettyClient.close()

    fun setMode(mode: Int) = NettyClient.reset(mode)

    fun send(bytes: ByteArray, listener: ChannelFutureListener) = NettyClient.send(bytes, listener)
}
