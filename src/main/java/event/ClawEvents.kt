package event

// The rooms' game events (claw and coin pusher), posted by game.GameController; the pusher-only ones are in events.

/** A start answered: 0 started (the claw room's only start), 1 the machine is busy, more a failure code. */
class StartSuccessEvent(val code: Int = 0)

/** The player is queued with [position] players ahead. */
class LineEvent(val position: Int)

/** The player has left the queue. */
class CancelEvent

/** The grab won a doll. */
class GetDollEvent
