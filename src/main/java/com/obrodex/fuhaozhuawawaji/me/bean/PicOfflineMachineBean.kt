package com.obrodex.fuhaozhuawawaji.me.bean

/** The offline-machine picture, from datadicts/pic_offline_machine. */
data class PicOfflineMachineBean(
    var value: String
)
