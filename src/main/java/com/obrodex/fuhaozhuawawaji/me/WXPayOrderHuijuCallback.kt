/*
 * Handles the server reply for a mini-program WeChat order. On success, it reads original_id from
 * the rcResult JSON and has RechargeActivity launch the mini program with rcResult in the page
 * path. On failure, it hides the loading overlay and shows the error text.
 */
package com.obrodex.fuhaozhuawawaji.me

import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.obrodex.fuhaozhuawawaji.R
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback
import com.obrodex.fuhaozhuawawaji.pay.bean.XcxPayBean

import utils.LogUtils
import util.ToastUtils

import org.json.JSONObject

class WXPayOrderHuijuCallback(private val activity: RechargeActivity) :
    MyCallback<XcxPayBean, HttpResult<XcxPayBean>>() {
    override fun onSuccess(data: XcxPayBean) {
        LogUtils.d("wxPayhuijuOrder==" + data)
        val relateid = data.rcResult
        // rcResult must be JSON with an original_id field, or JSONObject or getString throws a
        // JSONException that is not caught here.
        val rcresultObj = JSONObject(relateid)
        val path = "pages/payIndex/payIndex?rc_result=$relateid"

        val originalId = rcresultObj.getString("original_id")
        Log.i("userName", originalId)
        Log.i("path", path)

        activity.launchMiniProgram(path, originalId)
    }

    override fun onAutoLogin() {

    }

    override fun onFailed(ctx: HttpResult.ErrorCtx?) {
        activity.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
        ctx?.apply {
            errorMsg?.let {
                ToastUtils.show(errorMsg)
            }
        }
    }

}
