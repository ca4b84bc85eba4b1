/*
 * Retrofit callback for an HttpResult<Empty> call whose response and failure handlers are both
 * empty, so the call's outcome is discarded.
 */
package com.obrodex.fuhaozhuawawaji.play

import com.obrodex.fuhaozhuawawaji.http.response.HttpResult
import com.obrodex.fuhaozhuawawaji.me.bean.Empty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExitLokkersCallback  : Callback<HttpResult<Empty>?>{
    override fun onResponse(call: Call<HttpResult<Empty>?>, response: Response<HttpResult<Empty>?>) {
    }

    override fun onFailure(call: Call<HttpResult<Empty>?>, t: Throwable) {
    }


}
