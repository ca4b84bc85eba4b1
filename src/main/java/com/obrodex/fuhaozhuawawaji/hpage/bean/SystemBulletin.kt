/*
 * A numbered, named bulletin that groups a list of DollBean entries.
 */
package com.obrodex.fuhaozhuawawaji.hpage.bean

import com.obrodex.fuhaozhuawawaji.bean.DollBean
import java.util.ArrayList

data class SystemBulletin(
    var id: Int,
    var name: String,
    var voList: ArrayList<DollBean>
)
