/*
 * Shows one image full screen under a transparent status bar. The image path comes from the intent
 * extra parm and is loaded once in initToolbar, after being turned into a full address when it is
 * relative.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.play.BaseActivity;

import util.ImageLoader;
import utils.LoginHelper;

public class TopDetailActivity extends BaseActivity {
    @BindView(R.id.img_parm)
    ImageView imgparm;
    /**
     * Resolved image address; it starts empty and is replaced from the intent.
     */
    private String imageUrl = "";
    private int unusedCount = 0;
    /**
     * Prefix added to relative paths from the intent.
     */
    private String baseUrl = "http://images.example/";
    private String placeholderImage = LoginHelper.DEFAULT_PLATFORM;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_top_detail;
    }

    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);//设置为透明颜色
        }
    }

    @Override
    protected void initToolbar() {
        imageUrl = getIntent().getStringExtra("parm");
        // A value without an http prefix is treated as relative, so top/1.jpg becomes baseUrl
        // followed by top/1.jpg. Full http or https addresses are used as given.
        if (!imageUrl.startsWith("http")) {
            imageUrl = baseUrl + imageUrl;
        }
        ImageLoader.getInstance().load(context, imageUrl, imgparm);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
