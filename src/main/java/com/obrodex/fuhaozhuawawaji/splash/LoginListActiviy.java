/*
 * Runs a login-choice screen. The phone and WeChat buttons only act once both agreement flags are
 * on; otherwise they show a toast. WeChat login goes through a ThirdPartyLogin helper built in
 * initShareSDK. Its listener reads the platform's stored user fields, records the login type and
 * sends them to the thirdLogin endpoint, handing the reply to ThirdLoginCallback. While that flow
 * runs, the progress bar is shown, both login buttons are unclickable and a ViewStub mask is
 * shown; onError and onCancel undo all three. Static helpers expose private members such as the
 * mask toggle, login type and bind-phone check.
 */
package com.obrodex.fuhaozhuawawaji.splash;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.hpage.MainActivity;
import com.obrodex.fuhaozhuawawaji.http.Api;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.login.BindPhoneActivity;
import com.obrodex.fuhaozhuawawaji.login.LoginActivity;
import com.obrodex.fuhaozhuawawaji.me.CatchDollAgreeActivity;
import com.obrodex.fuhaozhuawawaji.me.CatchDollAgreeOfUserActivity;
import com.mob.MobSDK;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import base.BaseActivity;

import util.ToastUtils;
import common.ThirdPartyLogin;
import utils.LogUtils;

import kotlin.NotImplementedError;

public final class LoginListActiviy extends BaseActivity {
   private ViewStub view;
   private ThirdPartyLogin shareSdkLogin;
   /**
    * Stays empty until a third-party login completes, then holds "WX" or "QQ"; onKeyDown and the
    * thirdLogin request both read it.
    */
   private String loginType = "";
   // whether the user agreement and the privacy policy have been accepted
   private boolean yonghuxieyi = false;
   private boolean yinsixieyi = false;
   /**
    * Cache for getViewById, keyed by view id; only non-null lookups are stored, so an id with no
    * view is searched again on every call.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();

   @Override
   public void initView() {
      super.initView();
      // Reports the privacy grant to MobSDK before initShareSDK creates the login helper.
      MobSDK.submitPolicyGrantResult(true);
      view = findViewById(R.id.viewstub_menban);
      initShareSDK();
      // Captured so the click lambdas can pass the activity as both the activity and the context
      // argument of navigateTo.
      LoginListActiviy loginListActiviy = this;
      getProgressBar().setIndeterminateDrawable(getResources().getDrawable(R.drawable.rotate_ani));

      ((TextView)getViewById(R.id.mobil_login_btn)).setOnClickListener((View v) -> {
         // Both flags must be true; accepting only one agreement still gives the toast.
         if (this.yonghuxieyi && this.yinsixieyi) {
            navigateTo(loginListActiviy, loginListActiviy, LoginActivity.class);
            // The screen is closed after phone login starts, so returning from LoginActivity does
            // not land back here.
            finish();
         } else {
            ToastUtils.show("请仔细阅读协议，并接受协议");
         }
      });

      ((TextView)getViewById(R.id.wechat_login_btn)).setOnClickListener((View v) -> {
         if (yonghuxieyi && yinsixieyi) {
            ProgressBar progressBar = getProgressBar();
            if (progressBar != null) {
               progressBar.setVisibility(View.VISIBLE);
            }
            // Disabling both buttons stops a second tap from starting another login while one is
            // pending; onError and onCancel turn them back on.
            runOnUiThread(() -> {
               ((TextView) getViewById(R.id.wechat_login_btn)).setClickable(false);
               ((TextView) getViewById(R.id.mobil_login_btn)).setClickable(false);
            });
            // Passing false shows the mask: the first call inflates the stub, and later calls land
            // in the catch and make it visible again.
            toggleViewStubMask(false);
            shareSdkLogin.login(loginListActiviy, Wechat.NAME);
         } else {
            ToastUtils.show("请仔细阅读协议，并接受协议");
         }
      });

      ((TextView)getViewById(R.id.tongyi_btn)).setOnClickListener((View v) -> {
         // Both icons are rebuilt on every tap, and each gets bounds equal to its minimum size
         // because setCompoundDrawables draws nothing without bounds.
         Drawable drawable = getResources().getDrawable(R.drawable.lingwotongyibao);
         drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
         Drawable drawable2 = getResources().getDrawable(R.drawable.lingmeiyouxuanzbao);
         drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
         // Each tap flips the flag and swaps the label and left icon to match, so the text always
         // shows the current state.
         if (yonghuxieyi) {
            yonghuxieyi = false;
            ((TextView)getViewById(R.id.tongyi_btn)).setText("请点击接受用户协议");
            ((TextView)getViewById(R.id.tongyi_btn)).setCompoundDrawables(drawable2, null, null, null);
         } else {
            yonghuxieyi = true;
            ((TextView)getViewById(R.id.tongyi_btn)).setText("我已接受用户协议");
            ((TextView)getViewById(R.id.tongyi_btn)).setCompoundDrawables(drawable, null, null, null);
         }
      });

      ((TextView)getViewById(R.id.tongyiyinsi_btn)).setOnClickListener((View v) -> {
         Drawable drawable = getResources().getDrawable(R.drawable.lingwotongyibao);
         drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
         Drawable drawable2 = getResources().getDrawable(R.drawable.lingmeiyouxuanzbao);
         drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
         // Same toggle as the user agreement, but for the privacy flag, which the login buttons
         // also require.
         if (yinsixieyi) {
            yinsixieyi = false;
            ((TextView)getViewById(R.id.tongyiyinsi_btn)).setText("请点击接受隐私协议");
            ((TextView)getViewById(R.id.tongyiyinsi_btn)).setCompoundDrawables(drawable2, null, null, null);
         } else {
            yinsixieyi = true;
            ((TextView)getViewById(R.id.tongyiyinsi_btn)).setText("我已接受隐私协议");
            ((TextView)getViewById(R.id.tongyiyinsi_btn)).setCompoundDrawables(drawable, null, null, null);
         }
      });

      ((TextView)getViewById(R.id.user_protocol_btn)).setOnClickListener((View v) -> {
         // The agreement screens open without finishing this one, so the flags survive the round
         // trip.
         navigateTo(loginListActiviy, loginListActiviy, CatchDollAgreeOfUserActivity.class);
      });

      ((TextView)getViewById(R.id.yinsi_protocol_btn)).setOnClickListener((View v) -> {
         navigateTo(loginListActiviy, loginListActiviy, CatchDollAgreeActivity.class);
      });
   }

   @Override
   public void initLayout() {
      setContentLayout(R.layout.activity_login_list);
   }

   private final void initShareSDK() {
      shareSdkLogin = new ThirdPartyLogin();
      shareSdkLogin.setLoginListener(new ThirdPartyLogin.LoginListener() {
         @Override
         public void onComplete(Platform platform) {
            Log.i("test", platform + "//");
            // All user fields come from the platform's local store, filled in by the SDK once
            // authorisation succeeds.
            String userId = platform.getDb().getUserId();
            String userName = platform.getDb().getUserName();
            String headImage = platform.getDb().getUserIcon();
            String gender = platform.getDb().getUserGender();
            LogUtils.d("userId==" + userId);
            LogUtils.d("userName==" + userName);
            LogUtils.d("gender==" + gender);
            LogUtils.d("headImage==" + headImage);
            String unionid = "";
            // Only WeChat supplies a unionid; for QQ it keeps its initial value and the request is
            // still sent with it.
            if (Wechat.NAME.equals(platform.getDb().getPlatformNname())) {
               setLoginType(LoginListActiviy.this, "WX");
               unionid = platform.getDb().get("unionid");
               // A missing unionid throws NullPointerException here, so no request is made.
               Objects.requireNonNull(unionid);
            } else if (QQ.NAME.equals(platform.getDb().getPlatformNname())) {
               setLoginType(LoginListActiviy.this, "QQ");
            }

            LogUtils.d("unionid==" + unionid);
            Api api = RetrofitService.INSTANCE.createAPINoCache();
            Objects.requireNonNull(userId);
            // Reads back the field just set; for a platform other than WeChat or QQ it keeps
            // whatever value it had before.
            String loginType = getLoginType(LoginListActiviy.this);
            Objects.requireNonNull(headImage);
            Objects.requireNonNull(userName);
            // The call runs asynchronously, and ThirdLoginCallback receives this activity and the
            // userId to act on the reply.
            api.thirdLogin(unionid, userId, loginType, headImage, userName).enqueue(new ThirdLoginCallback(LoginListActiviy.this, userId));
         }

         @Override
         public void onError(Platform platform, Throwable throwable) {
            Log.i("test", "info: " + throwable.getMessage() + "// " + throwable.getCause() + " // " + throwable);
            // On failure the progress bar is hidden, the mask is scheduled to hide and both
            // buttons become clickable again.
            View progressBar = LoginListActiviy.getProgressView(LoginListActiviy.this);
            if (progressBar != null) {
               progressBar.setVisibility(View.GONE);
            }

            // true means hide, which happens after a 50 ms delay.
            setMaskVisibility(LoginListActiviy.this, true);
            LoginListActiviy.this.runOnUiThread(() -> {
               ((TextView) getViewById(R.id.wechat_login_btn)).setClickable(true);
               ((TextView) getViewById(R.id.mobil_login_btn)).setClickable(true);
            });
         }

         @Override
         public void onCancel() {
            // Cancellation gets the same cleanup as onError, just without the log line.
            View progressBar = LoginListActiviy.getProgressView(LoginListActiviy.this);
            if (progressBar != null) {
               progressBar.setVisibility(View.GONE);
            }

            setMaskVisibility(LoginListActiviy.this, true);
            LoginListActiviy.this.runOnUiThread(() -> {
               ((TextView) getViewById(R.id.wechat_login_btn)).setClickable(true);
               ((TextView) getViewById(R.id.mobil_login_btn)).setClickable(true);
            });
         }
      });
   }

   /**
    * The flag is inverted in effect: false shows the mask and true schedules it to hide.
    */
   private final void toggleViewStubMask(boolean visible) {
      if (!visible) {
         try {
            if (view != null) {
               // inflate replaces the stub with its layout; after that, ViewStub.setVisibility
               // forwards to the inflated view, which is what the catch branch and
               // hideMaskViewStub depend on.
               view.inflate();
               return;
            }
         } catch (Exception e) {
            // the stub can only be inflated once; afterwards just show it again
            if (view != null) {
               view.setVisibility(View.VISIBLE);
            }
         }
      } else {
         if (view != null) {
            // The hide is posted 50 ms later instead of running at once.
            view.postDelayed(() -> hideMaskViewStub(LoginListActiviy.this), 50L);
         }
      }
   }

   /**
    * The reply body is turned into a string, so only the exact text "false" leads to
    * BindPhoneActivity. Anything else, including a null body (which becomes "null"), opens
    * MainActivity. Neither branch finishes this screen.
    */
   private final void checkBindPhone(String type, String openid) {
      RetrofitService.INSTANCE.createAPI().isBindPhone(openid, type).enqueue(new MyCallback<Object, HttpResult<Object>>() {
         @Override
         public void onAutoLogin() {
            throw new NotImplementedError("An operation is not implemented: not implemented");
         }

         @Override
         public void onFailed(HttpResult.ErrorCtx errorCtx) {
            ToastUtils.show("请求出错！");
         }

         @Override
         public void onSuccess(Object bean) {
            // "false" means no phone number is bound to the account yet
            if ("false".equals(String.valueOf(bean))) {
               LoginListActiviy.navigateTo(LoginListActiviy.this, LoginListActiviy.this, BindPhoneActivity.class);
            } else {
               LoginListActiviy.navigateTo(LoginListActiviy.this, LoginListActiviy.this, MainActivity.class);
            }

         }
      });
   }

   public static final String getLoginType(LoginListActiviy activity) {
      return activity.loginType;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The back key is consumed only after a QQ login was recorded; in every other case the
      // default handling runs.
      if (keyCode == KeyEvent.KEYCODE_BACK && "QQ".equals(loginType)) {
         onBackPressed();
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   public static final void setLoginButtonsEnabled(LoginListActiviy activity, boolean enabled) {
      // true makes both login buttons clickable again and false blocks them, the same pair the
      // click handler and listener toggle.
      activity.setLoginButtonsClickable(enabled);
   }

   public static final void setMaskVisibility(LoginListActiviy activity, boolean visible) {
      // Passes the flag straight through, so it keeps the inverted meaning of toggleViewStubMask.
      activity.toggleViewStubMask(visible);
   }

   public static final ProgressBar getProgressView(LoginListActiviy activity) {
      return activity.getProgressBar();
   }

   public static final void navigateTo(LoginListActiviy activity, Context context, Class activityClass) {
      // Starts the given activity class from the given context through the base class's
      // openActivity.
      activity.openActivity(context, activityClass);
   }

   public static final void setLoginType(LoginListActiviy activity, String loginType) {
      activity.loginType = loginType;
   }

   /**
    * Takes type then openid, while isBindPhone gets them in the reverse order.
    */
   public static final void startBindPhoneCheck(LoginListActiviy activity, String type, String openid) {
      activity.checkBindPhone(type, openid);
   }

   private final void setLoginButtonsClickable(boolean clickable) {
      ((TextView)getViewById(R.id.wechat_login_btn)).setClickable(clickable);
      ((TextView)getViewById(R.id.mobil_login_btn)).setClickable(clickable);
   }

   private static final void hideMaskViewStub(LoginListActiviy activity) {
      if (activity.view != null) {
         // INVISIBLE keeps the mask's layout space, unlike GONE, which is used for the progress
         // bar.
         activity.view.setVisibility(View.INVISIBLE);
      }

   }

   /**
    * The first call for an id runs findViewById and stores the view, and later calls return the
    * stored view. For example, the wechat_login_btn lookups after the first one are map hits.
    */
   public View getViewById(int id) {
      Map<Integer, View> cache = this.viewCache;
      View cached = cache.get(id);
      if (cached == null) {
         cached = findViewById(id);
         if (cached != null) {
            cache.put(id, cached);
         }
      }

      return cached;
   }
}
