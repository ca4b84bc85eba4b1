/*
 * Handles the result of a verification-code request for CheckNameActivity. Both outcomes first
 * hide the activity's progress bar. Success then shows the code-sent string, and failure shows the
 * server's error message, or nothing when there is no error context or message. Auto-login is
 * ignored.
 */
package com.obrodex.fuhaozhuawawaji.login;

import android.view.View;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;

import util.ToastUtils;

public final class GetCodeCallback extends MyCallback<Object, HttpResult<Object>> {
CheckNameActivity activity;

@Override
public void onSuccess(Object result) {
View progressBar = CheckNameActivity.getProgressBar(activity);
progressBar.setVisibility(View.GONE);
ToastUtils.show(activity.getResources().getString(R.string.get_code_suc));
}


@Override 
public void onFailed(HttpResult.ErrorCtx errorCtx) {
View progressBar = CheckNameActivity.getProgressBar(activity);
progressBar.setVisibility(View.GONE);
if (errorCtx == null || errorCtx.getErrorMsg() == null) {
return;
}
String errorMsg = errorCtx.getErrorMsg();
ToastUtils.show(errorMsg);
}

@Override
public void onAutoLogin() {
}
}
