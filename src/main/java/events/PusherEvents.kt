package events

// The coin-pusher room's game events, posted by game.GameController2.

/** A start answered: 0 started, 1 the machine is busy, more a failure code. */
class StartSuccessEvent(val code: Int)

/** The player is queued with [queuePosition] players ahead. */
class LineEvent(val queuePosition: Int)

/** The player's round or place in the queue has ended. */
class CancelEvent

class GetDollEvent

/** Coins inserted: [result] plays charged, 0 when refused. */
class PlayRetEvent(val result: Int)

/** The machine's state: 0 turning, 2 paying out. */
class GameEvent(val state: Int)

/** The machine's status: 0 or 1 normal, else a fault code. */
class StatueEvent(val code: Int)

/** Coins paid out. */
class OutCoinEvent(val coins: Int)

/** The player of machine [code] (its id) was stopped for inserting no coins. */
class StopEvent(val code: Int)

/** A machine's reply the room does not use. */
class MachineRetEvent
