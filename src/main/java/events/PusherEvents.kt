package events

// The coin-pusher room's own game events, posted by game.GameController (the shared ones are in event).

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
