package game

/** The coin-pusher service's names for the game socket's packets (see GameController). */
object PacketParser {
    fun heartbeatBytes() = GameController.buildHeartbeat()
    fun lineNum(bytes: ByteArray?) = GameController.lineNum(bytes)
    fun parseMove(bytes: ByteArray?) = GameController.moveTopIndex(bytes)
    fun parseDrop(bytes: ByteArray?) = GameController.moveBottomIndex(bytes)
    fun parseGrab(bytes: ByteArray?) = GameController.moveRightIndex(bytes)
    fun parseLose(bytes: ByteArray?) = GameController.moveLeftIndex(bytes)
    fun parseSend(bytes: ByteArray?) = GameController.dollIndex(bytes)
    fun parseStop(bytes: ByteArray?) = GameController.otherIndex(bytes)
    fun moveTopSuccessBytes() = GameController.topSuccessCode()
    fun moveBottomSuccessBytes() = GameController.bottomSuccessCode()
    fun moveRightSuccessBytes() = GameController.rightSuccessCode()
    fun moveLeftSuccessBytes() = GameController.leftSuccessCode()
    fun startSuccessBytes() = GameController.startSuccessCode()
    fun tastartSuccessBytes() = GameController.taStartSuccessCode()
    fun moveDownSuccessBytes() = GameController.downSuccessCode()
    fun obtainDollBytes() = GameController.obtainDollCode()
}
