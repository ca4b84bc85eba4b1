/*
 * Handles the reply to a logout request sent from MeInfoFragment. Success clears the local
 * UserSession and reloads the profile through the fragment's static helper, an auto-login signal
 * opens the login list screen, and failure changes nothing.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.content.Context;

import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;

import java.util.Objects;

import utils.UserSession;

public final class LogoutCallback extends MyCallback<Object, HttpResult<Object>> {
    final MeInfoFragment fragment;
    LogoutCallback(MeInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAutoLogin() {
        Context context = this.fragment.requireContext();
        Objects.requireNonNull(context);
        MeInfoFragment.openActivity(fragment, context, LoginListActiviy.class);
    }

    @Override
    public void onFailed(HttpResult.ErrorCtx errorCtx) {
    }

    @Override
    public void onSuccess(Object body) {
        UserSession.INSTANCE.clear();
        MeInfoFragment.refreshPersonalInfo(fragment);
    }
}
