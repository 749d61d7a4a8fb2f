/*
 * Stand-in for the codeyard chat SDK's ApiClient (the SDK is not served; names are the ones its
 * callers use): a Retrofit for the chat service at ChatConfig's API address, with the given
 * client, JSON bodies and RxJava answers.
 */
package com.codeyard.chat.core.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import app.chat.ChatConfig;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {
    private ApiClient() {
    }

    public static Retrofit getClient(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(ChatConfig.INSTANCE.getApiUrl() + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
