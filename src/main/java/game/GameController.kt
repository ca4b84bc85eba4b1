package game

import java.nio.ByteBuffer
import org.greenrobot.eventbus.EventBus
import utils.UserSession

/**
 * The game socket's controller, one protocol for the claw and the coin-pusher rooms: it builds the
 * packets, and its companion turns what the socket reports into the events the rooms subscribe to
 * (event.* for both rooms and the coin-pusher room's own events.*), through NettyService and
 * NettyServicetui, whose calls line up one to one.
 *
 * A frame is `FF len cmd data...`: the byte 0xFF, the count of the bytes after the length byte
 * (cmd and data, at most 255), the command, then its data. A number is 4 bytes, big-endian.
 *
 * To the server: 01 heartbeat; 02 claw start (join the queue), data "machineNo:deviceNo";
 * 03 leave the queue; 04 grab (the pusher's stop: both end the round); 05 move, data direction
 * (1 up, 2 down, 3 left, 4 right) and control state (1 press, 4 repeat); 06 pusher start, data as
 * 02; 07 coins, data plays then machineNo; 08 wiper, data machineNo.
 *
 * From the server: A0 move done, data direction; A1 started (your round); A2 another player
 * started; A3 claw down (grab taken); A4 doll won; B0 line, a number: 0 your turn, n players
 * ahead, -2 left the queue; C1..C6 reports, a number, read by the claw room as top, bottom, right,
 * left, doll and other index and by the pusher room as start code (0 started, 1 busy, >1 failed),
 * plays charged, game state, machine status, coins paid out and the machine id of a stop.
 */
class GameController {

    @Volatile
    private var controlState = 1

    fun setControlState(state: Int) {
        controlState = state
    }

    fun upCommand() = move(1)
    fun downCommand() = move(2)
    fun leftCommand() = move(3)
    fun rightCommand() = move(4)

    fun commandInfo() = " state $controlState"

    private fun move(direction: Int) = frame(0x05, byteArrayOf(direction.toByte(), controlState.toByte()))

    companion object {
        @JvmField
        val instance = GameController()

        private fun frame(cmd: Int, data: ByteArray = ByteArray(0)) =
            byteArrayOf(0xFF.toByte(), (data.size + 1).toByte(), cmd.toByte()) + data

        private fun player(machineNo: String) = "$machineNo:${UserSession.deviceNo ?: ""}".toByteArray()

        /** The number a line or report frame carries, or -1 for any other message. */
        private fun number(bytes: ByteArray?, cmd: Int) =
            if (bytes != null && bytes.size == 7 && bytes[0] == 0xFF.toByte() && bytes[2] == cmd.toByte())
                ByteBuffer.wrap(bytes, 3, 4).int else -1

        fun buildHeartbeat() = frame(0x01)
        fun getStartPacket(machineNo: String) = frame(0x02, player(machineNo))
        fun startPacket(machineNo: String) = frame(0x06, player(machineNo))
        fun getStopPacket() = frame(0x03)
        fun getCatchPacket() = frame(0x04)
        fun directionPacket(machineNo: String, plays: Int) = frame(0x07, byteArrayOf(plays.toByte()) + machineNo.toByteArray())
        fun dropPacket(machineNo: String) = frame(0x08, machineNo.toByteArray())

        fun topSuccessCode() = frame(0xA0, byteArrayOf(1))
        fun bottomSuccessCode() = frame(0xA0, byteArrayOf(2))
        fun leftSuccessCode() = frame(0xA0, byteArrayOf(3))
        fun rightSuccessCode() = frame(0xA0, byteArrayOf(4))
        fun startSuccessCode() = frame(0xA1)
        fun taStartSuccessCode() = frame(0xA2)
        fun downSuccessCode() = frame(0xA3)
        fun obtainDollCode() = frame(0xA4)

        fun lineNum(bytes: ByteArray?) = number(bytes, 0xB0)
        fun moveTopIndex(bytes: ByteArray?) = number(bytes, 0xC1)
        fun moveBottomIndex(bytes: ByteArray?) = number(bytes, 0xC2)
        fun moveRightIndex(bytes: ByteArray?) = number(bytes, 0xC3)
        fun moveLeftIndex(bytes: ByteArray?) = number(bytes, 0xC4)
        fun dollIndex(bytes: ByteArray?) = number(bytes, 0xC5)
        fun otherIndex(bytes: ByteArray?) = number(bytes, 0xC6)

        private fun post(event: Any) = EventBus.getDefault().post(event)

        fun onStart() = post(event.StartSuccessEvent())
        fun onObtainDoll() = post(event.GetDollEvent())
        fun onExitQueue() = post(event.CancelEvent())
        fun onError(lineNum: Int) = post(event.LineEvent(lineNum))
        fun onMoveDown() = Logger.log("claw down")
        fun onTopIndex(index: Int) = Logger.log("top index $index")
        fun onBottomIndex(index: Int) = Logger.log("bottom index $index")
        fun onRightIndex(index: Int) = Logger.log("right index $index")
        fun onLeftIndex(index: Int) = Logger.log("left index $index")
        fun onDollIndex(index: Int) = Logger.log("doll index $index")
        fun onOtherIndex(index: Int) = Logger.log("other index $index")

        fun moveDown() = Logger.log("pusher down")
        fun onMove(code: Int) = post(event.StartSuccessEvent(code))
        fun onDrop(plays: Int) = post(events.PlayRetEvent(plays))
        fun onGrab(state: Int) = post(events.GameEvent(state))
        fun onLose(status: Int) = post(events.StatueEvent(status))
        fun onSend(coins: Int) = post(events.OutCoinEvent(coins))
        fun onStop(machineId: Int) = post(events.StopEvent(machineId))
    }
}
