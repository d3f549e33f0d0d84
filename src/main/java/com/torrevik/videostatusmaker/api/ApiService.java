/*
 * Declares the form-encoded POST that fetches effects by name and data type and parses the reply
 * into an EffectListResponse.
 */
package com.torrevik.videostatusmaker.api;

import com.torrevik.videostatusmaker.api.model.EffectListResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    @FormUrlEncoded
    @POST("getdata_api.php")
    Call<EffectListResponse> fetchEffects(
            @Field("effectname") String effectname,
            @Field("datatype") int datatype
    );
}
