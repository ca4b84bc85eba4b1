/*
 * Runs a phone login screen where the user enters an account plus either a verification code or a
 * password. The activity validates the input, calls the login API through RetrofitService, stores
 * the returned user in UserSession and moves to MainActivity. Requesting a code first checks the
 * phone number and a challenge answer. It then starts a 60-second countdown that locks the code
 * button and sends an SMS request. Views are looked up through findViewCached, which memoises
 * findViewById results in viewCache. The dynamicLogin flag picks both the validator checkPassword
 * applies and the login type doLogin sends.
 */
package com.obrodex.fuhaozhuawawaji.login;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.hpage.MainActivity;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

import common.FormatValidator;
import util.DensityUtil;
import utils.ShapeUtils;
import util.ToastUtils;
import utils.UserSession;

import org.json.JSONObject;

/**
 * @描述: 密码/验证码登录
 */
public final class LoginActivity extends base.BaseActivity {
    /**
     * Assigned in initView; setMenbanVisible inflates it on its first false call and toggles its
     * visibility after that.
     */
    private ViewStub menbanStub;
    /**
     * Keyed by view id. Only non-null lookups are stored, so an id that is not found is searched
     * again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * True treats the second field as an SMS code and sends login type DYNAMIC; false treats it as
     * a password and sends PWD.
     */
    private boolean dynamicLogin = true;
    private Boolean defaultRemember = true;
    /**
     * Read only after a successful non-dynamic login, to choose between saveAccount and
     * clearAccount; it starts from defaultRemember, which is true.
     */
    private Boolean rememberPwd = defaultRemember;
    
    /**
     * An empty account shows a hint toast. Otherwise the account check decides whether
     * checkPassword receives the second field's text or a format-error toast is shown.
     */
    private static final void onLoginClicked(LoginActivity loginActivity, View view) {
        Editable loginName = ((EditText) loginActivity.findViewCached(R.id.edt_login_name)).getText();
        Editable password = ((EditText) loginActivity.findViewCached(R.id.edt_login_psw)).getText();
        if (TextUtils.isEmpty(loginName.toString())) {
            ToastUtils.show(loginActivity.getResources().getString(R.string.hint_login_name));
        } else {
            boolean isMobPhone = FormatValidator.isMobilePhone(loginName.toString());
            if (isMobPhone || FormatValidator.isPassword(loginName.toString())) {
                loginActivity.checkPassword(password.toString());
            } else {
                ToastUtils.show(loginActivity.getResources().getString(R.string.act_not_format));
            }
        }
    }
    
    /**
     * Finishing before openActivity drops this screen from the back stack, so the user lands on the list
     * screen.
     */
    private static final void onBackClicked(LoginActivity loginActivity, View view) {
        loginActivity.finish();
        loginActivity.openActivity(loginActivity, LoginListActiviy.class);
    }
    
    private static final void onGetCodeClicked(LoginActivity loginActivity, View view) {
        loginActivity.requestVerificationCode();
    }
    
    /**
     * An argument of false inflates the stub, or makes it VISIBLE through the catch once it is
     * already inflated. An argument of true sets it INVISIBLE. doLogin calls it with false, and
     * both login callbacks call it with true.
     */
    private final void setMenbanVisible(boolean isShow) {
        try {
            if (!isShow) {
                ViewStub viewStub = menbanStub;
                if (viewStub != null) {
                    viewStub.inflate();
                }
            } else {
                ViewStub viewStub = menbanStub;
                if (viewStub == null) {
                    return;
                }
                viewStub.setVisibility(View.INVISIBLE);
                return;
            }
        } catch (Exception e) {
            // the stub can only be inflated once; afterwards just show it again
            ViewStub viewStub = menbanStub;
            if (viewStub == null) {
                return;
            }
            viewStub.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void initLayout() {
        setContentLayout(R.layout.activity_login);
    }
    
    private final void initTitleBar() {
        ((TextView) findViewCached(R.id.txt_title)).setText(getResources().getString(R.string.mobil_login));
        ((TextView) findViewCached(R.id.img_back)).setOnClickListener((v) -> LoginActivity.onBackClicked(this, v));
    }
    
    @Override
    public void initView() {
        super.initView();
        // Looked up directly rather than through the cache, and before anything can inflate the
        // stub, since an inflated stub leaves the view hierarchy.
        this.menbanStub = (ViewStub) findViewById(R.id.viewstub_menban);
        initTitleBar();
        ((TextView) findViewCached(R.id.get_verification_code)).setOnClickListener(v -> LoginActivity.onGetCodeClicked(this, v));
        ((TextView) findViewCached(R.id.btn_login)).setOnClickListener(v -> LoginActivity.onLoginClicked(this, v));
    }
    
    /**
     * Counts down 60 seconds in 1-second ticks. With 42000 ms left, onTick shows "42s" and keeps
     * the button unclickable. onFinish restores the label, clickability and border colour. Only
     * requestVerificationCode starts it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000,1000){
        @Override
        public void onTick(long millisUntilFinished) {
            ((TextView) LoginActivity.this.findViewCached(R.id.get_verification_code)).setClickable(false);
            ((TextView) LoginActivity.this.findViewCached(R.id.get_verification_code)).setText(Long.toString(millisUntilFinished/1000)+"s");
            ShapeUtils instance = ShapeUtils.INSTANCE;
            TextView codeButton = (TextView) LoginActivity.this.findViewCached(R.id.get_verification_code);
            // The tick state uses main_color, and onFinish switches to miring_focus_border with
            // the same size argument, so only the colour marks the locked state.
            instance.setBorder(codeButton, LoginActivity.this.getResources().getColor(R.color.main_color),DensityUtil.dp2px(LoginActivity.this, 16.3f) * 1.0f);
        }
    
        @Override
        public void onFinish() {
            ((TextView) LoginActivity.this.findViewCached(R.id.get_verification_code)).setText(LoginActivity.this.getResources().getString(R.string.send_yanzheng_code));
            ((TextView) LoginActivity.this.findViewCached(R.id.get_verification_code)).setClickable(true);
            ShapeUtils instance = ShapeUtils.INSTANCE;
            TextView codeButton = (TextView) LoginActivity.this.findViewCached(R.id.get_verification_code);
            instance.setBorder(codeButton, LoginActivity.this.getResources().getColor(R.color.miring_focus_border), DensityUtil.dp2px(LoginActivity.this, 16.3f) * 1.0f);
        }
        
    };
    
    /**
     * The checks run in order: a non-empty trimmed number, mobile format, a non-empty answer, then
     * a matching answer. Any failure toasts and returns before the timer starts, so the button
     * stays usable.
     */
    private final void requestVerificationCode() {
        Editable loginPhoneNumber = ((EditText) findViewCached(R.id.edt_login_name)).getText();
        CharSequence phoneNumber = StringsKt.trim(loginPhoneNumber);
        if (TextUtils.isEmpty(phoneNumber.toString())) {
            ToastUtils.show(getResources().getString(R.string.hint_login_name));
            return;
        }
        if (!FormatValidator.isMobilePhone(phoneNumber.toString())) {
            ToastUtils.show(getResources().getString(R.string.please_input_correct_phone));
            return;
        }
        Editable login_question = ((EditText) findViewCached(R.id.edt_login_question)).getText();
        CharSequence answer = StringsKt.trim(login_question);
        if (TextUtils.isEmpty(answer.toString())) {
            ToastUtils.show("请答问题");
            return;
        }else if (phoneNumber.charAt(1)!=answer.charAt(0)){
            // the answer must be the second digit of the phone number
            ToastUtils.show("请输入手机号中第二个数字");
            return;
        }
    
        // The timer is null only after onDestroy has cleared it.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
        ((TextView) findViewCached(R.id.get_verification_code)).setClickable(false);
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("phoneNumber", phoneNumber.toString());
            jSONObject.put("smsType", "LOGIN");
            // The spinner is shown inside the try, so if a put threw, the spinner would stay
            // hidden while the request below is still sent.
            View progressBar = getProgressBar();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Requests a code for the trimmed number with type "LOGIN". Both callbacks hide the
        // spinner, but neither re-enables the button, which stays locked until the countdown's
        // onFinish.
        RetrofitService.INSTANCE.createAPINoCache().getPhoneNum(phoneNumber.toString(), "LOGIN").enqueue(new MyCallback<Object, HttpResult<Object>>(){
            
            @Override
            public void onSuccess(Object t) {
                View progressBar = getProgressBar();
                progressBar.setVisibility(View.GONE);
                ToastUtils.show(LoginActivity.this.getResources().getString(R.string.get_code_suc));
            }
            
            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
                View progressBar = getProgressBar();
                progressBar.setVisibility(View.GONE);
                // A toast appears only when the server supplied a message; otherwise a failure
                // just hides the spinner.
                if (errorCtx != null && errorCtx.getErrorMsg() != null) {
                    ToastUtils.show(errorCtx.getErrorMsg());
                }
            }
            
            @Override
            public void onAutoLogin() {
            }
        });
    }
    
    /**
     * In dynamic mode, "1234" is checked with isVerifyCode and goes to doLogin if it passes. In
     * password mode, isPassword decides instead. Empty input shows a toast whose text depends on
     * the mode.
     */
    public final void checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(dynamicLogin ? getResources().getString(R.string.input_pwd) : getResources().getString(R.string.please_input_correct_pwd));
        } else if (!dynamicLogin) {
            if (FormatValidator.isPassword(password)) {
                doLogin();
            } else {
                ToastUtils.show(getResources().getString(R.string.pwd_not_format));
            }
        } else if (FormatValidator.isVerifyCode(password)) {
            doLogin();
        } else {
            ToastUtils.show(getResources().getString(R.string.yanzheng_not_format));
        }
    }
    
    public final void hideLoading() {
        View progressBar = getProgressBar();
        progressBar.setVisibility(View.GONE);
    }
    
    /**
     * Returns the cached view when there is one; otherwise it calls findViewById and caches a
     * non-null result under the boxed id.
     */
    public View findViewCached(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(Integer.valueOf(id), view);
            }
        }
        return view;
    }
    
    /**
     * Reads the account and the second field, picks "DYNAMIC" or "PWD", shows the spinner and
     * overlay, and disables the login button. It then calls login(account, type, secret). Any
     * exception raised while building the request is rethrown unchecked through sneakyThrow.
     */
    public final void doLogin() {
        try {
            JSONObject json = new JSONObject();
            String phoneNum = ((EditText) findViewCached(R.id.edt_login_name)).getText().toString();
            String secret;
            String loginType;
            if (dynamicLogin) {
                secret = ((EditText) findViewCached(R.id.edt_login_psw)).getText().toString();
                loginType = "DYNAMIC";
                json.put("account", ((EditText) findViewCached(R.id.edt_login_name)).getText().toString());
                json.put("loginType", "DYNAMIC");
                json.put("dynamicCode", ((EditText) findViewCached(R.id.edt_login_psw)).getText().toString());
            } else {
                secret = ((EditText) findViewCached(R.id.edt_login_psw)).getText().toString();
                loginType = "PWD";
                json.put("account", ((EditText) findViewCached(R.id.edt_login_name)).getText().toString());
                json.put("loginType", "PWD");
                json.put("password", ((EditText) findViewCached(R.id.edt_login_psw)).getText().toString());
            }
            View progressBar = getProgressBar();
            progressBar.setVisibility(View.VISIBLE);
            // False shows the overlay: it inflates the stub on the first login attempt and makes
            // it visible on later attempts.
            setMenbanVisible(false);
            ((TextView) findViewCached(R.id.btn_login)).setClickable(false);
            RetrofitService.INSTANCE.createAPINoCache().login(phoneNum, loginType, secret).enqueue(new MyCallback<PersonalBean, HttpResult<PersonalBean>>(){
                
                @Override
                public void onSuccess(PersonalBean data) {
                    // True hides the overlay by making it INVISIBLE.
                    setMenbanVisible(true);
                    hideLoading();
                    UserSession serObj = UserSession.INSTANCE;
                    serObj.saveUser(data);
                    // Credentials are stored or cleared only for password logins; a code login
                    // leaves any saved account unchanged.
                    if (!dynamicLogin) {
                        if (Boolean.TRUE.equals(rememberPwd)) {
                            UserSession.INSTANCE.saveAccount(((EditText) findViewCached(R.id.edt_login_name)).getText().toString(), ((EditText) findViewCached(R.id.edt_login_psw)).getText().toString());
                        } else {
                            UserSession.INSTANCE.clearAccount();
                        }
                    }
                    LoginActivity.this.openActivity(LoginActivity.this, MainActivity.class);
                    LoginActivity.this.finish();
                }
                
                @Override
                public void onFailed(HttpResult.ErrorCtx errorCtx) {
                    hideLoading();
                    setMenbanVisible(true);
                    if (errorCtx != null && errorCtx.getErrorMsg() != null) {
                        ToastUtils.show(errorCtx.getErrorMsg());
                    }
                    ((TextView) findViewCached(R.id.btn_login)).setClickable(true);
                }
                
                @Override
                public void onAutoLogin() {
                }
            });
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Takes the same exit path as the title-bar back button: this screen closes and
        // LoginListActiviy opens.
        super.onBackPressed();
        finish();
        openActivity(this, LoginListActiviy.class);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks that would update views of a destroyed activity. Nulling
        // the field makes the check in requestVerificationCode skip start.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }
    
    // rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original exception propagates unchanged. The
        // RuntimeException return type exists only so callers can write throw sneakyThrow(e).
        throw (T) throwable;
    }
}
