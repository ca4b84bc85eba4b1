/*
 * Data class wrapping a single mutable string value.
 */
package com.obrodex.fuhaozhuawawaji.me.bean

data class VideoIPBean(
    var value: String
)
