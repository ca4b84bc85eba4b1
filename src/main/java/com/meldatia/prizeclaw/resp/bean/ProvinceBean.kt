/*
 * Top level of the three-level picker: a province with its label, numeric value and the cities
 * listed under it.
 */
package com.meldatia.prizeclaw.resp.bean

import com.obrodex.fuhaozhuawawaji.bean.BaseBean

import java.util.ArrayList

import com.bigkoo.pickerview.model.IPickerViewData

data class ProvinceBean(
    var text: String,
    var value: Int,
    var children: ArrayList<CityBean>
) : BaseBean(), IPickerViewData{
    override fun getPickerViewText(): String {
        //这里是控制三级联动的显示内容,只需要文字
        return text
    }
}
