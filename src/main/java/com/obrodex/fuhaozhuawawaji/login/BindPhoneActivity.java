/*
 * Screen where the user enters a phone number and an SMS code to bind that phone to the account.
 * The get-code button checks the number, starts a 30-second countdown that relabels and locks the
 * button, and requests a BIND_MOBILE SMS. The bind button checks the number and the code before
 * calling the bind API. Each request shows the progress bar and a mask inflated from a ViewStub,
 * and each callback hides both again. A bind whose result reads "true" opens MainActivity and
 * closes this screen.
 */
package com.obrodex.fuhaozhuawawaji.login;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.hpage.MainActivity;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.text.StringsKt;

import org.json.JSONObject;

import util.DensityUtil;
import utils.ShapeUtils;
import util.ToastUtils;
import common.FormatValidator;

public final class BindPhoneActivity extends BaseActivity {
    /**
     * findCachedView fills this map lazily and nothing clears it, so entries live as long as the
     * activity.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Runs for 30 s with 1 s ticks. Each tick shows the whole seconds left (12400 ms shows "12s"),
     * keeps the button unclickable and uses the main-colour border. onFinish restores the label,
     * clickability and focus-border colour.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onFinish() {
            ((TextView) findCachedView(R.id.get_verification_code)).setText(getResources().getString(R.string.send_yanzheng_code));
            ((TextView) findCachedView(R.id.get_verification_code)).setClickable(true);
            ShapeUtils textStyleHelper = ShapeUtils.INSTANCE;
            TextView textView = (TextView) findCachedView(R.id.get_verification_code);
            textStyleHelper.setBorder(textView, getResources().getColor(R.color.miring_focus_border), 1.0f * DensityUtil.dp2px(BindPhoneActivity.this, 16.3f));
        }

        @Override
        public void onTick(long j) {
            ((TextView) findCachedView(R.id.get_verification_code)).setClickable(false);
            ((TextView) findCachedView(R.id.get_verification_code)).setText((j / 1000) + "s");
            ShapeUtils textStyleHelper = ShapeUtils.INSTANCE;
            TextView textView = (TextView) findCachedView(R.id.get_verification_code);
            textStyleHelper.setBorder(textView, getResources().getColor(R.color.main_color), 1.0f * DensityUtil.dp2px(BindPhoneActivity.this, 16.3f));
        }
    };
    /**
     * Stub for the mask shown while a request runs. It stays null until initView assigns it, and
     * setMaskVisible does nothing while it is null.
     */
    private ViewStub menbanViewStub;

    @Override
    public void initLayout() {
        setContentLayout(R.layout.activity_bindphone);
    }

    // false inflates and shows the mask, true hides it
    private final void setMaskVisible(boolean hide) {
        if (!hide) {
            // A ViewStub can inflate only once. A later call throws because the stub no longer has
            // a parent, and the catch then just makes the stub visible again.
            try {
                ViewStub viewStub = this.menbanViewStub;
                if (viewStub != null) {
                    viewStub.inflate();
                }
            } catch (Exception unused) {
                ViewStub viewStub = this.menbanViewStub;
                if (viewStub != null) {
                    viewStub.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ViewStub viewStub = this.menbanViewStub;
            if (viewStub != null) {
                // Once inflated, the stub passes visibility on to the mask. INVISIBLE keeps the
                // mask's layout space, unlike GONE.
                viewStub.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sends the phone number and the code from the two input fields. Only checkPswAndBind calls
     * this, after both values have been checked.
     */
    private final void bindPhone() {
        View progressBar = getProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        setMaskVisible(false);
        RetrofitService.INSTANCE.createAPI().bindPhone(((EditText) findCachedView(R.id.edt_login_name)).getText().toString(), ((EditText) findCachedView(R.id.edt_login_psw)).getText().toString()).enqueue(new MyCallback<Object, HttpResult<Object>>() {
            @Override
            public void onAutoLogin() {
                View progressBar = getProgressBar();
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                setMaskVisible(true);
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
                View progressBar = getProgressBar();
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                setMaskVisible(true);
                ToastUtils.show("绑定手机号失败！");
            }

            @Override
            public void onSuccess(Object result) {
                View progressBar = getProgressBar();
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                setMaskVisible(true);
                // The payload is compared as text, so Boolean true and the string "true" both
                // count as success. Anything else, including null (which reads "null"), shows the
                // failure toast.
                if ("true".equals(String.valueOf(result))) {
                    Context context = getCurrentActivity();
                    // Stops with an exception if there is no current activity, rather than passing
                    // null to openActivity.
                    Objects.requireNonNull(context);
                    openActivity(context, MainActivity.class);
                    finish();
                } else {
                    ToastUtils.show("绑定手机号失败！");
                }
                Log.i("test", "resultData: " + result);
            }
        });
    }

    /**
     * Target of the get-code button listener set in initView.
     */
    private static final void onGetCodeClicked(BindPhoneActivity bindPhoneActivity, View view) {
        bindPhoneActivity.requestVerificationCode();
    }

    private final void requestVerificationCode() {
        // The number is trimmed, so surrounding spaces neither fail the check nor reach the
        // request. onBindClicked checks the untrimmed text instead.
        CharSequence trim = StringsKt.trim(((EditText) findCachedView(R.id.edt_login_name)).getText());
        if (TextUtils.isEmpty(trim.toString())) {
            ToastUtils.show(getResources().getString(R.string.hint_login_name));
        } else if (!FormatValidator.isMobilePhone(trim.toString())) {
            ToastUtils.show(getResources().getString(R.string.please_input_correct_phone));
        } else {
            // The countdown starts before the request is sent, so a failed request still leaves
            // the button locked until the 30 s run out. After onDestroy the field is null and the
            // timer is skipped.
            if (this.countDownTimer != null) {
                this.countDownTimer.start();
            }
            ((TextView) findCachedView(R.id.get_verification_code)).setClickable(false);
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("phoneNumber", trim.toString());
                jSONObject.put("smsType", "BIND_MOBILE");
                getProgressBar().setVisibility(View.VISIBLE);
                setMaskVisible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Requests the SMS code through createAPINoCache, not the createAPI client that
            // bindPhone uses.
            RetrofitService.INSTANCE.createAPINoCache().getPhoneNum(trim.toString(), "BIND_MOBILE").enqueue(new MyCallback<Object, HttpResult<Object>>() {
                @Override
                public void onAutoLogin() {
                    getProgressBar().setVisibility(View.GONE);
                    setMaskVisible(true);
                }

                @Override
                public void onFailed(HttpResult.ErrorCtx errorCtx) {
                    getProgressBar().setVisibility(View.GONE);
                    setMaskVisible(true);
                    // A toast appears only if a message exists. Contexts built in onFailure have
                    // no message, so network errors show nothing here.
                    if (!(errorCtx == null || errorCtx.getErrorMsg() == null)) {
                        ToastUtils.show(errorCtx.getErrorMsg());
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    getProgressBar().setVisibility(View.GONE);
                    setMaskVisible(true);
                    ToastUtils.show(getResources().getString(R.string.get_code_suc));
                }
            });
        }
    }

    private static final void onBackClicked(BindPhoneActivity bindPhoneActivity, View view) {
        bindPhoneActivity.finish();
    }

    /**
     * Checks the phone first: an empty field shows the name hint and a bad format shows
     * act_not_format. Only a valid number passes the code on to checkPswAndBind.
     */
    private static final void onBindClicked(BindPhoneActivity bindPhoneActivity, View view) {
        Editable phone = ((EditText) bindPhoneActivity.findCachedView(R.id.edt_login_name)).getText();
        Editable code = ((EditText) bindPhoneActivity.findCachedView(R.id.edt_login_psw)).getText();
        if (TextUtils.isEmpty(phone.toString())) {
            ToastUtils.show(bindPhoneActivity.getResources().getString(R.string.hint_login_name));
        } else if (!FormatValidator.isMobilePhone(phone.toString())) {
            ToastUtils.show(bindPhoneActivity.getResources().getString(R.string.act_not_format));
        } else {
            bindPhoneActivity.checkPswAndBind(code.toString());
        }
    }

    /**
     * An empty code selects input_pwd and a code failing isVerifyCode selects yanzheng_not_format.
     * A valid code returns early into bindPhone, so the shared toast at the end runs only for the
     * two error cases.
     */
    private final void checkPswAndBind(String str) {
        Resources resources;
        int i;
        if (TextUtils.isEmpty(str)) {
            resources = getResources();
            i = R.string.input_pwd;
        } else if (FormatValidator.isVerifyCode(str)) {
            bindPhone();
            return;
        } else {
            resources = getResources();
            i = R.string.yanzheng_not_format;
        }
        ToastUtils.show(resources.getString(i));
    }

    @Override
    public void initView() {
        super.initView();
        // Must be set before any request, since setMaskVisible ignores a null stub.
        this.menbanViewStub = (ViewStub) findViewById(R.id.viewstub_menban);
        ((TextView) findCachedView(R.id.txt_title)).setText("绑定手机号");
        BindPhoneActivity activity = this;
        ((TextView) findCachedView(R.id.img_back)).setOnClickListener(view -> onBackClicked(activity, view));
        ((TextView) findCachedView(R.id.get_verification_code)).setOnClickListener(view -> onGetCodeClicked(activity, view));
        ((TextView) findCachedView(R.id.btn_login)).setOnClickListener(view -> onBindClicked(activity, view));
    }

    /**
     * Returns the cached view for an id, or looks it up and caches it. Null results are not
     * stored, so an id missing from the layout is searched again on each call and returns null.
     */
    public View findCachedView(int i) {
        View findViewById;
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null && (findViewById = findViewById(i)) != null) {
            map.put(Integer.valueOf(i), findViewById);
            view = findViewById;
        }
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching views of the destroyed activity. Setting
        // the field to null makes requestVerificationCode skip the timer afterwards.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }
}
