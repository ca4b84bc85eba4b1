/*
 * Handles the server's answer to a third-party login, reaching into LoginListActiviy only through
 * its static helpers. On success the user is saved to UserSession, the progress view is hidden and
 * the mask shown. A "QQ" login then goes on to the bind-phone check with the stored userId; any
 * other type opens MainActivity and finishes the login screen. On failure the error message, if
 * any, is toasted, the same progress and mask changes are made and the login buttons are enabled
 * again; onAutoLogin only re-enables them.
 */
package com.obrodex.fuhaozhuawawaji.splash;

import android.view.View;

import com.obrodex.fuhaozhuawawaji.hpage.MainActivity;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;

import util.ToastUtils;
import utils.UserSession;

public final class ThirdLoginCallback extends MyCallback<PersonalBean, HttpResult<PersonalBean>> {
        final LoginListActiviy activity;
        final String userId;
        
        ThirdLoginCallback(LoginListActiviy activity, String userId) {
                super();
                this.activity = activity;
                this.userId = userId;
        }
        
        @Override
        public void onAutoLogin() {
                // runOnUiThread runs the change at once when already on the UI thread and posts it
                // otherwise.
                activity.runOnUiThread(() -> LoginListActiviy.setLoginButtonsEnabled(activity, true));
        }
        
        @Override
        public void onFailed(HttpResult.ErrorCtx errorCtx) {
                if (errorCtx != null && errorCtx.getErrorMsg() != null) {
                        ToastUtils.show(errorCtx.getErrorMsg());
                }
                
                View progressBar = LoginListActiviy.getProgressView(activity);
                if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                }
                
                LoginListActiviy.setMaskVisibility(activity, true);
                activity.runOnUiThread(() -> LoginListActiviy.setLoginButtonsEnabled(activity, true));
        }
        
        @Override
        public void onSuccess(PersonalBean bean) {
                UserSession.INSTANCE.saveUser(bean);
                View progressBar = LoginListActiviy.getProgressView(activity);
                if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                }
                
                LoginListActiviy.setMaskVisibility(activity, true);
                if ("QQ".equals(LoginListActiviy.getLoginType(activity))) {
                        LoginListActiviy.startBindPhoneCheck(activity, LoginListActiviy.getLoginType(activity), this.userId);
                } else {
                        LoginListActiviy.navigateTo(activity, activity, MainActivity.class);
                        activity.finish();
                }
        }
}
