/*
 * Singleton client for the sample-lesson endpoints: init() builds one Retrofit REST adapter, and
 * four callback methods fetch or evaluate a sample lesson in plain or encrypted form. Each method
 * calls the matching RESTWebService method, then unwraps the RestResponse envelope so callers
 * receive only its payload. init() must run before any request, and the generated subclass calls
 * it on creation. setLanguage may be called at any time, since the header is read per request.
 */
package com.application.xeropan.net;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.tests.LessonResult;
import com.application.xeropan.models.tests.LessonResultWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.okhttp.retrofit.OkHttpRetrofitClient;

import okhttp3.OkHttpClient;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

@EBean(scope = EBean.Scope.Singleton)
public class SampleTestWebServerService {

    @App
    XeropanApplication app;

    /**
     * The request interceptor reads this on every request rather than at build time, so a later
     * setLanguage call changes the header of all following requests.
     */
    private String languageCode;

    /**
     * Assigned at the end of init() and null until then, so every public request method depends on
     * init() having run first.
     */
    private RESTWebService service;

    public void evaluateSampleLesson(int lessonId, LessonResult result, final Callback<LessonResultResponse> callback) {


        // Failures pass through unchanged. On success only the envelope's payload reaches the
        // caller, together with the raw HTTP response.
        service.evaluateSampleLesson(lessonId, "YOUR_API_KEY", result, new Callback<RestResponse<LessonResultResponse>>() {
            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }

            @Override
            public void success(RestResponse<LessonResultResponse> lessonResultResponseRestResponse, Response response) {
                callback.success(lessonResultResponseRestResponse.getResponse(), response);
            }
        });
    }

    public void evaluateSampleLessonEncrypted(int lessonId, LessonResultWrapper wrapper, final Callback<LessonResultResponse> callback) {


        // Unwraps the response the same way as evaluateSampleLesson, but sends the result inside a
        // LessonResultWrapper to the encrypted endpoint.
        service.evaluateSampleLessonEncrypted(lessonId, "YOUR_API_KEY", wrapper, new Callback<RestResponse<LessonResultResponse>>() {
            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }

            @Override
            public void success(RestResponse<LessonResultResponse> lessonResultResponseRestResponse, Response response) {
                callback.success(lessonResultResponseRestResponse.getResponse(), response);
            }
        });
    }


    public void getSampleLesson(int lessonId, final Callback<LessonDTO> callback)
    {
        service.getSampleLesson(lessonId, "YOUR_API_KEY", new Callback<RestResponse<LessonDTO>>() {
            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }

            @Override
            public void success(RestResponse<LessonDTO> lessonDTORestResponse, Response response) {
                callback.success(lessonDTORestResponse.getResponse(), response);
            }
        });
    }

    public void getSampleLessonEncrypted(int lessonId, final Callback<String> callback)
    {
        // The payload arrives as a String rather than a LessonDTO, so the caller must decode it.
        service.getSampleLessonEncrypted(lessonId, "YOUR_API_KEY", new Callback<RestResponse<String>>() {
            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }

            @Override
            public void success(RestResponse<String> lessonDTORestResponse, Response response) {
                callback.success(lessonDTORestResponse.getResponse(), response);
            }
        });
    }

    @AfterInject
    void init() {
        String endpoint = XeropanApplication.WEB_ENDPOINT_ADDRESS;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        // Gson checks type adapters registered this way before the date adapter it derives from
        // the pattern set above.
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = gsonBuilder.create();

        // HTTP client with 60 second timeouts
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Each limit applies on its own: connecting may take up to 60 seconds, and each read or
        // write may take up to 60 more.
        okHttpClientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(60, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(60, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();

        RestAdapter restAdapter = new RestAdapter.Builder().
                setEndpoint(endpoint).
                setConverter(new GsonConverter(gson)).
                setClient(new OkHttpRetrofitClient(okHttpClient)).
                setLogLevel(app.getLogLevel()).
                setRequestInterceptor(new RequestInterceptor() {
                    // Runs once per request, so the push token, time zone, platform and power-save
                    // flag are read fresh from the application each time.
                    @Override
                    public void intercept(RequestFacade request) {
                        if (request != null) {
                            request.addHeader("Accept-Language", languageCode);
                            request.addHeader("X-Client-Signature", "");
                            request.addHeader("App-Version", "4.0.78");
                            request.addHeader("Device-Token", app.getSettings().getFcmToken());
                            request.addHeader("Time-Zone", app.getTimeZone());
                            request.addHeader("platform", app.getPlatform());
                            request.addHeader("Is-Power-Safe-Mode", String.valueOf(app.isPowerSafeMode()));
                        }
                    }
                }).
                build();
        // This is a JVM-wide system property, so it reaches any HTTP stack in the process that
        // honours it, not only this adapter.
        System.setProperty("http.keepAlive", "false");
        // Retrofit returns a proxy implementing RESTWebService. It is assigned only after the
        // adapter is fully configured.
        service = restAdapter.create(RESTWebService.class);
    }

    public void setLanguage(String languageCode) {
        this.languageCode = languageCode;
    }
}
