/*
 * Sends any request value as a UTF-8 JSON body made from its toString() text, so a JSONObject goes
 * out as its JSON text.
 */
package com.obrodex.fuhaozhuawawaji.http.response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    public JsonRequestBodyConverter() {
    }

    @Override
    public RequestBody convert(T value) {
        // A null value throws NullPointerException here.
        return RequestBody.create(MEDIA_TYPE, value.toString());
    }
}
