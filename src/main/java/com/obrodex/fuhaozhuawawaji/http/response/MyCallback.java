/*
 * Maps Retrofit's Callback onto three outcomes: onSuccess with the payload, onAutoLogin, or
 * onFailed with an error context. A 2xx body with no error context is success, error code "401"
 * asks for re-login, and any other error is a failure. Transport errors become code "-1". For a
 * non-2xx reply, Gson reads the error body as an HttpResult to recover the server's error context.
 */
package com.obrodex.fuhaozhuawawaji.http.response;

import okhttp3.ResponseBody;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class MyCallback<K, T extends HttpResult<K>> implements Callback<T> {
    public abstract void onAutoLogin();

    public abstract void onFailed(HttpResult.ErrorCtx errorCtx);

    public abstract void onSuccess(K k);

    @Override
    public void onFailure(Call<T> call, Throwable th) {
        // Network and conversion failures get code "-1" and the throwable, but no message.
        HttpResult.ErrorCtx errorCtx = new HttpResult.ErrorCtx();
        errorCtx.setErrorCode("-1");
        errorCtx.setThrowable(th);
        onFailed(errorCtx);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A 2xx reply with a null body calls none of the three callbacks.
        if (response.isSuccessful()) {
            HttpResult<K> body = response.body();
            if (body != null) {
                HttpResult.ErrorCtx errorCtx = body.getErrorCtx();
                if (errorCtx == null) {
                    onSuccess(body.getResultData());
                } else if ("401".equals(errorCtx.getErrorCode())) {
                    onAutoLogin();
                } else {
                    onFailed(body.getErrorCtx());
                }
            }
        } else {
            // The error body is parsed with Gson. If that JSON has no errorCtx, onFailed receives
            // null. A null error body triggers nothing. Parse errors end up in the catch; onFailed
            // runs once, after it.
            HttpResult.ErrorCtx errorCtx;
            try {
                ResponseBody errorBody = response.errorBody();
                if (errorBody == null) {
                    return;
                }
                String string = errorBody.string();
                errorCtx = new Gson().fromJson(string, HttpResult.class).getErrorCtx();
            } catch (Exception e) {
                // The fallback context has code "-1", a fixed server-error message and the caught
                // exception.
                errorCtx = new HttpResult.ErrorCtx();
                errorCtx.setErrorCode("-1");
                errorCtx.setErrorMsg("服务器异常");
                errorCtx.setThrowable(e);
            }
            onFailed(errorCtx);
        }
    }
}
