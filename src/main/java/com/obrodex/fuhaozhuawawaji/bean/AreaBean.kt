/*
 * Leaf level of the three-level picker: one area with a label and a numeric value.
 */
package com.obrodex.fuhaozhuawawaji.bean

import com.bigkoo.pickerview.model.IPickerViewData

data class AreaBean(
    var text: String,
    var value: Int
) : BaseBean(), IPickerViewData {
    override fun getPickerViewText(): String {
        //这里是控制三级联动的显示内容,只需要文字
        return text
    }
}
