/*
 * Holds a list of banners, each with an image URL, a link type, a link URL and a title.
 */
package com.obrodex.fuhaozhuawawaji.hpage.bean

import java.util.ArrayList

data class BannerPage(
    var voList: ArrayList<BannerBean>
) {
    data class BannerBean(
        var id: Int,
        var imageUrl: String,
        var linktype: Int,
        var linkUrl: String,
        var title: String
    )
}
