package com.obrodex.fuhaozhuawawaji.me.bean

/** The playing note text, from datadicts/playing_note. */
data class PlayingNoteBean(
    var value: String
)
