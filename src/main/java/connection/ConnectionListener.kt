package connection

import client.ServiceListener

/** The coin-pusher service's name for a listener of the game socket. */
interface ConnectionListener : ServiceListener {
    fun onServiceStatusConnectChanged(code: Int, errorMsg: String)

    override fun onServiceStatusChanged(status: Int, errorMsg: String) = onServiceStatusConnectChanged(status, errorMsg)

    object status {
        fun connected() = ServiceListener.connectedCode()
        fun disconnected() = ServiceListener.closedCode()
    }
}
