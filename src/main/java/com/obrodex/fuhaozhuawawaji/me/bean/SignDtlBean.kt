/*
 * Wraps a list of entries, each with diamonds, purpose, id, day and status.
 */
package com.obrodex.fuhaozhuawawaji.me.bean

import java.util.ArrayList

data class SignDtlBean(
    var voList: ArrayList<SignDtl>
) {
    data class SignDtl(
        var diamonds: Float,
        var purpose: String,
        var id: Int,
        var day: String,
        var status: Int
    )
}
