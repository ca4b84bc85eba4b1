package client

/** What the game socket tells the service that listens to it. */
interface ServiceListener {
    fun onServiceStatusChanged(status: Int, errorMsg: String)
    fun onMessage(bytes: ByteArray?)

    companion object {
        fun connectedCode() = 1
        fun closedCode() = 0
    }
}
