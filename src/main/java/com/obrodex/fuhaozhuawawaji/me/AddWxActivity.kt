/*
 * Shows a QR code image under a title bar with a back button. After the layout is set, initView
 * fills the title bar and starts an asynchronous request. Its success callback takes one image
 * path from the comma-separated value returned, turns it into a full URL and loads it into
 * img_qr_code. Failures show the server's error message, and an auto-login signal calls autoLogin.
 */
package com.obrodex.fuhaozhuawawaji.me

import android.widget.TextView
import com.obrodex.fuhaozhuawawaji.R
import com.obrodex.fuhaozhuawawaji.http.RetrofitService
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback
import com.obrodex.fuhaozhuawawaji.me.bean.KefuBean
import base.BaseActivity
import util.AppConfig
import util.ImageLoader
import util.ToastUtils
import java.util.Random

class AddWxActivity : BaseActivity() {
    override fun initLayout() {
        setContentLayout(R.layout.activity_add_wechat)
    }

    override fun initView() {
        super.initView()
        initTitleBar()

        loadQrCode()
    }

    private fun initTitleBar() {
        findViewById<TextView>(R.id.tv_mine_title).text = "添加官微"
        findViewById<TextView>(R.id.mine_tv_loginout).text = ""
        findViewById<TextView>(R.id.iv_mine_back).setOnClickListener {
            finish()
        }
    }

    private fun loadQrCode() {
        RetrofitService.createAPI().kefuerweima
            .enqueue(object : MyCallback<KefuBean?, HttpResult<KefuBean?>>() {
                override fun onSuccess(bean: KefuBean?) {
                    // A null bean leaves the QR view empty, with no message.
                    bean ?: return

                    val split = bean.value.split(",")

                    val qrPath = if (split.isNotEmpty()) {
                        // One entry is picked at random on each load. For a value "a.png,b.png",
                        // nextInt(2) yields 0 or 1, so either image may appear.
                        val random = Random().nextInt(split.count())
                        split[random]
                    } else {
                        "xszww01A.png"
                    }

                    // An entry that already starts with "http" is used as it is. Any other entry
                    // is appended to the image base URL.
                    var qrUrl = if (qrPath.startsWith("http")) {
                        qrPath
                    } else {
                        AppConfig.getImageBaseUrl() + qrPath
                    }

                    ImageLoader.getInstance().load(this@AddWxActivity, qrUrl, findViewById(R.id.img_qr_code))
                }

                override fun onAutoLogin() {
                    autoLogin()
                }

                // A failure shows a toast only when it carries an error message. Otherwise it is
                // silent.
                override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                    if (ctx != null && ctx.errorMsg != null) {
                        ToastUtils.show(ctx.errorMsg)
                    }
                }
            })
    }
}
