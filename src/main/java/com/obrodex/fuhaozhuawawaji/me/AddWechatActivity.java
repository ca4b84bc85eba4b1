/*
 * Shows a QR code for adding the official WeChat account, and reports the addition to the server
 * when the screen is opened with a nonzero "wechatid" extra. initToolbar reads that extra and may
 * post insertWechatMember("1"). initView lets the window draw under a transparent status bar, then
 * fetches a comma-separated list of QR images, picks one at random and loads it into imgQrCode.
 * The title text and back button are wired only after llBase's first global layout pass, and both
 * the back key and the back text close the screen.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.me.bean.Empty;
import com.obrodex.fuhaozhuawawaji.me.bean.KefuBean;
import com.obrodex.fuhaozhuawawaji.play.BaseActivity;

import java.util.Random;

import util.AppConfig;
import util.Constants;
import util.ImageLoader;
import util.ToastUtils;

/**
 * 添加微信
 */

public class AddWechatActivity extends BaseActivity {

    @BindView(R.id.ll_base)
    LinearLayout llBase;
    @BindView(R.id.txt_reward)
    TextView txtReward;
    @BindView(R.id.img_qrcode)
    ImageView imgQrCode;


    /**
     * Filled from the "wechatid" intent extra; 0 means the extra was absent, and only a nonzero
     * value triggers the server report.
     */
    private int wechatId = 0;
    private int retryCount = 0;
    private String defaultWechat = Constants.DEFAULT_WECHAT;

    /**
     * Fire-and-forget call through the no-cache API: the success result is ignored, and a failure
     * only shows the server's message as a toast.
     */
    private void addWechatMember(String isAdd) {
        RetrofitService.INSTANCE.createAPINoCache().insertWechatMember(isAdd)
                .enqueue(new MyCallback<Empty, HttpResult<Empty>>() {
                    @Override
                    public void onSuccess(Empty response) {
                    }

                    @Override
                    public void onAutoLogin() {

                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx error) {
                        // Both the error context and its message may be null, so the toast is
                        // shown only when there is text.
                        if (error != null && error.getErrorMsg() != null) {
                            ToastUtils.show(error.getErrorMsg());
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_wechat;
    }

    @Override
    protected void initView() {
        // setStatusBarColor needs API 21 (Lollipop). The layout flags let content extend under the
        // now transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        llBase.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                llBase.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        RetrofitService.INSTANCE.createAPI().getKefuerweima()
                .enqueue(new MyCallback<KefuBean, HttpResult<KefuBean>>() {
                    @Override
                    public void onSuccess(KefuBean response) {
                        if (response == null) return;
                        // The server value is a comma-separated list of image names or URLs. For
                        // example, "a.png,b.png" yields a.png or b.png with equal chance.
                        String[] values = response.getValue().split(",");
                        String qrcodeurl = "";
                        if (values.length > 0) {//随机取一个
                            Random random = new Random();
                            qrcodeurl = values[random.nextInt(values.length)];
                        } else {
                            qrcodeurl = "zhuawawa_com_cn2.png";
                        }

                        // A value already beginning with "http" (which also covers "https") is
                        // used as is; otherwise the image base URL is put in front of it.
                        if (!qrcodeurl.startsWith("http")) {//不完整的需要拼接域名
                            qrcodeurl = AppConfig.getImageBaseUrl() + qrcodeurl;
                        }
                        ImageLoader.getInstance().load(context, qrcodeurl, imgQrCode);
                    }

                    @Override
                    public void onAutoLogin() {

                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx error) {

                    }
                });

        // The listener removes itself on its first call, so initViews runs exactly once, after
        // llBase has been laid out.
        llBase.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                llBase.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initViews();
            }
        });
    }

    @Override
    protected void initToolbar() {
        wechatId = getIntent().getIntExtra("wechatid", 0);

        if (wechatId != 0) {
            addWechatMember("1");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key closes the screen and returns true so the default handling is skipped;
            // all other keys go to the superclass.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("添加官微");
    }

}
