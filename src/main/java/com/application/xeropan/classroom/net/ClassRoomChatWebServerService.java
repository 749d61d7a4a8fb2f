/*
 * Builds a Retrofit client for the chat API once, after injection, and forwards each call to it.
 * init() sets up OkHttp with 60-second connect, read and write timeouts, and an endpoint that
 * reads restService each time a URL is needed. setRestService therefore switches between the plain
 * address and the NEXUS_PATH address without a rebuild. init() must run before any call, because
 * the calls go through service, which only init() sets.
 */
package com.application.xeropan.classroom.net;

import com.application.xeropan.android.XeropanApplication;

import app.okhttp.retrofit.OkHttpRetrofitClient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.Endpoint;
import retrofit.RestAdapter;

/**
 * The app's access to the classroom chat backend, shared app-wide. Like ClassRoomWebServerService,
 * setRestService(true) (Nexus members) sends the calls to the Nexus partner's chat API under
 * ClassRoomWebServerService.NEXUS_PATH.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ClassRoomChatWebServerService {

    @App
    XeropanApplication app;

    /**
     * False until setRestService(true) is called, so requests use the plain address by default.
     */
    private boolean restService;

    private ClassRoomChatRESTWebService service;

    /**
     * Takes effect from the next call on.
     */
    public void setRestService(boolean restService) {
        this.restService = restService;
    }

    public void getUnseenMessagesByChatRoomId(String chatRoomId, String token, Callback<UnseenMessagesWrapper> callback) {
        // The token and the callback are passed through unchanged; Retrofit sends the request and
        // reports the result or the failure through the callback.
        service.getUnseenMessagesByChatRoomId(chatRoomId, token, callback);
    }

    @AfterInject
    void init() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    @Override
                    public String getUrl() {
                        // Example: with restService true the base URL is WEB_ENDPOINT_ADDRESS
                        // followed by /nexus; with false it is the address alone.
                        return restService
                                ? XeropanApplication.WEB_ENDPOINT_ADDRESS + ClassRoomWebServerService.NEXUS_PATH
                                : XeropanApplication.WEB_ENDPOINT_ADDRESS;
                    }

                    @Override
                    public String getName() {
                        return restService ? "nexus" : "classroom";
                    }
                })
                .setClient(new OkHttpRetrofitClient(okHttpClient))
                .setLogLevel(app.getLogLevel())
                .build();
        // No converter is set here, so Retrofit's default Gson parses the reply, without the Date
        // deserializer that the classroom service registers.
        service = restAdapter.create(ClassRoomChatRESTWebService.class);
    }
}
