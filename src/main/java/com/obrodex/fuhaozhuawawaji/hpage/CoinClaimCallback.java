/*
 * Handles the reply to one request: success shows a fixed toast, a failure toasts the server's
 * error message when there is one, and an auto-login signal is passed on to the owning
 * MainActivity.
 */
package com.obrodex.fuhaozhuawawaji.hpage;

import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;

import util.ToastUtils;

public final class CoinClaimCallback extends MyCallback<Object, HttpResult<Object>> {
    /**
     * This must be assigned before onAutoLogin runs, because it is handed to
     * MainActivity.callRefreshAfterAutoLogin, which dereferences it.
     */
    MainActivity activity;

    @Override
    public void onSuccess(Object result) {
        ToastUtils.show("恭喜你已领取币，可以去抓娃娃啦");
    }

    @Override
    public void onAutoLogin() {
        MainActivity.callRefreshAfterAutoLogin(this.activity);
    }

    @Override
    public void onFailed(HttpResult.ErrorCtx errorCtx) {
        if (errorCtx == null || errorCtx.getErrorMsg() == null) {
            return;
        }
        ToastUtils.show(errorCtx.getErrorMsg());
    }
}
