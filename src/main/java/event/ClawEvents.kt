package event

// The claw room's game events, posted by game.GameController2.

/** The player's round has started. */
class StartSuccessEvent

/** The player is queued with [position] players ahead. */
class LineEvent(val position: Int)

/** The player has left the queue. */
class CancelEvent

/** The grab won a doll. */
class GetDollEvent
