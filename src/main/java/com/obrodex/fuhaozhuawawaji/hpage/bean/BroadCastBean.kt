package com.obrodex.fuhaozhuawawaji.hpage.bean

/**
 * 广播
 */
data class BroadCastBean(
    var text: String
)
