package com.obrodex.fuhaozhuawawaji.me.bean

/** The customer-service QR code images (comma-separated), from datadicts/pic_kefu_erweima_lb. */
data class KefuBean(
    var value: String
)
