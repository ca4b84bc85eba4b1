/*
 * Reads each response body as a JSONObject and hands it back as T. A body that is not a JSON
 * object becomes an IOException, which Retrofit delivers to the callback's onFailure.
 */
package com.obrodex.fuhaozhuawawaji.http.response;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public JsonResponseBodyConverter() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        try {
            // The cast is unchecked, so if T is not JSONObject the mismatch only fails where the
            // caller uses the result.
            return (T) new JSONObject(responseBody.string());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
