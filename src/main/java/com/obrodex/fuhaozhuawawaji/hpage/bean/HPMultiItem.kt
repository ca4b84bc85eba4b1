/*
 * A home-page list entry carrying banners, dolls and a broadcast together; getItemType reports
 * itmeType, whose companion values are HEAD_ITEM (1) and DOLL_LIST (2).
 */
package com.obrodex.fuhaozhuawawaji.hpage.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.obrodex.fuhaozhuawawaji.bean.DollBean
import java.util.ArrayList

data class HPMultiItem(
    var itmeType: Int,
    var bannerBean: ArrayList<BannerPage.BannerBean>,
    var dollBean: ArrayList<DollBean>,
    var broadCastBean: BroadCastBean
): MultiItemEntity {
    companion object{
        val HEAD_ITEM = 1
        val DOLL_LIST = 2
    }

    override fun getItemType(): Int {
        return itmeType
    }

}
