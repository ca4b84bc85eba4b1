/*
 * Plain record for one doll entry: machine identifiers, name, image path, coin value, and front
 * and side stream keys.
 */
package com.obrodex.fuhaozhuawawaji.bean

data class DollBean(
    var status: String,
    var imagePath: String,
    var machineId: Int,
    var name: String,
    var coin: Float,
    var id: Int,
    var newFrontStreamKeyFull: String,
    var newSideStreamKeyFull: String,
    var machineNo: String
)
