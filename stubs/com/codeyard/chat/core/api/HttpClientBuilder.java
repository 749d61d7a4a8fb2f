/*
 * Stand-in for the codeyard chat SDK's HttpClientBuilder (the SDK is not served; names are the
 * ones its callers use): an OkHttp client that sends the user's token as the Access-Token header
 * and tells the listener how a request failed.
 */
package com.codeyard.chat.core.api;

import com.codeyard.chat.model.auth.Token;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpClientBuilder {
    private final OnConnectionErrorListener listener;
    private final Token token;

    public HttpClientBuilder(OnConnectionErrorListener listener, Token token) {
        this.listener = listener;
        this.token = token;
    }

    public OkHttpClient build() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Response response;
                    try {
                        response = chain.proceed(chain.request().newBuilder()
                                .header("Access-Token", token.getAccessToken()).build());
                    } catch (SocketTimeoutException e) {
                        listener.onConnectionTimeout();
                        throw e;
                    } catch (IOException e) {
                        listener.onServerUnreachable(e.getMessage());
                        throw e;
                    }
                    if (response.code() >= 500) {
                        listener.onServerError(response.message());
                    } else if (!response.isSuccessful() && response.body() != null) {
                        listener.onErrorBody(response.peekBody(Long.MAX_VALUE).string());
                    }
                    return response;
                })
                .build();
    }
}
