/*
 * Builds one Retrofit instance for the API base URL with a Gson converter, creating it on the
 * first call and reusing it afterwards.
 */
package com.torrevik.videostatusmaker.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;
    private static final String BASE_URL = "http://api.example/Boo/";

    public static Retrofit getRetrofit() {


        // If the builder throws, the exception is printed and null is returned. The next call then
        // tries to build it again.
        if (retrofit==null){

            try {
                retrofit = new Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return retrofit;
    }
}
