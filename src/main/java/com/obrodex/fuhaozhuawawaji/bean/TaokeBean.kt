/*
 * Plain record for one item listing; every field, prices included, is held as a String.
 */
package com.obrodex.fuhaozhuawawaji.bean

data class TaokeBean(
    var num_iid: String,
    var item_url: String,
    var pict_url: String,
    var reserve_price: String,
    var zk_final_price_wap: String,
    var status: String,
    var title: String
)
