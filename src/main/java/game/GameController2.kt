package game

import org.greenrobot.eventbus.EventBus

/**
 * Turns what the game socket reports into the events the rooms subscribe to: event.* for both rooms
 * and the coin-pusher room's own events.*, through NettyService and NettyServicetui (the two
 * services' calls line up one to one; see GameController for the messages).
 */
object GameController2 {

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

    fun startGame() = post(event.StartSuccessEvent(0))
    fun obtainDoll() = post(event.GetDollEvent())
    fun endGame() = post(event.CancelEvent())
    fun handleCode(lineNum: Int) = post(event.LineEvent(lineNum))
    fun moveDown() = Logger.log("pusher down")
    fun onMove(code: Int) = post(event.StartSuccessEvent(code))
    fun onDrop(plays: Int) = post(events.PlayRetEvent(plays))
    fun onGrab(state: Int) = post(events.GameEvent(state))
    fun onLose(status: Int) = post(events.StatueEvent(status))
    fun onSend(coins: Int) = post(events.OutCoinEvent(coins))
    fun onStop(machineId: Int) = post(events.StopEvent(machineId))
}
