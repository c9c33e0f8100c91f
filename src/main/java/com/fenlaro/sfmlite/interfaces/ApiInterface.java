/*
 * Retrofit service with two form-encoded POST calls; each sends its whole payload in one field
 * named data and returns the reply as a JsonObject.
 */
package com.fenlaro.sfmlite.interfaces;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("add_order")
    Call<JsonObject> addCall(
            @Field("data") String data
    );

    @FormUrlEncoded
    @POST("Login_V2")
    Call<JsonObject>  login(
            @Field("data") String data
    );

}
