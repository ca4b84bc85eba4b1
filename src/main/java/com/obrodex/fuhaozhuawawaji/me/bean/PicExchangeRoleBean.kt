package com.obrodex.fuhaozhuawawaji.me.bean

/** The doll-exchange rules picture, from datadicts/pic_exchange_role. */
data class PicExchangeRoleBean(
    var value: String
)
