/*
 * Describes one city in a three-level province, city and area picker, with its label, numeric
 * value and child areas.
 */
package com.meldatia.prizeclaw.resp.bean

import com.obrodex.fuhaozhuawawaji.bean.AreaBean
import com.obrodex.fuhaozhuawawaji.bean.BaseBean

import java.util.ArrayList

import com.bigkoo.pickerview.model.IPickerViewData

data class CityBean(
    var text: String,
    var value: Int,
    var children: ArrayList<AreaBean>
) : BaseBean(), IPickerViewData {
    override fun getPickerViewText(): String {
        //这里是控制三级联动的显示内容,只需要文字
        return text
    }
}
