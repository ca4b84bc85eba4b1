package com.obrodex.fuhaozhuawawaji.play.view

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.obrodex.fuhaozhuawawaji.R

/** Tells the player a doll was won (or exchanged): its name and the coins it took. */
class CatchSuccessDialog(activity: Activity, dollName: String, coin: Int) : Dialog(activity) {
    init {
        setContentView(R.layout.dialog_catch_success)
        findViewById<TextView>(R.id.txt_success_doll).text = activity.getString(R.string.claw_success_doll, dollName)
        findViewById<TextView>(R.id.txt_success_coin).text = activity.getString(R.string.claw_success_coin, coin)
        findViewById<TextView>(R.id.txt_success_ok).setOnClickListener { dismiss() }
    }
}
